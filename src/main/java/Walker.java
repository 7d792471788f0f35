/*
 * Moves a sprite either by the base sprite step or along a Trajectory toward an owner, and reacts
 * to collisions. When a path completes, step fills a shared Collision, hands it to GameLogic or
 * the owner, and plays the impact animation. Behaviors 3 and 4 are held on a ring around the
 * origin, where behavior 3 hurts the player after a delay. When an animation finishes, the sprite
 * is deactivated, or a behavior 3 sprite is sent outward as behavior 2. handleEvent and
 * playImpactEffect choose the response to incoming collisions.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Walker
	extends Sprite
{

	public boolean armed;
	public short damage;
	public byte behavior;
	public short hitType;
	public short zone;
	private short impactEffect;
	public Sprite target;
	public Tag slotTag = new Tag();
	private Trajectory pathing;
	private int elapsed;
	public boolean grounded;
	/**
	 * A single Collision is reused for every delivery, so handlers should read it only during the
	 * call.
	 */
	private static Collision tmp;

public final byte getBehavior()
	{
		return behavior;

	}

	public boolean isBlocking()
	{
		if ((behavior == 3) && (target == null)) return true;
		return false;

	}

	public final boolean isLeaving()
	{
		if (hasTarget())
		{
			return false;

		}

		return super.isLeaving();

	}

	public final boolean hasTarget()
	{
		// A path is active exactly while pathing.owner is set.
		if (pathing.owner != null) return true;
		return false;

	}

	public Walker()
	{
		this.pathing = new Trajectory();
		kind = 2;
		armed = true;
		behavior = 8;

	}

	public void load( DataInputStream dis )
		throws IOException
	{
		super.load( dis );
		damage = GameScreen.readUnsignedByteValue( dis );
		grounded = (GameScreen.readUnsignedByteValue( dis ) == 1);
		behavior = (byte)GameScreen.readUnsignedByteValue( dis );
		hitType = GameScreen.readUnsignedByteValue( dis );
		impactEffect = GameScreen.readUnsignedByteValue( dis );
		zone = GameScreen.readUnsignedByteValue( dis );
		// The byte cast turns a stored 255 into -1, meaning no tag data follows. Otherwise one
		// byte is skipped and six are read.
		slotTag.kind = (byte)GameScreen.readUnsignedByteValue( dis );

                int i;
		if (slotTag.kind != -1)
		{
			GameScreen.readUnsignedByteValue( dis );

			for (i = 0; i < 6; ++i) {
				slotTag.data[i] = (byte)GameScreen.readUnsignedByteValue( dis );

				}

			}

	}

	public final void step()
	{
		super.step();

	}

	public final void resetView()
	{
		super.resetView();
		target = null;
		pathing.owner = null;

	}

	public void initFrom( Entity parent )
	{
		super.initFrom( parent );
		Walker wlk = (Walker)parent;
		armed = wlk.armed;
		damage = wlk.damage;
		grounded = wlk.grounded;
		behavior = wlk.behavior;
		hitType = wlk.hitType;
		impactEffect = wlk.impactEffect;
		// Shares the parent's Tag object instead of copying its data.
		slotTag = wlk.slotTag;
		zone = wlk.zone;
		target = null;
		elapsed = 0;

	}

	public final void paint( Graphics g )
	{
		// Animation 1 is drawn directly at x, y while active, bypassing the base paint.
		if (super.collider.frame == 1 )
		{
			if (active )
			{
				super.collider.offsetX = x;
				super.collider.offsetY = y;
				super.collider.render( g );

			}

			return;

		}

		super.paint( g );

	}

	public final void advance( int dt )
	{
		// Runs only the base sprite step, skipping the path, ring and alert logic.
		super.step( dt );

	}

	public void step( int dt )
	{
		if (super.collider.frame == 1) super.collider.frame = 1;

		if (pathing.owner != null )
		{
			Sprite owner;
			pathing.advance( dt );
			pathing.positionAt( pathing.progress, motion.pos );

			// the path is complete: deliver the hit to its owner
			if (pathing.progress == 1024 )
			{
				owner = pathing.owner;
				tmp.consumed = true;
				GameScreen.copyVector( tmp.point, motion.pos );
				tmp.target = owner;
				tmp.source = this;

				if (((Entity)owner).kind == 7) {
					GameLogic.applyTarget( tmp );

					}
				else
				{
					owner.handleEvent( tmp );

					}

				// The handler may start a new path, so the owner is cleared only if unchanged. The
				// impact response is skipped when state is already 1.
				if (owner == pathing.owner)
				{
					if (state != 1 )
					{
						super.collider.setCharacter( 1, true );
						super.motion.vel.clear();
						speed = 0;
						angle = 0;
						playImpactEffect();

					}

					pathing.owner = null;

				}

			}

			// On a path only the collider animation advances; position comes from the trajectory.
			super.collider.updateFrame( dt );

		}
		else
		{
			super.step( dt );

			}

		int radius = GameLogic.computeRadius();
		// The squared radius is scaled by 1024 to match lengthSquared. The alert fires only on the
		// step where the sprite crosses inward.
		int maxDistSq = radius * radius << 10;

		if ((motion.getPrevPos().lengthSquared() > maxDistSq) && (motion.pos.lengthSquared() <=
				maxDistSq))
		{
			GameLogic.sendAlert( (byte)11 );

		}

		if ((behavior == 3) || (behavior == 4))
		{
			int actualDist = motion.pos.length();
			int maxRadius = Math.min( GameScreen.canvasWidth, GameScreen.canvasHeight ) << 9;

			// The limit is seven eighths of half the smaller canvas side in fixed point. For a 240
			// by 320 canvas, 122880 minus 15360 gives 107520.
			int limitDist = maxRadius - (maxRadius << 10) / 8192;

			if (actualDist <= limitDist )
			{
				GameScreen.normalizeVector( motion.pos, motion.pos );
				GameScreen.scaleVector( motion.pos, motion.pos, limitDist );
				motion.vel.clear();

				if ((target == null) && (behavior == 3))
				{
					// Fires once, as elapsed crosses 5498: elapsed 5400 with dt 100 triggers it,
					// and the next step from 5500 does not.
					if ((elapsed < 5498) &&
							(elapsed + dt >= 5498))
					{
						playImpactEffect();
						super.collider.reset();
						super.collider.setCharacter( 1, false );
						GameLogic.hurtPlayer( damage, (byte)hitType );

					}

					elapsed += dt;

				}

			}

		}

		if (isLeaving() )
		{
			// A leaving sprite accelerates along its own velocity, scaled by 2048.
			GameScreen.copyVector( motion.acc, motion.vel );
			GameScreen.scaleVector( motion.acc, motion.acc, 2048 );

		}

		if (super.collider.isFinished())
		{
			if (super.collider.frame == 1 )
			{
				// A finished impact deactivates the sprite unless behavior is 3. In that case
				// animation 0 restarts and the sprite heads outward at speed 51200 as behavior 2.
				if (behavior != 3)
				{
					super.state = 1;
					active = false;

				}
				else
				{
					super.collider.setCharacter( 0, true );
					GameScreen.copyVector( motion.vel, motion.pos );
					GameScreen.normalizeVector( motion.vel, motion.vel );
					GameScreen.scaleVector( motion.vel, motion.vel, 51200 );
					behavior = 2;

				}

			}
			else
			{
				if (super.collider.frame != 0)
				{
					super.collider.setCharacter( 0, true );

				}

			}

			}

	}

	public int computeRadius()
	{
		return GameLogic.getFirstSlotSize() / 2;

	}

	public final void bounce( Sprite target )
	{
		// Behavior is set to 8 before either branch, so afterwards getHitMask returns 0 and
		// isBlocking returns false.
		behavior = 8;

		if (target == null)
		{
			super.bounce( target );

		}
		else
		{
			// An existing path is replaced only by a kind 7 target.
			if ((pathing.owner == null) || (((Entity)target).kind ==
										(byte)7))
			{
				pathing.start( this, target );

			}

			}

	}

	public byte getHitMask()
	{
		// Behavior 1 gives mask 8, behaviors 0 and 2 give 1, and every other behavior gives 0.
		if (behavior == 1)
		{
			return 8;

		}

		if (behavior == 2)
		{
			return 1;

		}

		if (behavior == 3)
		{
			return 0;

		}

		if (behavior == 0)
		{
			return 1;

		}

		return 0;

	}

	public final void setTarget( Sprite target )
	{
		pathing.start( this, target );

	}

	public void handleEvent( Collision collision )
	{
		// A null source keeps 15, which matches no branch, so the event is ignored.
		int kindSrc = 15;

		if (collision.source != null)
		{
			kindSrc = ((Entity)collision.source).kind;

		}

		if ((kindSrc == 4) || (kindSrc == 2))
		{
			if ((kindSrc == 4) &&
					(behavior == 4))
			{
				// With behavior 4, a kind 4 hit switches to the character's last animation,
				// retargets the hit Unit at the player and drops this target. Other kind 2 or 4
				// hits set state 1, and both cases deactivate.
				super.collider.reset();
				super.collider.setCharacter(
				GameScreen.levelTable[super.collider.charIndex] - 1, true );
				((Unit)collision.target).setTarget( GameLogic.player );
				target = null;

			}
			else
			{
				super.state = 1;

				}

			active = false;

		}
		else
		{
			if (kindSrc == 7 )
			{
				// Kind 7 hits play the impact unless they land on slot 7 with a behavior other
				// than 2.
				if ((collision.slot != 7) || (behavior == 2))
				{
					super.collider.reset();
					super.collider.setCharacter( 1, true );
					motion.vel.clear();
					speed = 0;
					angle = 0;
					playImpactEffect();

					}

				}

		}

	}

	public final void playImpactEffect()
	{
		boolean flash = false;

		// Effects 1, 4 and 5 flash. Effects 2 and 4 shake for 500 and effects 3 and 5 for 1000, so
		// 4 and 5 do both.
		if ((impactEffect == 1) || (impactEffect == 4) || (impactEffect == 5) ) {
			flash = true;

			}



		if (flash ) {
			GameScreen.startFlash( 16777215 );

			}



		int shakeTime = 0;

		if ((impactEffect == 4) || (impactEffect == 2) ) {
			shakeTime = 500;

			}



		if ((impactEffect == 5) || (impactEffect == 3) ) {
			shakeTime = 1000;

			}



		if (shakeTime !=  0) {
			GameScreen.startShake( shakeTime );

			}



	}

	static
	{
		tmp = new Collision();

	}

}
