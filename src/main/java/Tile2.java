/**
 * Plain data holder pairing a from vector and a to vector with a speed and a mirrored flag; each
 * instance gets its own vectors.
 */
public final class Tile2
{

	public Vec2 from = new Vec2();
	public Vec2 to = new Vec2();
	public short speed;
	public boolean mirrored;

}
