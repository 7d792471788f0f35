/*
 * Sprite that runs exactly one of eight loaded Sequencer scripts at a time, and switches scripts
 * from step() and handleEvent(). Script 0 is the opening, and script 6 the ending, which reports
 * through GameLogic and shows messageId. Scripts 1 and 2 loop while targets remain, 3 to 5 react
 * to catches and hits, and 7 plays after a long idle and toggles muted. muted decides whether kind
 * 4 or kind 2 sprites count as targets. Frame parts 1 and 2 place an icon and launch a spawned
 * Walker. resetView must run before step.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Menu extends Sprite {
    /**
     * remaining counts down per matching hit. total snapshots its starting value in resetView, for
     * hasFewLeft.
     */
    private short remaining;
    private Sequencer[] scripts = new Sequencer[8];
    private short total;
    private Sequencer activeScript;
    private short offsetX;
    private short spawnAssetIndex;
    /**
     * Reused Walker launched from frame part 2. The code treats state 2 as ready to launch again.
     */
    private Walker spawn = new Walker();
    private boolean iconVisible;
    private boolean muted;
    /**
     * Idle countdown in milliseconds. At 0, when GameLogic is idle, script 7 plays.
     */
    private int timeout;
    private int lastCatchCount;
    private CharacterSprite icon = new CharacterSprite();
    private Vec2 iconPosition = new Vec2();
    private Vec2 spawnOffset = new Vec2();
    private int messageId;
    /**
     * Static scratch objects shared by every Menu, reused on each bounds and part lookup.
     */
    private static Rect tmpRect2 = new Rect();
    private static CharacterSprite tmpSprite = new CharacterSprite();
    private static Rect hitRect = new Rect();

    /**
     * Integer division: with total 10 the limit is 3, so only 2 or fewer remaining counts as few.
     * With a total below 3 the limit is 0 and this is never true.
     */
    private boolean hasFewLeft() {
        return remaining < total / 3;
    }

    public Menu() {
        kind = 0;
        iconVisible = false;
        iconPosition.clear();
        spawnOffset.clear();
        for (int i = 0; i < scripts.length; i++)
            scripts[i] = new Sequencer();
    }

    /**
     * The fields are read in a fixed stream order after the base data, with all eight scripts
     * last. messageId is stored relative to a fixed base constant.
     */
    public final void load(DataInputStream r) throws IOException {
        super.load(r);
        offsetX = GameScreen.readUnsignedByteValue(r);
        remaining = GameScreen.readUnsignedByteValue(r);
        spawnAssetIndex = GameScreen.readUnsignedByteValue(r);
        for (int i = 0; i < scripts.length; i++)
            scripts[i].readFrom(r);
        messageId = 570360151 + GameScreen.readIntValue(r);
    }

    public final void step() {
        super.step();
    }

    public final void resetView() {
        super.resetView();
        for (int i = 0; i < scripts.length; i++)
            scripts[i].setOwner(this);
        muted = true;
        timeout = 10 * 1000;
        lastCatchCount = 0;
        // Snapshot of the loaded count, so hasFewLeft compares against the starting value.
        total = remaining;
        spawn.initFrom(GameScreen.getAssetAt(2, spawnAssetIndex));
        spawn.resetView();
        spawn.state = 2;
        // Icon starts on character 6, the one used while muted, matching muted = true above.
        icon.setCharIndex(collider.charIndex);
        icon.setCharacter(6, true);
        playScript(0);
        GameLogic.finished = true;
        GameScreen.playSound(0, false);
        GameScreen.timerSeconds = 11 * 1000;
    }

    /**
     * Copies the script references rather than new Sequencers, so a copy shares them with its
     * template until resetView rebinds their owner.
     */
    public final void initFrom(Entity parent) {
        super.initFrom(parent);
        Menu source = (Menu) parent;
        for (int i = 0; i < scripts.length; i++)
            scripts[i] = source.scripts[i];
        offsetX = source.offsetX;
        remaining = source.remaining;
        spawnAssetIndex = source.spawnAssetIndex;
        messageId = source.messageId;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (iconVisible) {
            // iconPosition is in 1024ths of a pixel, so it is shifted down to pixels and added to
            // the sprite's own position.
            icon.setOffset(x + (iconPosition.posX >> 10), y + (iconPosition.posY >> 10));
            icon.render(g);
        }
    }

    /**
     * Bounds cover the main frame plus the icon at its part offset, moved to the sprite's
     * position.
     */
    public final void clipTo(Rect result) {
        SpriteView.computeBounds(collider, result, 0, 0);
        SpriteView.computeBounds(icon, tmpRect2, 0, 0);
        tmpRect2.offset(iconPosition.posX >> 10, iconPosition.posY >> 10);
        result.union(tmpRect2);
        result.offset(x, y);
    }

    /**
     * Frame parts are re-read only when the collider reports a changed frame. Part 2 launches the
     * spawn only when it is in state 2, so at most one copy is in flight.
     */
    public final void step(int dtMillis) {
        collider.updateFrame(dtMillis);
        if (collider.isDirty()) {
            iconVisible = locate(1, iconPosition);
            if (locate(2, spawnOffset) && spawn.state == 2) {
                spawn.initFrom(GameScreen.getAssetAt(2, spawnAssetIndex));
                spawn.resetView();
                spawn.motion.reset();
                spawn.motion.setPosition(motion.pos.posX + spawnOffset.posX, motion.pos.posY
                        + spawnOffset.posY);
                spawn.setTarget(GameLogic.player);
                spawn.armed = true;
                spawn.speed = 0;
                GameScreen.getPlayerLayer().add(spawn);
            }
        }
        // A launched spawn that is leaving and off screen goes back to state 1.
        if (spawn.state == 0 && spawn.isLeaving() && spawn.offscreen)
            spawn.state = 1;
        if (activeScript != null)
            activeScript.update(dtMillis);
        // Opening and ending scripts take a separate path: the end of 0 starts the loop, and the
        // end of 6 finishes the round and returns at once.
        if (activeScript == scripts[0] || activeScript == scripts[6]) {
            if (activeScript.isAtEnd()) {
                // 開始/終了アニメ
                if (activeScript == scripts[0]) {
                    // スタート
                    playScript(1);
                    GameLogic.finished = false;
                } else if (activeScript == scripts[6]) {
                    // 終わり
                    GameLogic.sendAlert((byte) 9);
                    GameLogic.loadError = false;
                    GameLogic.setBossFlag();
                    GameLogic.sealWave();
                    state = 1;
                    GameScreen.showMessage(messageId);
                    return;
                }
            }
        } else {
            // 通常時
            if (activeScript.isAtEnd()) {
                // An empty count always leads to the ending. Otherwise the loop restarts with 2
                // when few are left, else 1.
                if (remaining == 0)
                    playScript(6);
                else if (activeScript == scripts[7]) {
                    GameLogic.finished = false;
                    playScript(hasFewLeft() ? 2 : 1);
                } else if (collider.isFinished())
                    playScript(hasFewLeft() ? 2 : 1);
            }
            // Each completed idle script flips muted, which swaps the target kind and the icon
            // between characters 6 and 7.
            if (activeScript == scripts[7] && activeScript.isFinished()) {
                // ミュート状態の切り替え
                muted = !muted;
                locate(1, iconPosition);
                icon.setCharacter(muted ? 6 : 7, true);
            }
            // Script 7 starts only if the current loop script matches hasFewLeft, so a running
            // reaction script is not cut off.
            if (timeout == 0) {
                // 長らく無視されているとき
                if (GameLogic.isIdle()) {
                    GameLogic.finished = true;
                    int nextAnim = hasFewLeft() ? 2 : 1;
                    if (activeScript == scripts[nextAnim]) {
                        timeout = 10 * 1000;
                        playScript(7);
                        lastCatchCount = GameLogic.getCatchCount();
                    }
                }
            } else {
                // The countdown pauses during the opening and idle scripts and is clamped at 0.
                // Example: timeout 20 and dtMillis 33 gives 0, not -13.
                if (activeScript != scripts[0] && activeScript != scripts[7])
                    timeout = dtMillis >= timeout ? 0 : timeout - dtMillis;
            }
            if (activeScript != scripts[0]) {
                // While muted, any change in GameLogic's catch count plays script 3 and skips the
                // layer scan for this frame.
                if (muted) {
                    int catches = GameLogic.getCatchCount();
                    if (lastCatchCount != catches) {
                        playScript(3);
                        lastCatchCount = catches;
                        return;
                    }
                }
                Layer layer = GameScreen.getPlayerLayer();
                Sprite sprite = null;
                int count = layer.count;
                // Player-layer sprites of kind 4 or 2 that match the current target and are
                // leaving or in state 1 are set to state 1 with an effect, and each one restarts
                // script 3.
                for (int i = 0; i < count; i++) {
                    sprite = layer.items[i];
                    if (sprite.kind == 4 || sprite.kind == 2) {
                        if (isTarget(sprite)) {
                            if (sprite.isLeaving() || sprite.state == 1) {
                                playScript(3);
                                sprite.state = 1;
                                GameScreen.spawnEffectAt(4, sprite.x, sprite.y);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored while the ending plays. The colliding sprite is always set to state 1; a matching
     * target costs one from remaining, never going below 0, and a wrong one plays script 4.
     */
    public final void handleEvent(Collision c) {
        if (activeScript != scripts[6]) {
            c.source.state = 1;
            if (isTarget(c.source)) {
                if (remaining > 0) {
                    remaining--;
                    if (remaining == 0) {
                        GameLogic.finished = true;
                    }
                }
                playScript(5);
            } else
                playScript(4);
        }
    }

    /**
     * Blocks for every script except the opening and the ending.
     */
    public final boolean isBlocking() {
        if (activeScript != scripts[0] && activeScript != scripts[6])
            return true;
        else
            return false;
    }

    /**
     * Each switch rewinds the script to step 0 and re-reads the icon and spawn part positions.
     */
    private void playScript(int index) {
        activeScript = scripts[index];
        activeScript.jumpTo((short) 0);
        iconVisible = locate(1, iconPosition);
        locate(2, spawnOffset);
    }

    private boolean isTarget(Sprite s) {
        if (muted && s.kind == 4)
            return true;
        if (!muted && s.kind == 2)
            return true;
        return false;
    }

    /**
     * A scratch sprite copies the collider's character and frame. Integer.MAX_VALUE marks part not
     * found, because findPartRect writes hitRect.x only when the part exists. Found positions are
     * stored in 1024ths of a pixel.
     */
    private boolean locate(int type, Vec2 result) {
        tmpSprite.setCharIndex(collider.charIndex);
        tmpSprite.setCharacter(collider.frame, true);
        tmpSprite.moveTo(collider.sequence[0][8]);
        hitRect.x = Integer.MAX_VALUE;
        tmpSprite.findPartRect(type, hitRect);
        if (hitRect.x != Integer.MAX_VALUE) {
            // あった
            result.posX = hitRect.x << 10;
            result.posY = hitRect.y << 10;
            return true;
        }
        return false;
    }
}
