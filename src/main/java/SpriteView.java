/*
 * Holds one CharacterSprite with a visibility flag. draw skips the sprite when it is hidden, empty
 * or outside GameScreen.fullScreen. computeBounds also serves other classes for hit and clip
 * rectangles.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteView {
    public boolean visible;
    public CharacterSprite sprite;
    private static Rect bounds = new Rect();

    public SpriteView() {
        visible = true;
        sprite = new CharacterSprite();
    }

    public final CharacterSprite getSprite() {
        return sprite;
    }

    public final void draw(Graphics g) {
        if (!visible)
            return;
        computeBounds(sprite, bounds, sprite.offsetX, sprite.offsetY);
        if (bounds.w == 0 || bounds.h == 0
                || !bounds.intersects(GameScreen.fullScreen))
            return;
        sprite.draw(g, sprite.offsetX, sprite.offsetY, 0, 0);
    }

    public final void setPosition(int newX, int newY) {
        sprite.setOffset(newX, newY);
    }

    public static void computeBounds(CharacterSprite src, Rect dst, int x, int y) {
        // An animIndex of -1 means nothing to draw, so the bounds are an empty rectangle at the
        // origin.
        if (src.animIndex == -1) {
            dst.set(0, 0, 0, 0);
            return;
        }
        // resetBounds must run first, since the result is read from the shared static
        // CharacterSprite.bounds array as left, top, right, bottom.
        src.resetBounds();
        dst.x = x + CharacterSprite.bounds[0];
        dst.y = y + CharacterSprite.bounds[1];
        dst.w = CharacterSprite.bounds[2] - CharacterSprite.bounds[0];
        dst.h = CharacterSprite.bounds[3] - CharacterSprite.bounds[1];
    }

    public final void setFrame(int newFrame) {
        sprite.updateFrame(newFrame);
    }

    /**
     * The value goes to setCharIndex, not to any speed setting.
     */
    public final void setAnimation(int newSpeed) {
        sprite.setCharIndex(newSpeed);
    }

    public final void play(int anim, boolean freeze) {
        // Each play clears flip before setting the character.
        sprite.flip = 0;
        sprite.setCharacter(anim, freeze);
    }
}
