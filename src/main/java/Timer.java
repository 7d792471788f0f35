/**
 * Holds one int duration, which Sequencer timer entries wait for.
 */
public final class Timer {
	public int duration;
}
