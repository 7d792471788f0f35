/*
 * Projectile sprite. load reads a damage amount and a hit type after the base sprite data, each as
 * an unsigned byte, and initFrom copies both from a template bullet. Each step first runs the base
 * movement. It then either hurts the player on contact while GameLogic.mode is 0, or sets state 1
 * once the bullet is offscreen and leaving.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Bullet
	extends Sprite
{

	private short damage;
	private short hitType;

	public Bullet()
	{
		kind = 13;

	}

	public final void load( DataInputStream dis )
		throws IOException
	{
		super.load( dis );
		damage = GameScreen.readUnsignedByteValue( dis );
		hitType = GameScreen.readUnsignedByteValue( dis );

	}

	public final void initFrom( Entity parent )
	{
		super.initFrom( parent );
		Bullet b = (Bullet)parent;
		damage = b.damage;
		hitType = b.hitType;

	}

	public final void step( int dt )
	{
		super.step( dt );

		if (reachesPlayer() && (GameLogic.mode == 0))
		{
			GameScreen.spawnEffectAt( 5, x, y );
			GameLogic.hurtPlayer( damage, (byte)hitType );
			state = 1;
			active = false;

		}
		else if (offscreen && isLeaving())
		{
			// Unlike a hit, leaving only changes state and keeps active true.
			state = 1;

		}

	}

}
