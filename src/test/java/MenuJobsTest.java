import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;


import org.junit.Test;

public class MenuJobsTest {
	private static boolean flag(String name) throws Exception {
		return ((Boolean) GameDriver.get(name)).booleanValue();
	}

	private static String[] menu() throws Exception {
		return (String[]) GameDriver.get("menuOptions");
	}

	@Test
	public void optionsAreExclusiveAndSavedAcrossARestart() throws Exception {
		GameDriver.toMainMenu("file");
		GameDriver.choose("Options");
		assertTrue(GameDriver.waitFor(27, 5000));
		// The file store keeps settings between runs, so the test starts from whatever vibration
		// state it finds.
		boolean vibration = flag("vibrationEnabled");
		// Each label shows the current value, and choosing it toggles that value.
		GameDriver.choose(vibration ? "Vibration: On" : "Vibration: Off");
		assertEquals(!vibration, flag("vibrationEnabled"));
		if (vibration) {
			GameDriver.choose("Vibration: Off");
			assertTrue(flag("vibrationEnabled"));
		}
		// Sound and vibration cannot both be on. Turning sound on switches vibration off.
		GameDriver.choose("Sound: Off");
		assertTrue(flag("soundEnabled"));
		assertFalse("sound switches vibration off", flag("vibrationEnabled"));
		// Sound is turned off again so vibration can stay on for the restart check.
		GameDriver.choose("Sound: On");
		GameDriver.choose("Vibration: Off");
		assertTrue(flag("vibrationEnabled"));
		GameDriver.back();
		assertTrue("back leaves the options", GameDriver.waitFor(22, 5000));

		// Restarting on the same file store must read back vibration as on.
		GameDriver.start("file");
		assertTrue(GameDriver.waitFor(6, 20000));
		assertTrue("vibration read back from the settings record", flag("vibrationEnabled"));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(22, 20000));
		GameDriver.choose("Options");
		GameDriver.choose("Vibration: On");
		// Ends with vibration off, which is what the next run finds.
		assertFalse(flag("vibrationEnabled"));
		GameDriver.back();
		assertTrue(GameDriver.waitFor(22, 5000));
	}

	@Test
	public void resetProgressOnlyFromTheMainMenuOptions() throws Exception {
		GameDriver.toMainMenu("memory");
		GameDriver.choose("Play");
		GameDriver.skipIntro();
		assertEquals("a new game starts in the first world", 0, lane());
		GameDriver.back();
		assertTrue(GameDriver.waitFor(32, 5000));
		GameDriver.choose("Options");
		assertTrue(GameDriver.waitFor(27, 5000));
		// Reset Progress is offered only from the main-menu options, not the pause menu.
		assertFalse(Arrays.asList(menu()).contains("Reset Progress"));
		GameDriver.back();
		assertTrue("back returns to the pause menu", GameDriver.waitFor(32, 5000));
		GameDriver.choose("Main Menu");
		assertTrue(GameDriver.waitFor(33, 5000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(22, 20000));

		GameDriver.choose("Options");
		GameDriver.choose("Reset Progress");
		assertTrue(GameDriver.waitFor(45, 5000));
		GameDriver.back();
		// Back on the confirmation returns to the options and keeps the lane.
		assertTrue("back keeps the progress", GameDriver.waitFor(27, 5000));
		assertEquals(0, lane());
		GameDriver.choose("Reset Progress");
		assertTrue(GameDriver.waitFor(45, 5000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(22, 5000));
		// A lane of -1 means no progress at all.
		assertEquals("progress is new again", -1, lane());
		byte[] record = (byte[]) GameDriver.call("loadRecord", new Class<?>[] { int.class, int.class }, 1, 1);
		// Byte 11 of the stored progress record holds the lane, so the reset must reach storage.
		assertEquals("the progress record holds no lane", -1, record[11]);
	}

	private static int lane() throws Exception {
		return ((Byte) GameDriver.get("currentLane")).intValue();
	}

	@Test
	public void helpAndAboutAreShownAndLeft() throws Exception {
		GameDriver.toMainMenu("memory");
		GameDriver.choose("Help");
		assertTrue(GameDriver.waitFor(28, 5000));
		assertEquals(GameDriver.text(0x21FF0124), GameDriver.get("currentText"));
		GameDriver.back();
		assertTrue(GameDriver.waitFor(22, 5000));
		GameDriver.choose("About");
		assertTrue(GameDriver.waitFor(29, 5000));
		String about = (String) GameDriver.get("currentText");
		assertTrue(about, about.contains("1.0.0"));
		// The version placeholder must be filled in before the text is shown.
		assertFalse(about.contains("%s"));
		GameDriver.back();
		assertTrue(GameDriver.waitFor(22, 5000));
		// Leaving About keeps the cursor on About.
		assertEquals("About", menu()[((Integer) GameDriver.get("selection")).intValue()]);
	}

	@Test
	public void settingsPropertiesHideTheirItems() throws Exception {
		GameDriver.toMainMenu("memory", "Glu-No-Vibration: true");
		GameDriver.choose("Options");
		assertTrue(GameDriver.waitFor(27, 5000));
		// With vibration disabled by property, only these two items remain.
		assertEquals(Arrays.asList("Sound: Off", "Reset Progress"), Arrays.asList(menu()));

		GameDriver.start("memory", "Glu-No-Settings: true");
		// With settings disabled, the sound prompt is skipped, sound stays off and Options is
		// gone.
		assertTrue("no sound prompt", GameDriver.waitFor(22, 20000));
		assertFalse(flag("soundEnabled"));
		assertFalse(Arrays.asList(menu()).contains("Options"));
	}
}
