/**
 * Groups a sprite, a position vector, an anchor sprite and a visibility flag.
 */
public final class Body
{

	public FlaggedSprite sprite;
	public Vec2 position;
	public FlaggedSprite anchor;
	public boolean visible;

	public Body()
	{
		this.sprite = new FlaggedSprite();
		this.position = new Vec2();

	}

}
