/**
 * Curved path from a mover to a target. start fixes the base point, the straight chord to the
 * target and a unit vector perpendicular to the chord, with the bulge size at 768/1024 of the
 * distance. positionAt moves linearly along the chord and adds a sideways sine offset, which is
 * zero at both ends and largest at the midpoint. advance moves progress toward 1024.
 */
public final class Trajectory {
    public int progress;
    public Sprite owner;
    private Vec2 base;
    private Vec2 tip;
    private Vec2 scratch;
    private Vec2 curve;
    private int scale;
    private static Vec2 tmpA = new Vec2();
    private static Vec2 tmpB = new Vec2();

    public Trajectory() {
        base = new Vec2();
        tip = new Vec2();
        scratch = new Vec2();
        curve = new Vec2();
        owner = null;
    }

    public final void start(Sprite mover, Sprite target) {
        // owner is set to the target sprite, not the mover.
        owner = target;
        progress = 0;
        Vec2 toPos = target.motion.pos;
        GameScreen.subtractVectors(tmpA, mover.motion.pos, toPos);
        int distance = GameScreen.vectorLength(tmpA);
        int speed = 768;
        // Example: a distance of 100 pixels gives a bulge scale of 75 pixels.
        int range = (int) ((long) distance * speed >> 10);
        Vec2 fromPos = mover.motion.pos;
        GameScreen.copyVector(base, fromPos);
        scale = range;
        GameScreen.copyVector(tip, toPos);
        GameScreen.subtractVectors(scratch, tip, base);
        GameScreen.copyVector(curve, scratch);
        GameScreen.vectorLength(scratch);
        scratch.rotate(90 * 1024);
        GameScreen.normalizeVector(scratch, scratch);
    }

    public final void advance(int dtMillis) {
        // Progress runs at double speed outside 307..716, about 30% to 70%, and at normal speed
        // inside that range. Example: dtMillis 50 from 0 gives 100. It stops at 1024.
        if (progress >= 307 && progress <= 716)
            progress += dtMillis;
        else
            progress += dtMillis << 1;
        if (progress > 1024)
            progress = 1024;
    }

    public final void positionAt(int amount, Vec2 result) {
        if (amount <= 0) {
            GameScreen.copyVector(result, base);
            return;
        }
        if (amount >= 1024) {
            GameScreen.copyVector(result, tip);
            return;
        }
        // Maps amount 0..1024 onto a half sine turn.
        int t = (int) (180 * 1024L * amount >> 10);
        int s = GameScreen.sinFromFixed(t);
        int v = (int) (((long) s * scale) >> 10);
        GameScreen.copyVector(tmpB, scratch);
        GameScreen.scaleVector(tmpB, tmpB, v);
        GameScreen.copyVector(result, base);
        result.posX += (int) ((long) curve.posX * amount >> 10);
        result.posY += (int) ((long) curve.posY * amount >> 10);
        GameScreen.addVectors(result, result, tmpB);
    }
}
