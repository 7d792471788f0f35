/**
 * Walker of kind 3 whose step only advances the inherited motion. Collisions clear its target and
 * pass to child when one is set. It blocks only while action 32 is held in mode 1 or action 64 in
 * mode 2.
 */
public final class Pause extends Walker {
    public byte mode;
    public Sprite child;

    public Pause() {
        kind = 3;
        child = null;
        mode = 0;
    }

    public final int computeRadius() {
        return 5;
    }

    public final void step(int dtMillis) {
        super.advance(dtMillis);
    }

    public final void handleEvent(Collision c) {
        // The target is cleared before delegating, even when child is null.
        target = null;
        if (child != null)
            child.handleEvent(c);
    }

    public final boolean isBlocking() {
        if (kind == 3 || kind == 4) {
            if (GameScreen.isActionHeld(32) && mode == 1)
                return true;
            if (GameScreen.isActionHeld(64) && mode == 2)
                return true;
            return false;
        } else
            return super.isBlocking();
    }
}
