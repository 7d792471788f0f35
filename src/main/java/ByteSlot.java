/**
 * Mutable holder of one byte, used by Sequencer switch entries.
 */
public final class ByteSlot {
	public byte value;
}
