/*
 * Runs the demo build and checks its main menu, its upsell links, and that only the first stage
 * can be played. Once the main menu is reached, MIDletBridge's host object is swapped for a proxy
 * that records each platformRequest URL the game makes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class DemoTest {
	/**
	 * Shared by both tests; toDemoMenu clears it before each run.
	 */
	private static final List<String> requests = new ArrayList<String>();

	/** Records the URLs the game hands to the host instead of logging them. */
	private static void recordPlatformRequests() {
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// A proxy over the MicroEmulator interface wraps the current host. platformRequest is
		// recorded and answered with false without reaching the host; every other call is
		// forwarded unchanged.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							requests.add((String) args[0]);
							return Boolean.FALSE;
						}
						return method.invoke(host, args);
					}
				}));
	}

	private static void toDemoMenu(String... extra) throws Exception {
		GameDriver.startJad("SpaceMonkey-demo.jad", "memory", extra);
		assertTrue(GameDriver.waitFor(6, 20000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(22, 20000));
		// Cleared before the proxy goes in, so only requests made after the menu appears are
		// counted.
		requests.clear();
		recordPlatformRequests();
	}

	@Test
	public void theDemoPlaysOnlyTheFirstStage() throws Exception {
		toDemoMenu("Glu-Cheats-Enable: true");
		List<String> menu = Arrays.asList((String[]) GameDriver.get("mainMenuItems"));
		assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Buy Full Game", "Play Demo", "More Games")));
		assertFalse(menu.contains("Play"));
		GameDriver.choose("Buy Full Game");
		// Gives the menu action time to issue its request before the list is checked.
		Thread.sleep(300);
		assertEquals(Arrays.asList("http://127.0.0.1:8080/spacemonkey/buy"), requests);

		// With cheats enabled, key 1 unlocks every stage, so the map offers a second one.
		GameDriver.press(Canvas.KEY_NUM1);
		GameDriver.choose("Play Demo");
		assertTrue("demo info", GameDriver.waitFor(56, 5000));
		GameDriver.select();
		assertTrue(GameDriver.waitFor(41, 5000));
		GameDriver.select();
		Thread.sleep(1500);
		// Moves to the second stage; choosing it must end the demo instead of starting the stage.
		GameDriver.action(Canvas.RIGHT);
		Thread.sleep(800);
		GameDriver.select();
		assertTrue("a second stage ends the demo", GameDriver.waitFor(55, 5000));
		GameDriver.select();
		Thread.sleep(300);
		// Select on the demo end screen makes a second request after the buy link.
		assertEquals(2, requests.size());
		GameDriver.back();
		assertTrue(GameDriver.waitFor(22, 5000));
	}

	@Test
	public void quittingTheDemoStageEndsTheDemoAndUpsellOpensItsUrl() throws Exception {
		toDemoMenu();
		GameDriver.choose("More Games");
		Thread.sleep(300);
		assertEquals(Arrays.asList("http://127.0.0.1:8080/spacemonkey/more"), requests);
		requests.clear();
		GameDriver.choose("Play Demo");
		assertTrue(GameDriver.waitFor(56, 5000));
		GameDriver.select();
		GameDriver.skipIntro();
		// Back from a stage opens the pause menu, where Main Menu asks for confirmation before
		// leaving.
		GameDriver.back();
		assertTrue(GameDriver.waitFor(32, 5000));
		GameDriver.choose("Main Menu");
		assertTrue(GameDriver.waitFor(33, 5000));
		GameDriver.select();
		assertTrue("quitting ends the demo", GameDriver.waitFor(55, 20000));
	}
}
