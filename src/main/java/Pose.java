/**
 * Holds an eight-byte data buffer together with a separate byte count.
 */
public final class Pose
{

	public byte[] data;
	public byte count;

	public Pose()
	{
		this.data = new byte[8];

	}

}
