import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Game_SpaceMonkey in MicroEmulator's headless mode with the shipped JAD and drives it as a player would. */
final class GameDriver {
	private static Class<?> screen;
	private static Object midlet;

	/** Starts the game with the shipped JAD, record stores in memory. */
	static void start() throws Exception {
		start("memory");
	}

	/**
	 * Starts the game; rms is "memory" or "file" (kept across restarts), extra lines are JAD properties given to
	 * MicroEmulator at start on top of the shipped JAD.
	 */
	static void start(String rms, String... extra) throws Exception {
		startJad("SpaceMonkey.jad", rms, extra);
	}

	/** Starts the game with one of the shipped JADs. */
	static void startJad(String jad, String rms, String... extra) throws Exception {
		// Extra lines are appended to a temporary copy of the JAD. The shipped file must end with
		// a newline, or the first extra line joins its last line.
		if (extra.length > 0) {
			File copy = File.createTempFile("run", ".jad");
			copy.deleteOnExit();
			FileWriter out = new FileWriter(copy);
			out.write(new String(Files.readAllBytes(Paths.get(jad)), "UTF-8"));
			for (String line : extra)
				out.write(line + "\n");
			out.close();
			jad = copy.getPath();
		}
		final String[] args = { "--rms", rms, "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice",
				"240", "320", "--propertiesjad", jad, "Game_SpaceMonkey" };
		// The old instance is remembered so a restart waits for a new MIDlet, not the one already
		// running.
		Object previous = midlet;
		screen = null;
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(args);
			}
		});
		// A daemon thread, so a running emulator does not keep the JVM alive after the tests.
		host.setDaemon(true);
		host.start();
		long end = System.currentTimeMillis() + 20000;
		// Gives up after 20 seconds without an error. screen then stays null, and the next get
		// fails.
		while (screen == null && System.currentTimeMillis() < end) {
			Object current = MIDletBridge.getCurrentMIDlet();
			if (current != null && current != previous) {
				midlet = current;
				// Game classes are loaded by the MIDlet's class loader, so GameScreen must be
				// loaded through that loader too.
				screen = current.getClass().getClassLoader().loadClass("GameScreen");
			}
			Thread.sleep(50);
		}
	}

	static Object midletObject() {
		return midlet;
	}

	/**
	 * Reads static fields only; there is no instance to pass.
	 */
	static Object get(String name) throws Exception {
		Field field = screen.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** A static field of GameLogic, the in-game rules. */
	static Object logic(String name) throws Exception {
		Field field = screen.getClassLoader().loadClass("GameLogic").getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = screen.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	static int state() throws Exception {
		return ((Integer) get("currentState")).intValue();
	}

	/**
	 * Polls every 20 ms and returns false on timeout rather than throwing. After a match it waits
	 * another 400 ms before any input.
	 */
	static boolean waitFor(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (state() != state) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		Thread.sleep(400);
		return true;
	}

	/**
	 * A tap: press, a short hold, then release, with a pause so the game loop sees both.
	 */
	static void press(int keyCode) throws Exception {
		Canvas canvas = (Canvas) get("canvas");
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
		Thread.sleep(120);
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
		Thread.sleep(150);
	}

	/** Presses the key the device maps to a game action (Canvas.FIRE, UP, DOWN, LEFT, RIGHT). */
	static void action(int gameAction) throws Exception {
		press(((Canvas) get("canvas")).getKeyCode(gameAction));
	}

	static void select() throws Exception {
		// -6 is the left soft key and -7 the right, the pair the soft-key property swaps.
		press(-6);
	}

	static void back() throws Exception {
		press(-7);
	}

	/** Moves the list-menu cursor to the item with this label and selects it. */
	static void choose(String label) throws Exception {
		String[] items = (String[]) get("menuOptions");
		// Waits up to 5 seconds (100 × 50 ms) for the label to appear.
		for (int wait = 0; wait < 100 && !java.util.Arrays.asList(items).contains(label); wait++) {
			Thread.sleep(50);
			items = (String[]) get("menuOptions");
		}
		// Steps DOWN at most once per item, then throws if the cursor is still not on the label.
		for (int i = 0; i < items.length && !items[((Integer) get("selection")).intValue()].equals(label); i++)
			action(Canvas.DOWN);
		if (!items[((Integer) get("selection")).intValue()].equals(label))
			throw new AssertionError(label + " not in " + java.util.Arrays.asList(items));
		select();
	}

	static String text(int id) throws Exception {
		return (String) call("readString", new Class<?>[] { int.class }, id);
	}

	/** Starts the game and answers the sound prompt (sound off), then waits for the main menu. */
	static void toMainMenu(String rms, String... extra) throws Exception {
		start(rms, extra);
		if (!waitFor(6, 20000))
			throw new AssertionError("no sound prompt, state " + state());
		select();
		if (!waitFor(22, 20000))
			throw new AssertionError("no main menu, state " + state());
	}

	/** Skips the intro story (40) with FIRE and waits until the stage (43) is loaded. */
	static void skipIntro() throws Exception {
		check(waitFor(40, 5000));
		// At most eight FIRE presses; the stage must then load within 30 seconds.
		for (int i = 0; i < 8 && state() == 40; i++)
			action(Canvas.FIRE);
		check(waitFor(43, 30000));
	}

	/** Starts a new game and waits until the first stage is in play. */
	static void toStage(String rms, String... extra) throws Exception {
		toMainMenu(rms, extra);
		choose("Play");
		skipIntro();
		// No timeout: this waits as long as the phase stays below 2.
		while (((Integer) get("phase")).intValue() < 2)
			Thread.sleep(50);
	}

	private static void check(boolean condition) throws Exception {
		if (!condition)
			throw new AssertionError("state " + state());
	}
}
