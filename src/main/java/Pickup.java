/*
 * Collectible sprite that carries a point value read as a short and a signed energy change read as
 * a byte, both copied from its template in initFrom. On reaching the player while GameLogic.mode
 * is 0, it adds the points at its position, adjusts energy, sends alert 16 and deactivates. When
 * offscreen and leaving, it only sets state 1.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Pickup
	extends Sprite
{

	private short points;
	private byte energyValue;

	public Pickup()
	{
		kind = 12;

	}

	public final void load( DataInputStream dis )
		throws IOException
	{
		super.load( dis );
		points = GameScreen.readShortValue( dis );
		energyValue = dis.readByte();

	}

	public final void initFrom( Entity parent )
	{
		super.initFrom( parent );
		Pickup p = (Pickup)parent;
		points = p.points;
		energyValue = p.energyValue;

	}

	public final void step( int dt )
	{
		super.step( dt );

		if (reachesPlayer() && (GameLogic.mode == 0))
		{
			GameLogic.addScore( points, x, y );
			// Energy is clamped to 0..100, and energyValue may be negative: 95 + 10 gives 100, and
			// 5 + (-10) gives 0.
			GameLogic.energy = (short)Math.max( 0, Math.min( 100, GameLogic.energy + energyValue ) );
			GameLogic.sendAlert( (byte)16 );
			state = 1;
			active = false;

		}
		else if (offscreen && isLeaving())
		{
			state = 1;

		}

	}

}
