/*
 * Plays one stage of each kind from the shipped data and asserts how it ends, with end code 4 for
 * a win, 5 when energy is gone and 6 at the first miss. Each test reaches its stage through
 * playStage, which starts with the cheat header and walks the map and stage selector by key
 * presses. The tests then drive play through FIRE and held-key helpers while reading the game's
 * fields through GameDriver. endCode pumps FIRE until the stage reports a result, and spinUntil
 * holds Left until a condition on the boss or hero holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Every stage kind and special enemy of the shipped data plays to the end its own rule sets. */
public class StageKindsTest {
	/**
	 * The value goes through Number, so a field of any numeric width can be read, and it is
	 * truncated to int.
	 */
	private static int number(String field) throws Exception {
		return ((Number) GameDriver.get(field)).intValue();
	}

	private static int energy() throws Exception {
		return ((Number) GameDriver.logic("energy")).intValue();
	}

	/**
	 * A message counts as open until its last page is shown.
	 */
	private static boolean messageOpen() throws Exception {
		return !((Boolean) GameDriver.get("isLastPage")).booleanValue();
	}

	/**
	 * Each FIRE turns one page. The loop has no bound, so a message that never reaches its last
	 * page keeps the test here.
	 */
	private static void closeMessages() throws Exception {
		while (messageOpen())
			GameDriver.action(Canvas.FIRE);
	}

	/** The key that leads from each world to the next on the map (the worlds lie on a ring). */
	private static final int[] NEXT_WORLD = { Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT, Canvas.UP };

	/**
	 * This takes at most 10 steps, with an 800 ms pause after each so the selection has settled
	 * before it is read again. For worlds the key depends on the current world, so going from
	 * world 0 to world 2 presses RIGHT and then DOWN. Other fields step RIGHT while below the
	 * target and LEFT while above it.
	 */
	private static void move(String field, int target) throws Exception {
		for (int i = 0; i < 10 && number(field) != target; i++) {
			if (field.equals("selectedLane"))
				GameDriver.action(NEXT_WORLD[number(field)]);
			else
				GameDriver.action(number(field) < target ? Canvas.RIGHT : Canvas.LEFT);
			Thread.sleep(800);
		}
		// The field's name is the failure message when 10 steps did not reach the target.
		assertEquals(field, target, number(field));
	}

	/** With every world unlocked by the cheat, starts stage `index` of world `world` from the map. */
	private static void playStage(int world, int index, int stage) throws Exception {
		GameDriver.toMainMenu("memory", "Glu-Cheats-Enable: true");
		GameDriver.press(Canvas.KEY_NUM1);
		GameDriver.choose("Play");
		assertTrue("the map", GameDriver.waitFor(41, 5000));
		move("selectedLane", world);
		GameDriver.select();
		Thread.sleep(1500);
		// A hitCount of 1 is how the test recognises that the stage selector is open.
		assertEquals("the stage selector", 1, number("hitCount"));
		move("selectedStep", index);
		GameDriver.select();
		assertTrue("in game", GameDriver.waitFor(43, 30000));
		// The stage is the overall level index and the index is the position within the world, so
		// world 1 at index 1 is stage 5.
		assertEquals(stage, number("currentLevelIndex"));
		// The test waits for phase 2, then gives 500 ms more before play starts.
		while (number("phase") < 2)
			Thread.sleep(50);
		Thread.sleep(500);
	}

	/** Presses FIRE (closing messages and paging the results) until the stage's end code is set. */
	private static int endCode() throws Exception {
		// The loop has a 60 s deadline and also stops once the state leaves 43, so a stage that
		// has already left play does not keep the loop going. Whatever the end code is then is
		// returned, which is 0 on a timeout.
		long end = System.currentTimeMillis() + 60000;
		while (number("endCode") == 0 && GameDriver.state() == 43 && System.currentTimeMillis() < end) {
			if (number("phase") == 3 || messageOpen())
				GameDriver.action(Canvas.FIRE);
			else
				Thread.sleep(100);
		}
		return number("endCode");
	}

	/** Holds Left (the monkey spins and bats whatever touches it) for most of the time until done or timeout. */
	private static boolean spinUntil(Callable<Boolean> done, long millis) throws Exception {
		// Key events go straight to the canvas's keyPressed and keyReleased with the device key
		// code for LEFT, so the key can be held down between the two calls.
		Canvas canvas = (Canvas) GameDriver.get("canvas");
		int left = canvas.getKeyCode(Canvas.LEFT);
		long end = System.currentTimeMillis() + millis;
		// Each round holds Left for up to 2.5 s (25 × 100 ms), cut short once done, then releases
		// it for 150 ms. An open message takes a FIRE instead of a hold.
		while (!done.call().booleanValue() && System.currentTimeMillis() < end) {
			if (messageOpen()) {
				GameDriver.action(Canvas.FIRE);
				continue;
			}
			canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, left);
			for (int t = 0; t < 25 && !done.call().booleanValue(); t++)
				Thread.sleep(100);
			canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, left);
			Thread.sleep(150);
		}
		// The condition is checked once more, so the result is right even after a timeout.
		return done.call().booleanValue();
	}

	@Test
	public void kindOneEndsWhenTheScoreReachesTargetA() throws Exception {
		playStage(0, 2, 2);
		assertEquals(1, number("stageKind"));
		assertTrue("random waves", ((Boolean) GameDriver.logic("looping")).booleanValue());
		closeMessages();
		// After KEY_NUM9 the score must already be at least checkpointA, which is kind 1's win
		// condition.
		GameDriver.press(Canvas.KEY_NUM9);
		assertTrue(((Number) GameDriver.logic("score")).intValue() >= number("checkpointA"));
		assertEquals("target reached: won", 4, endCode());
		assertTrue("back to the map", GameDriver.waitFor(41, 20000));
	}

	@Test
	public void theTutorialEndsWhenTheAlienGivesUp() throws Exception {
		playStage(0, 3, 3);
		assertEquals(2, number("stageKind"));
		assertEquals("no score panel", Boolean.FALSE, GameDriver.get("canPaint"));
		// The tutorial's boss unit is expected to be of the class named Menu.
		assertEquals("Menu", GameDriver.logic("bossUnit").getClass().getName());
		assertTrue("the alien is hit and leaves", spinUntil(() -> (Boolean) GameDriver.logic("bossDefeated"), 120000));
		assertTrue("its message", messageOpen());
		assertEquals("the alien finished: won", 4, endCode());
	}

	@Test
	public void survivalEndsWhenEnergyRunsOut() throws Exception {
		playStage(1, 1, 5);
		assertEquals(3, number("stageKind"));
		// The opening message is the string resource with its %d filled in with 2.
		assertEquals(GameDriver.text(0x21FF0119).replace("%d", "2"), GameDriver.get("currentMessage"));
		closeMessages();
		GameDriver.press(Canvas.KEY_NUM9);
		// The score is taken before KEY_NUM3 drains the energy to 0.
		int score = ((Number) GameDriver.logic("score")).intValue();
		GameDriver.press(Canvas.KEY_NUM3);
		assertEquals(0, energy());
		assertEquals("energy gone", 5, endCode());
		// Slot 5 of itemCounts, matching stage 5, must hold the score read before the energy was
		// drained.
		assertEquals("only the best score is kept", score, ((int[]) GameDriver.get("itemCounts"))[5]);
		// Bit 5 of clearedStages stays clear, because a stage lost to lack of energy is not marked
		// cleared.
		assertEquals(0L, ((Long) GameDriver.get("clearedStages")).longValue() & (1L << 5));
		assertTrue("back to the map", GameDriver.waitFor(41, 20000));
	}

	@Test
	public void noMissEndsAtTheFirstMiss() throws Exception {
		playStage(1, 2, 6);
		assertEquals(4, number("stageKind"));
		assertEquals(GameDriver.text(0x21FF011A).replace("%d", "2"), GameDriver.get("currentMessage"));
		// No messages are closed first, since endCode pages through them with FIRE.
		assertEquals("first miss", 6, endCode());
		assertTrue(((Number) GameDriver.logic("missCount")).intValue() > 0);
		assertTrue("back to the map", GameDriver.waitFor(41, 20000));
	}

	@Test
	public void theBossIsDefeated() throws Exception {
		playStage(1, 0, 4);
		assertEquals(0, number("stageKind"));
		closeMessages();
		final Object boss = GameDriver.logic("bossUnit");
		assertEquals("BossSprite", boss.getClass().getName());
		assertTrue("hit while spinning until it flies off",
				spinUntil(() -> ((Byte) boss.getClass().getField("state").get(boss)).intValue() != 0, 120000));
		assertEquals("the items caught on the way reach target A: won", 4, endCode());
	}

	@Test
	public void theRocketStageEndsAtItsTarget() throws Exception {
		playStage(2, 0, 7);
		closeMessages();
		Object level = GameDriver.logic("bossUnit");
		assertEquals("Level", level.getClass().getName());
		// The hero's vertical position is reached through the public fields hero, motion, pos and
		// posY.
		final Object hero = level.getClass().getField("hero").get(level);
		Object motion = hero.getClass().getField("motion").get(hero);
		Object pos = motion.getClass().getField("pos").get(motion);
		long end = System.currentTimeMillis() + 20000;
		// The test waits up to 20 s for posY to reach 0 before the hero is spun.
		while (((Integer) pos.getClass().getField("posY").get(pos)).intValue() != 0 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals("the hero has risen to the middle", 0, ((Integer) pos.getClass().getField("posY").get(pos)).intValue());
		assertTrue("catching reaches target A and the hero flies off",
				spinUntil(() -> ((Byte) hero.getClass().getField("state").get(hero)).intValue() != 0, 180000));
		assertTrue(((Number) GameDriver.logic("score")).intValue() >= number("checkpointA"));
		assertEquals("target reached: won", 4, endCode());
	}

	@Test
	public void theLastStageLeadsToTheEnding() throws Exception {
		playStage(4, 0, 13);
		// The test makes at most 20 presses while phase 2 lasts. FIRE goes to open messages and
		// KEY_POUND goes otherwise.
		for (int i = 0; i < 20 && number("phase") == 2; i++) {
			if (messageOpen())
				GameDriver.action(Canvas.FIRE);
			else
				GameDriver.press(Canvas.KEY_POUND);
		}
		assertEquals(4, endCode());
		assertTrue("the ending story", GameDriver.waitFor(42, 20000));
		long end = System.currentTimeMillis() + 60000;
		// FIRE pages through the ending story for up to 60 s while the state stays 42.
		while (GameDriver.state() == 42 && System.currentTimeMillis() < end)
			GameDriver.action(Canvas.FIRE);
		assertTrue("then the main menu", GameDriver.waitFor(22, 20000));
	}
}
