public final class Collision {
    public int slot;
    public Vec2 delta;
    public Sprite source;
    public Sprite target;
    public boolean consumed;

    public Collision() {
        delta = new Vec2();
    }
}
