/**
 * Wraps a single mutable byte so it can be shared and updated by reference.
 */
public final class Holder
{

	public byte value;

}
