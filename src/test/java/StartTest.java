/*
 * Starts the game, confirms the sound prompt (state 6) with FIRE, and checks that the main menu
 * (state 22) lists the five expected entries in order. The first array check ties each text id to
 * its English label, so the second check tests which entries appear and in what order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void soundPromptLeadsToTheMainMenu() throws Exception {
		GameDriver.start();
		assertTrue("sound prompt", GameDriver.waitFor(6, 20000));
		GameDriver.action(Canvas.FIRE);
		assertTrue("main menu", GameDriver.waitFor(22, 20000));
		String[] expected = { GameDriver.text(0x21FF0132), GameDriver.text(0x21FF0134), GameDriver.text(0x21FF0137),
				GameDriver.text(0x21FF0131), GameDriver.text(0x21FF0135) };
		assertArrayEquals(new String[] { "Play", "Options", "Help", "About", "Exit" }, expected);
		assertArrayEquals(expected, (String[]) GameDriver.get("mainMenuItems"));
	}
}
