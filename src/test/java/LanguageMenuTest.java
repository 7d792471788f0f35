/*
 * Checks localisation. With a multi-locale JAD, the game first shows a language menu whose choice
 * decides the menu strings. With test localisation, every label is replaced by its numeric string
 * id.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LanguageMenuTest {
	@Test
	public void theChosenLocaleSuppliesTheStrings() throws Exception {
		GameDriver.start("memory", "Glu-Locale: multi");
		assertTrue("language menu", GameDriver.waitFor(4, 20000));
		assertArrayEquals(new String[] { "English", "Espanol" }, (String[]) GameDriver.get("languageNames"));
		// Moves to the second entry, Espanol.
		GameDriver.action(Canvas.DOWN);
		GameDriver.select();
		assertTrue(GameDriver.waitFor(6, 20000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(22, 20000));
		String[] menu = (String[]) GameDriver.get("mainMenuItems");
		assertEquals("Jugar", menu[0]);
		// readString with the same id returns exactly the text the menu shows.
		assertEquals(GameDriver.text(0x21FF0132), menu[0]);
	}

	@Test
	public void testLocalisationShowsStringIds() throws Exception {
		GameDriver.toMainMenu("memory", "Glu-Test-Localisation: true");
		assertEquals(String.valueOf(0x21FF0132), ((String[]) GameDriver.get("mainMenuItems"))[0]);
		// The label is the decimal form of the id, and choosing it still opens the screen the item
		// leads to.
		GameDriver.choose(String.valueOf(0x21FF0137));
		assertTrue("the menu still routes by label", GameDriver.waitFor(28, 5000));
	}
}
