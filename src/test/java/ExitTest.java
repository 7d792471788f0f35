/*
 * Checks that leaving from the main menu asks first, and that confirming Exit stops the game loop
 * and unloads the MIDlet.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception {
		GameDriver.toMainMenu("memory");
		GameDriver.back();
		assertTrue("back on the main menu asks first", GameDriver.waitFor(33, 5000));
		// A second back dismisses the question and returns to the main menu.
		GameDriver.back();
		assertTrue(GameDriver.waitFor(22, 5000));
		GameDriver.choose("Exit");
		assertTrue(GameDriver.waitFor(33, 5000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(39, 5000));
		// Gives the game thread time to finish before its field is read.
		Thread.sleep(500);
		assertNull("the game loop has ended", GameDriver.get("gameThread"));
		// The emulator's current MIDlet must no longer be the one this game started.
		assertNotEquals(GameDriver.midletObject(), org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
