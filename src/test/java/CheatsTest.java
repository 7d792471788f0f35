/*
 * Checks the cheat keys through GameDriver, which runs the game headless and reads GameScreen's
 * static fields by reflection. Key 1 on the main menu unlocks all progress, but only when the JAD
 * enables cheats. Key 3 on the map clears that progress again. The pound key on the last message
 * page of a stage wins that stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CheatsTest {
	private static long cleared() throws Exception {
		return ((Long) GameDriver.get("clearedStages")).longValue();
	}

	@Test
	public void keyOneUnlocksEverythingOnlyWithCheats() throws Exception {
		GameDriver.toMainMenu("memory");
		GameDriver.press(Canvas.KEY_NUM1);
		assertEquals(0L, cleared());

		GameDriver.toMainMenu("memory", "Glu-Cheats-Enable: true");
		GameDriver.press(Canvas.KEY_NUM1);
		// -1L has every bit set, and maxLane goes to 5.
		assertEquals(-1L, cleared());
		assertEquals(5, ((Byte) GameDriver.get("maxLane")).intValue());
		GameDriver.choose("Play");
		assertTrue("play opens the map", GameDriver.waitFor(41, 5000));
		GameDriver.press(Canvas.KEY_NUM3);
		assertEquals("key 3 resets the progress", 0L, cleared());
	}

	@Test
	public void hashWinsTheStageWithCheats() throws Exception {
		GameDriver.toStage("memory", "Glu-Cheats-Enable: true");
		// Phase stays 2 while the opening messages show. FIRE turns the pages, pound is pressed
		// only on the last page, and 20 tries bound the loop.
		for (int i = 0; i < 20 && ((Integer) GameDriver.get("phase")).intValue() == 2; i++) {
			if (!((Boolean) GameDriver.get("isLastPage")).booleanValue())
				GameDriver.action(Canvas.FIRE);
			else
				GameDriver.press(Canvas.KEY_POUND);
		}
		assertEquals(3, ((Integer) GameDriver.get("phase")).intValue());
		long end = System.currentTimeMillis() + 30000;
		boolean won = false;
		// Presses FIRE for up to 30 seconds until any one of three signs of a win appears.
		// Reaching state 47 ends the loop without a win.
		while (!won && GameDriver.state() != 47 && System.currentTimeMillis() < end) {
			won = ((Integer) GameDriver.get("endCode")).intValue() == 4 || GameDriver.state() == 44
					|| ((Number) GameDriver.get("currentLevelIndex")).intValue() == 1;
			if (!won)
				GameDriver.action(Canvas.FIRE);
		}
		assertTrue("the stage counts as won and the next one loads", won);
	}
}
