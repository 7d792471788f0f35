/*
 * Covers what pauses a stage and what the pause menu does: the back key, a hidden canvas, a
 * stalled game, a wide canvas, and the soft keys by touch or swapped by a JAD property. Every step
 * goes through GameDriver. Canvas callbacks are invoked directly on the game's canvas by
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
	/**
	 * Calls a canvas method whose parameters are all int, such as sizeChanged(w, h).
	 * getDeclaredMethod finds only methods the canvas class itself declares, and setAccessible
	 * allows protected callbacks.
	 */
	private static void canvas(String name, Object... args) throws Exception {
		Object canvas = GameDriver.get("canvas");
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = int.class;
		Method method = canvas.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(canvas, args);
		// The sleep lets the game react before the caller checks state.
		Thread.sleep(200);
	}

	private static int phase() throws Exception {
		return ((Integer) GameDriver.get("phase")).intValue();
	}

	@Test
	public void pauseMenuResumesRestartsAndQuits() throws Exception {
		GameDriver.toStage("memory");
		// Read before pausing; resuming must not move it backwards.
		int time = ((Integer) GameDriver.get("introTicks")).intValue();
		GameDriver.back();
		assertTrue(GameDriver.waitFor(32, 5000));
		GameDriver.choose("Help");
		assertTrue(GameDriver.waitFor(28, 5000));
		GameDriver.back();
		assertTrue("help returns to the pause menu", GameDriver.waitFor(32, 5000));
		GameDriver.choose("Resume");
		assertTrue(GameDriver.waitFor(43, 5000));
		assertEquals("the stage goes on where it was", 2, phase());
		assertTrue(((Integer) GameDriver.get("introTicks")).intValue() >= time);

		GameDriver.back();
		assertTrue(GameDriver.waitFor(32, 5000));
		GameDriver.choose("Restart");
		// Restart leads to state 47 first, and select there reloads the stage.
		assertTrue(GameDriver.waitFor(47, 5000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(43, 20000));
		assertTrue("the stage starts again", phase() < 2);

		GameDriver.back();
		assertTrue(GameDriver.waitFor(32, 5000));
		GameDriver.choose("Main Menu");
		assertTrue(GameDriver.waitFor(33, 5000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(22, 20000));
	}

	@Test
	public void hideNotifyPausesAndShowNotifyResumesOnThePauseMenu() throws Exception {
		GameDriver.toStage("memory");
		canvas("hideNotify");
		// Hiding the canvas only sets isSkipFrames; the pause menu appears once the canvas is
		// shown again.
		assertTrue((Boolean) GameDriver.get("isSkipFrames"));
		assertEquals(43, GameDriver.state());
		canvas("showNotify");
		assertTrue(GameDriver.waitFor(32, 5000));

		// A fresh start with the ignore-notify property, where hiding must not skip frames.
		GameDriver.toStage("memory", "Glu-Ignore-Notify: true");
		canvas("hideNotify");
		assertFalse("Glu-Ignore-Notify keeps it running", (Boolean) GameDriver.get("isSkipFrames"));
	}

	@Test
	public void aLongFrameGapPausesTheStage() throws Exception {
		GameDriver.toStage("memory", "Glu-Idle-Threshold: 500");
		// Holding the MIDlet's monitor for a second blocks any game code that synchronizes on it.
		// That makes a gap longer than the 500 set as the idle threshold.
		synchronized (GameDriver.midletObject()) {
			Thread.sleep(1000);
		}
		assertTrue(GameDriver.waitFor(32, 5000));
	}

	@Test
	public void aWideCanvasPausesTheStage() throws Exception {
		GameDriver.toStage("memory");
		// A canvas wider than tall pauses the stage; restoring 240 by 320 must bring the stored
		// canvas size back.
		canvas("sizeChanged", 320, 240);
		assertTrue(GameDriver.waitFor(32, 5000));
		canvas("sizeChanged", 240, 320);
		assertEquals(240, ((Integer) GameDriver.get("canvasWidth")).intValue());
		assertEquals(320, ((Integer) GameDriver.get("canvasHeight")).intValue());
	}

	@Test
	public void softKeysByTouchAndReversedByProperty() throws Exception {
		GameDriver.toMainMenu("memory");
		GameDriver.choose("Help");
		assertTrue(GameDriver.waitFor(28, 5000));
		// A tap in the bottom-right corner of the 240 by 320 screen acts as the back soft key on
		// the help screen.
		canvas("pointerPressed", 230, 310);
		canvas("pointerReleased", 230, 310);
		assertTrue("the bottom right corner is back", GameDriver.waitFor(22, 5000));

		GameDriver.start("memory", "Glu-Softkey-Reverse: true");
		assertTrue(GameDriver.waitFor(6, 20000));
		// -7 is the key GameDriver.back sends; with the property set, it selects instead.
		GameDriver.press(-7);
		assertTrue("the right soft key selects", GameDriver.waitFor(9, 5000));
	}
}
