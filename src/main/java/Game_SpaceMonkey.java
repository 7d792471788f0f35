/*
 * Serves as the MIDlet entry point. The constructor registers this instance with GameScreen and
 * creates the game canvas. The lifecycle callbacks forward to GameScreen to stop sound, pause, or
 * show the canvas and resume. run is a shared worker body whose task is picked by
 * GameScreen.currentThreadIndex; frameLimit is raised while it works, and the thread's slot in
 * GameScreen.threads is cleared when it ends.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Game_SpaceMonkey extends MIDlet implements Runnable {

	public Game_SpaceMonkey() {
		GameScreen.game = this;
		gameScene = GameScreen.createGameCanvas();

		currentDisplay = gameScene;
	}

	public void destroyApp(boolean unconditional) {
		GameScreen.stopSound();
	}

	public void pauseApp() {
		GameScreen.pause(true);
	}

	public void startApp() {
		if (currentDisplay != null) {
			currentDisplay = currentDisplay;
			if (GameScreen.display.getCurrent() != currentDisplay)
				GameScreen.display.setCurrent(currentDisplay);
		}

		if (currentDisplay == gameScene) {
			GameScreen.resume();
		}

	}

	public void run() {
		int threadIndex;

		GameScreen.frameLimit++;
		try {
			threadIndex = GameScreen.currentThreadIndex;

			switch (threadIndex) {
			case 4:
				platformRequest(null);
				GameScreen.sleep(100L);
				notifyDestroyed();
				break;

			case 5:
				notifyDestroyed();
				break;

			case 0:
				GameScreen.init();
				break;

			case 1:
				GameScreen.loadStage(GameScreen.lastArgA,
						GameScreen.lastArgB);
				// isBusy is cleared only after loading, so code waiting on it sees finished work.
				GameScreen.isBusy = false;
				break;

			case 2:
				// unload every loaded chunk except id 5
				for (int i = 0; i < GameScreen.loadedCount; i++) {
					if (GameScreen.loadedIds[i] == 5) {
						continue;
					}

					GameScreen.unloadChunk(GameScreen.loadedIds[i], 0);
				}

				GameScreen.loadedCount = 0;
				GameScreen.isBusy = false;
				break;

			default:
				break;
			}
		} catch (Exception _ex) {
		}

		// Exceptions from any task are swallowed above, so this decrement and the slot clearing
		// always run.
		GameScreen.frameLimit--;
		GameScreen.threads[GameScreen.currentThreadIndex] = null; // terminate thread
	}

	/**
	 * Both the name and the value are trimmed, and a missing property yields defaultValue.
	 */
	public final String getPropertyOr(String propName, String defaultValue) {
		String result = getAppProperty(propName.trim());
		System.out.println("Result ="+result);
		if (result == null)
			return defaultValue;

		return result.trim();
	}

	private static GameCanvas gameScene;
	private static Displayable currentDisplay;

}
