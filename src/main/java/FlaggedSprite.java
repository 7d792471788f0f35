/*
 * Adds two boolean flags to Sprite. load reads them as two bytes after the base data, and initFrom
 * copies them; the other overrides only delegate.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class FlaggedSprite extends Sprite {

	@Override
	public final void initFrom(Entity original) {
		super.initFrom(original);
		FlaggedSprite originalFlagged = (FlaggedSprite) original;

		this.flagOne = originalFlagged.flagOne;
		this.flagTwo = originalFlagged.flagTwo;
	}

	@Override
	public final void step() {
		super.step();
	}

	@Override
	public final void resetView()  {
		super.resetView();
	}
	
	@Override
	public final void load(DataInputStream stream) throws IOException {
		super.load(stream);

		// Only a byte equal to 1 gives true.
		this.flagOne = stream.readByte() == 1;
		this.flagTwo = stream.readByte() == 1;
	}

	public FlaggedSprite()   {
		super();
		
		this.kind = (byte) 10;
	}

	public boolean flagOne;
	public boolean flagTwo;

}
