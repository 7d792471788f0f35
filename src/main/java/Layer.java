/*
 * Holds a growable list of sprites for one scene layer, plus scroll, parallax, velocity and offset
 * vectors. load reads an unsigned-byte count and then that many sprites, each followed by its
 * position. add and insert put sprites into items, and count tracks how many entries are used.
 * Coordinates carry 10 fractional bits, so a parallax of 1024 on both axes is a factor of one. The
 * origin starts at the canvas center as it was when the layer was built.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Layer
{

	public int count;
	public Sprite[] items;
	public boolean interactive;
	public boolean collides;
	public boolean frozen;
	public boolean recycle;
	public int width;
	public int height;
	public int originX;
	public int originY;
	public Vec2 parallax;
	public Vec2 velocity;
	public Vec2 scroll;
	public Vec2 offset;
	public Collision contact;

	public Layer( boolean interactive )
	{
		this.interactive = interactive;
		// Only an interactive layer starts with collisions on; collides can be changed afterwards.
		collides = interactive;
		items = new Sprite[16];
		parallax = new Vec2();
		parallax.set( 1024, 1024 );
		velocity = new Vec2();
		scroll = new Vec2();
		offset = new Vec2();
		contact = new Collision();
		originX = GameScreen.canvasWidth / 2;
		originY = GameScreen.canvasHeight / 2;

	}

	public final void load( DataInputStream dis )
		throws IOException
	{
		// An unsigned byte, so a layer holds 0 to 255 stored sprites; zero adds nothing.
		short total = GameScreen.readUnsignedByteValue( dis );

		for (int i = 0; i < total; ++i)
		{
			Sprite item = new Sprite();
			item.load( dis );
			item.step();
			// Whole-pixel shorts shifted left by 10 into fixed point, so 3 becomes 3072.
			int px = GameScreen.readShortValue( dis ) << 10;
			int py = GameScreen.readShortValue( dis ) << 10;
			item.motion.setPosition( px, py );
			add( item );

		}

	}

	public final void add( Sprite s )
	{
		// A full array doubles its capacity, for example from 16 to 32, and keeps the first count
		// entries.
		if (count == items.length)
		{
			Sprite[] grown = new Sprite[count * 2];
			System.arraycopy( items, 0, grown, 0, count );
			items = grown;

		}

		items[count++] = s;
		// Every sprite added this way, including through insert, has its state reset to 0.
		s.state = 0;

	}

	public final void insert( Sprite s )
	{
		add( s );
		// add has already appended s and grown the array if needed. Shifting the first count-1
		// entries right by one overwrites that appended copy, and s then takes index 0.
		// System.arraycopy handles the overlapping ranges as if through a temporary copy.
		System.arraycopy( items, 0, items, 1, count - 1 );
		items[0] = s;

	}

	public final void activate()
	{
		recycle = true;

	}

	public final void setShake( Vec2 shake )
	{
		GameScreen.multiplyVectors( offset, shake, parallax );

	}

}
