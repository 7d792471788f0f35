/**
 * Plain mutable record of three integer components, with no behaviour.
 */
public final class Vec3 {
    public int x;
    public int y;
    public int z;
}
