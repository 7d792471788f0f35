/**
 * Integer 2D vector in fixed point with 10 fractional bits, as the products shifted right by 10
 * show. Methods change this vector in place, and clampTo moves it toward a target by at most
 * clamp, snapping onto the target when it is closer, through a shared static scratch vector.
 */
public final class Vec2
{

	public int posX;
	public int posY;
	private static Vec2 scratch;

	public final void set( int x, int y )
	{
		this.posX = x;
		this.posY = y;

	}

	public final void clear()
	{
		posY = (posX = 0);

	}

	public final int length()
	{
		return GameScreen.vectorLength( this );

	}

	public final int lengthSquared()
	{
		// Each product is shifted before adding, so the result keeps the same scale; for example,
		// (2048, 0) gives 4096.
		return (int)(((long)posX * posX) >> 10) + (int)(((long)posY * posY)
									 >> 10);

	}

	public final void copyFrom( Vec2 v )
	{
		posX = v.posX;
		posY = v.posY;

	}

	public final Vec2 clampTo( Vec2 v, int clamp )
	{
		if (this != v)
		{
			GameScreen.subtractVectors( scratch, v, this );

			if (scratch.lengthSquared() <= (int)(((long)clamp * clamp) >> 10))
			{
				copyFrom( v );

			}
			else
			{
				GameScreen.normalizeVector( scratch, scratch );
				GameScreen.scaleVector( scratch, scratch, clamp );
				GameScreen.addVectors( this, this, scratch );

			}

		}

		return this;

	}

	public final Vec2 rotate( int angle )
	{
		int sin = GameScreen.sinFromFixed( angle );
		int cos = GameScreen.cosFromFixed( angle );
		// xOld keeps the original x, which the new posY needs after posX is overwritten.
		int xOld = posX;
		posX = (int)(((long)(cos) * xOld) >> 10)
				  + (int)(((long)(-sin) * posY)
				  >> 10);
		posY = (int)(((long)(sin) * xOld) >> 10)
				  + (int)(((long)(cos) * posY)
				  >> 10);
		return this;

	}

	static
	{
		Vec2.scratch = new Vec2();

	}

}
