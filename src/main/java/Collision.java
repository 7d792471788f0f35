/**
 * Contact record handed to handleEvent: slot, point and both sprites.
 */
public final class Collision {
    public int slot;
    public Vec2 point;
    public Sprite source;
    public Sprite target;
    public boolean consumed;

    public Collision() {
        point = new Vec2();
    }
}
