/*
 * Drives a NumberDisplay that rises while update accumulates elapsed time and sets finished at
 * 1024; call reset before reuse.
 */
import javax.microedition.lcdui.Graphics;

public final class Tile
{

	public NumberDisplay animation = new NumberDisplay();
	public boolean finished;
	private int elapsed;

	public final void reset()
	{
		animation.visible = false;
		finished = false;
		elapsed = 0;

	}

	/**
	 * Moving by the difference of cumulative shifted totals keeps rounding from piling up: one dt
	 * of 20 moves 0 pixels, yet 35 such steps total 20.
	 */
	public final void update( int dt )
	{
		// rise about 30 pixels per second, then end after one second
		animation.originY -= ((elapsed + dt) * 30 >> 10) - (elapsed * 30 >> 10);
		elapsed += dt;

		if (elapsed >= 1024)
		{
			finished = true;

		}

	}

	public final void draw( Graphics g )
	{
		animation.draw( g );

	}

}
