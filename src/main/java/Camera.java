/**
 * Positions an edge marker for the target sprite. follow() treats the target's position as
 * relative to the screen centre, since it adds half the screen size, and uses the axis on which
 * the target lies farther out. It moves both views to a point just inside that screen edge, and
 * the other coordinate follows the target but is clamped to the same inset. target must be set
 * before follow() runs.
 */
public final class Camera {
    public SpriteView backView;
    public boolean layerMode;
    public SpriteView frontView;
    public Sprite target;

    public Camera() {
        backView = new SpriteView();
        frontView = new SpriteView();
        Vec2 pan = new Vec2();
        Vec2 centerOffset = new Vec2();
        target = null;
        layerMode = false;
    }

    public final void follow() {
        // ターゲット
        int screenWidthFixed = GameScreen.canvasWidth << 10;
        int screenHeightFixed = GameScreen.canvasHeight << 10;
        int targetCenterX = target.motion.pos.posX + screenWidthFixed / 2;
        int targetCenterY = target.motion.pos.posY + screenHeightFixed / 2;
        int viewportCenterX = targetCenterX - screenWidthFixed / 2;
        int viewportCenterY = targetCenterY - screenHeightFixed / 2;
        // Offset in screen sizes scaled by 1024, so 1024 means the target is one full screen width
        // (or height) from the centre.
        int relativeX = (viewportCenterX << 10) / screenWidthFixed;
        int relativeY = (viewportCenterY << 10) / screenHeightFixed;
        int newX, newY;
        if (Math.abs(relativeX) > Math.abs(relativeY)) {
            // The inset shrinks as the target gets farther. Example: on a 240-pixel-wide screen
            // with relativeX 1024, (1024<<9)/1024 = 512, and 30720*512>>10>>10 = 15, so newX =
            // 225.
            int corner = (int) (screenWidthFixed / 8L
                    * ((1024 << 9) / Math.abs(relativeX)) >> 10) >> 10;
            if (relativeX > 0)
                newX = GameScreen.canvasWidth - corner;
            else
                newX = corner;
            // Target's screen y in pixels, held between the inset and canvasHeight minus the
            // inset.
            newY = targetCenterY >> 10;
            newY = newY < corner ? corner : newY > GameScreen.canvasHeight
                    - corner ? GameScreen.canvasHeight - corner : newY;
        } else {
            int corner = (int) (screenHeightFixed / 8L
                    * ((1024 << 9) / Math.abs(relativeY)) >> 10) >> 10;
            if (relativeY > 0)
                newY = GameScreen.canvasHeight - corner;
            else
                newY = corner;
            newX = targetCenterX >> 10;
            newX = newX < corner ? corner : newX > GameScreen.canvasWidth
                    - corner ? GameScreen.canvasWidth - corner : newX;
        }
        // layerMode picks animation 1 or 0 for the front view.
        frontView.play(layerMode ? 1 : 0, true);
        frontView.setPosition(newX, newY);
        backView.setPosition(newX, newY);
    }
}
