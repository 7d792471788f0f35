/**
 * Holds a roll threshold and a target entry index for a Sequencer branch.
 */
public final class Trigger {
	public byte chance;
	public byte target;
}
