/*
 * Moves a sprite vertically by phase and draws two attached character sprites beside it. Each step
 * advances the base sprite and both attached animations, clears the pending flag, then rewrites
 * motion.pos.posY from a sine curve chosen by phase. Painting always renders the collider. The
 * sprite is then marked offscreen unless it is active and its non-empty bounds meet the full
 * screen. Only in that case, and only outside phase 0, are the attached sprites drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor
	extends FlaggedSprite
{

	public int radius;
	public int time;
	public byte mode;
	public byte phase;
	public CharacterSprite[] sprites;
	public short[][] spriteOffsets;
	/**
	 * True only for the step in which the phase 2 timer wraps, because step clears it before any
	 * phase runs.
	 */
	private boolean pending;
	/**
	 * Shared by every instance as scratch space for bounds in step and paint.
	 */
	private static Rect scratchRect;

	public Actor()
	{
		time = 0;
		phase = (byte)6;
		mode = (byte)0;
		sprites = new CharacterSprite[2];
		this.spriteOffsets = new short[2][2];

		for (int i = 0; i < this.sprites.length; ++i)
		{
			this.sprites[i] = new CharacterSprite();

		}

	}

	public final boolean isPending()
	{
		return pending;

	}

	public final void step( int dt )
	{
		int offsetY;
		super.step( dt );
		sprites[0].updateFrame( dt );
		sprites[1].updateFrame( dt );
		pending = false;

		if (phase == (byte)1 )
		{
			// Phases 1 and 3 take the sine of 90 times the ratio of posX to the gap between half
			// the bounds width and half the canvas width. Phase 1 uses 1024 minus that ratio and
			// adds radius.
			SpriteView.computeBounds( super.collider, scratchRect, x, y );
			offsetY =
			(int)(
			(long)GameScreen.sinFromFixed( (1024 - Math.abs( motion.pos.posX / (scratchRect.w / 2 - (GameScreen.canvasWidth
								/ 2)) )) * 90 ) * Math.abs( radius ) >> 10);
			motion.pos.posY = offsetY + radius;
			motion.pos.posY -= (GameScreen.canvasHeight / 2) << 10;

		}
		else
		{
			if (phase == (byte) 3)
			{
				SpriteView.computeBounds( super.collider, scratchRect, x, y );
				offsetY =
				(int)(
				(long)GameScreen.sinFromFixed( Math.abs( motion.pos.posX / (scratchRect.w / 2 - (GameScreen.canvasWidth
								/ 2)) ) * 90 ) * Math.abs( radius ) >> 10);
				motion.pos.posY = -offsetY;
				motion.pos.posY -= (GameScreen.canvasHeight / 2) << 10;

			}
			else
			{
				if (phase == (byte)2)
				{
					offsetY =
					1024 - Math.abs( GameScreen.sinFromFixed( time ) );
					motion.pos.posY = offsetY * 15 - 15360;
					// Example: time 368000 with dt 10 becomes 369000, whose remainder 360 is below
					// 368000, so pending is set.
					int lastTime = time % 368640;
					time += dt * 100;

					// the time wrapped past a full cycle
					if (lastTime > time % 368640 )
					{
						pending =  true;

						}

					motion.pos.posY -= (GameScreen.canvasHeight / 2) << 10;

				}
				else
				{
					if (phase == (byte)0)
					{
						time += dt * 100;
						offsetY = GameScreen.sinFromFixed( time );
						motion.pos.posY = offsetY * 5 + radius;

						// Phase 0 restarts animation 0 whenever the collider reports its sequence
						// finished.
						if (super.collider.isFinished() )
						{
							super.collider.setCharacter( 0, true );

						}

					}

				}

			}

		}

	}

	public final void paint( Graphics g )
	{
		super.collider.setOffset( x, y );
		super.collider.render( g );

		if (!active)
		{
			offscreen = true;
			return;

		}

		SpriteView.computeBounds( super.collider, scratchRect, x, y );

		if ((scratchRect.w !=  0) && (scratchRect.h != 0) && scratchRect.intersects( GameScreen.fullScreen ))
		{
			offscreen = false;

			if (phase != (byte)0)
			{
				for (int i = 0; i < sprites.length; ++i)
				{
					sprites[i].setOffset( x + spriteOffsets[i][0],
										 y + spriteOffsets[i][1] );
					sprites[i].render(g);

				}

			}

			return;

		}

		offscreen = true;

	}

	static
	{
		scratchRect = new Rect();

	}

}
