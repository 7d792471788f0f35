/*
 * Screen canvas that forwards every lifecycle, key, pointer and command event to the static
 * GameScreen. It runs GameScreen's loop as its Runnable and paints GameScreen each frame.
 * Wider-than-240 layouts switch on wide mode, which draws wideImage over the frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 情報を管理してゲーム表示を行うクラス
 */
public final class GameCanvas extends Canvas implements Runnable,
        CommandListener {
    /**
     * Loaded once in the constructor and drawn over the frame only while wideMode is set.
     */
    private static GameScreen wideImage = null;
    private static boolean wideMode = false;

    public GameCanvas() {
        wideImage = new GameScreen(GameScreen.loadResource(33555212));
        setFullScreenMode(true);
    }

    /**
     * ポーズ
     */
    public final void hideNotify() {
        // GameScreen.ignoreNotify lets the game suppress the automatic pause and resume on
        // visibility changes.
        if (!GameScreen.ignoreNotify)
            GameScreen.pause(true);
    }

    /**
     * 画面表示
     */
    public final void showNotify() {
        if (!GameScreen.ignoreNotify)
            GameScreen.resume();
    }

    /**
     * キーコード取得
     * 
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {
        GameScreen.handleKeyEvent(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        GameScreen.handleKeyEvent(keyCode, false);
    }

    /**
     * URLを開いてアプリを終了
     * 
     * @param midlet　インスタンス
     * @param s　URL
     */
	public static void openUrl(MIDlet midlet, String s) {
	    // notifyDestroyed runs only if platformRequest returns normally; on any exception the app
	    // stays open and the failure is ignored.
	    try {
	        // URLを開く
	        midlet.platformRequest(s);

	        // アプリを終了
	        midlet.notifyDestroyed();
	    } catch (Exception e) {
	// 起動に失敗したとき
	    }
	}

    public final void run() {
        GameScreen.runLoop();
    }

    public final void paint(Graphics g) {
	       // Any paint on a screen wider than 240 pixels re-enters the wide-mode path through
	       // sizeChanged, so wide mode is set again on every such frame.
	       if (getWidth() > 240) {
	            sizeChanged(320, 240);
	        }
	        GameScreen.paint(g);
	        if (wideMode && wideImage != null) {
	            g.setClip(0, 0, 320, 240);
	            wideImage.draw(g, 0, 0);

	        }
	    }

    public final void commandAction(Command c, Displayable d) {
        GameScreen.handleCommand(c);
    }

    protected final void pointerPressed(int x, int y) {
        // Touch zones are 23 pixels wide and 25 high, at the bottom-left and bottom-right corners,
        // because the bounds are strict. They emulate key codes -6 and -7 through the same path
        // keyPressed uses.
        if (x > 0 && x < 24 && y < getHeight() && y > (getHeight() - 26))
            GameScreen.handleKeyEvent(-6, true);
        if (x > (getWidth() - 24) && x < getWidth() && y < getHeight()
                && y > (getHeight() - 26)) {
            GameScreen.handleKeyEvent(-7, true);
        }
    }

    /**
     * ボタン離れたとき
     * 
     * @param x x座標
     * @param y y座標
     */
    protected final void pointerReleased(int x, int y) {
        // Mirrors pointerPressed, so a press and release in the same zone give a matching key down
        // and key up.
        if (x > (getWidth() - 24) && x < getWidth() && y < getHeight()
                && y > (getHeight() - 26))
            GameScreen.handleKeyEvent(-7, false);
        if (x > 0 && x < 24 && y < getHeight() && y > (getHeight() - 26))
            GameScreen.handleKeyEvent(-6, false);
    }

    public final void sizeChanged(int w, int h) {
        // Entering wide mode stops sound. If the game is in state 43, it also locks input,
        // releases all keys, saves the text state and pushes the current state, with 32 as the
        // next menu state.
        if (w > 240) {
            GameScreen.stopSound();
            wideMode = true;
            if (GameScreen.currentState == 43) {
                GameScreen.inputLocked = true;
                GameScreen.releaseKey(-1);
                GameScreen.isHidden = true;
                GameScreen.saveTextState();
                GameScreen.pushState();
                GameScreen.nextMenuState = 32;
            }
        } else {
            // Widths of 240 or less restore a 240x320 canvas and clear the overlay flag.
            GameScreen.setCanvasSize(240, 320);
            wideMode = false;
        }
    }
}
