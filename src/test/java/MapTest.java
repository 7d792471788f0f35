/*
 * Wins the first stage with cheats on file-backed record stores, then restarts without cheats. It
 * checks that the map remembers the win: the next stage can be selected, the second world stays
 * locked, and the won stage shows its best score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest {
	private static int number(String field) throws Exception {
		return ((Number) GameDriver.get(field)).intValue();
	}

	/**
	 * Deletes children before their directory, since a directory must be empty to be deleted.
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	@Test
	public void aWonStageIsKeptAndTheMapContinuesFromIt() throws Exception {
		// Removes the emulator's saved data under the user's home so the test starts without
		// progress.
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		GameDriver.toStage("file", "Glu-Cheats-Enable: true");
		for (int i = 0; i < 20 && number("phase") == 2; i++) {
			if (!((Boolean) GameDriver.get("isLastPage")).booleanValue())
				GameDriver.action(Canvas.FIRE);
			else
				GameDriver.press(Canvas.KEY_POUND);
		}
		long end = System.currentTimeMillis() + 30000;
		// the progress is saved when the results end, before the next stage loads
		while (number("currentLevelIndex") == 0 && System.currentTimeMillis() < end)
			GameDriver.action(Canvas.FIRE);
		// The first entry of itemCounts is the score the map later shows as Best.
		int best = ((int[]) GameDriver.get("itemCounts"))[0];
		assertTrue(best > 0);

		// Restarting with file storage keeps the saved progress.
		GameDriver.toMainMenu("file");
		GameDriver.choose("Play");
		assertTrue("with progress Play opens the map", GameDriver.waitFor(41, 5000));
		// RIGHT does not change the lane because the second world is still locked.
		GameDriver.action(Canvas.RIGHT);
		assertEquals("the second world is locked", 0, number("selectedLane"));
		GameDriver.select();
		Thread.sleep(1500);
		// Selecting zooms in on the stage after the won one.
		assertEquals("the stage selector zoomed in", 1, number("hitCount"));
		assertEquals("on the next stage", 1, number("selectedStep"));
		GameDriver.action(Canvas.LEFT);
		Thread.sleep(1000);
		assertEquals(0, number("selectedStep"));
		assertEquals("Best: " + best, GameDriver.get("descLabel"));
		GameDriver.back();
		Thread.sleep(1500);
		assertEquals("back zooms out", 0, number("hitCount"));
		GameDriver.back();
		assertTrue(GameDriver.waitFor(22, 5000));
	}
}
