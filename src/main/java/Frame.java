/**
 * Pairs a short array with a separate int count.
 */
public final class Frame
{
	public short[] values;
	public int count;
}
