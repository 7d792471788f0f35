/*
 * Plays the first stage through GameDriver. It checks the loaded stage data, turning and catching
 * items, that losing all energy fails and retries the stage, and two GameLogic rules called
 * directly by reflection. GameScreen fields are read with GameDriver.get, and GameLogic fields
 * with GameDriver.logic.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
	private static int phase() throws Exception {
		return ((Integer) GameDriver.get("phase")).intValue();
	}

	private static boolean messageOpen() throws Exception {
		return !((Boolean) GameDriver.get("isLastPage")).booleanValue();
	}

	/**
	 * angle is a public int on the object GameLogic.player holds.
	 */
	private static int angle() throws Exception {
		Object player = GameDriver.logic("player");
		return ((Integer) player.getClass().getField("angle").get(player)).intValue();
	}

	@Test
	public void aNewGameLoadsTheFirstStage() throws Exception {
		GameDriver.toStage("memory");
		assertEquals(0, ((Number) GameDriver.get("currentLevelIndex")).intValue());
		assertEquals("target A of stage 0", 500, ((Integer) GameDriver.get("checkpointA")).intValue());
		// Index 4 of groups must hold a layer once the stage is in play.
		assertNotNull("the play layer", ((Object[]) GameDriver.get("groups"))[4]);
		assertEquals(100, ((Number) GameDriver.logic("energy")).intValue());
	}

	@Test
	public void turningAndCatching() throws Exception {
		GameDriver.toStage("memory");
		long end = System.currentTimeMillis() + 60000;
		boolean turned = false;
		boolean caught = false;
		// Loops for up to 60 seconds until both a turn and a catch are seen, closing any open
		// message with FIRE first.
		while (!(turned && caught) && System.currentTimeMillis() < end) {
			if (messageOpen()) {
				GameDriver.action(Canvas.FIRE);
				continue;
			}
			if (!turned && ((Number) GameDriver.logic("mode")).intValue() == 0) {
				int before = angle();
				GameDriver.action(Canvas.RIGHT);
				// The step is measured only when no message opened and mode is still 0 after the
				// key.
				if (!messageOpen() && ((Number) GameDriver.logic("mode")).intValue() == 0) {
					// Wraps the difference into 0..360 with 10 fractional bits. From 350 to 35
					// degrees gives -315; % 360 keeps -315, adding 360 gives 45, and the last %
					// leaves 45.
					assertEquals("one 45 degree step", 45 << 10, ((angle() - before) % (360 << 10) + (360 << 10)) % (360 << 10));
					turned = true;
				}
			}
			Object[] held = (Object[]) GameDriver.logic("attachedItems");
			// Any non-null entry counts as a caught item.
			for (int i = 0; i < held.length; i++)
				caught |= held[i] != null;
			Thread.sleep(100);
		}
		assertTrue("turned", turned);
		assertTrue("an item reached a slot and is held there", caught);
	}

	@Test
	public void aFailedStageIsRetried() throws Exception {
		GameDriver.toStage("memory", "Glu-Cheats-Enable: true");
		while (messageOpen())
			GameDriver.action(Canvas.FIRE);
		// With cheats enabled, key 3 during the stage drops energy to 0.
		GameDriver.press(Canvas.KEY_NUM3);
		assertEquals(0, ((Number) GameDriver.logic("energy")).intValue());
		long end = System.currentTimeMillis() + 40000;
		// FIRE is pressed for as long as the stage state lasts, up to 40 seconds.
		while (GameDriver.state() == 43 && System.currentTimeMillis() < end)
			GameDriver.action(Canvas.FIRE);
		assertEquals("out of energy fails the stage", 1, ((Integer) GameDriver.get("endCode")).intValue());
		assertTrue(GameDriver.waitFor(47, 5000));
		GameDriver.select();
		assertTrue("select retries", GameDriver.waitFor(43, 20000));
		assertTrue(phase() < 2);
		assertEquals(0, ((Number) GameDriver.get("currentLevelIndex")).intValue());
		assertEquals(100, ((Number) GameDriver.logic("energy")).intValue());
	}

	/** Spawn and hit rules that the shipped stages do not reach: a hit on the body, a unit sent in from the side. */
	@Test
	public void aJunkHitOnTheBodyAndASideSpawn() throws Exception {
		GameDriver.toStage("memory");
		// Game classes are reached through the MIDlet's class loader, the one that loaded the
		// running game.
		ClassLoader loader = GameDriver.midletObject().getClass().getClassLoader();
		Class<?> logic = loader.loadClass("GameLogic");
		// Holding the MIDlet's monitor keeps any game code that synchronizes on it from running
		// between these calls.
		synchronized (GameDriver.midletObject()) {
			Object shot = loader.loadClass("Walker").newInstance();
			shot.getClass().getField("hitType").setShort(shot, (short) 3);
			shot.getClass().getField("damage").setShort(shot, (short) 30);
			Object hit = loader.loadClass("Collision").newInstance();
			hit.getClass().getField("target").set(hit, GameDriver.logic("player"));
			hit.getClass().getField("source").set(hit, shot);
			// Slot 8 is the body case the assertion below names; energy must fall by exactly the
			// shot's damage of 30.
			hit.getClass().getField("slot").setInt(hit, 8);
			int energy = ((Number) GameDriver.logic("energy")).intValue();
			logic.getMethod("applyTarget", hit.getClass()).invoke(null, hit);
			assertEquals("junk that reaches the body (key 8) costs its damage", energy - 30, ((Number) GameDriver.logic("energy")).intValue());

			Method place = logic.getDeclaredMethod("placeUnit", loader.loadClass("Sprite"), int.class, int.class);
			place.setAccessible(true);
			Object unit = loader.loadClass("Unit").newInstance();
			// After placing with 2 and then with 1 as the last argument, the unit must start left
			// of x 0 and at y 0.
			place.invoke(null, unit, 0, 2);
			place.invoke(null, unit, 0, 1);
			Object motion = unit.getClass().getField("motion").get(unit);
			Object pos = motion.getClass().getField("pos").get(motion);
			assertTrue("a unit flying right starts on the left", pos.getClass().getField("posX").getInt(pos) < 0);
			assertEquals(0, pos.getClass().getField("posY").getInt(pos));
		}
	}
}
