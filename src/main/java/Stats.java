/**
 * Plain mutable record of score and progress counters, with no behaviour.
 */
public final class Stats {
    public int score;
    public byte lives;
    public byte level;
    public byte stage;
    public byte mode;
}
