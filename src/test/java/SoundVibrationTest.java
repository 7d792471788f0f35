/*
 * Checks that the game's sound and vibration settings gate real output. The sound test reads the
 * game's current player to see whether anything is playing. The vibration test wraps the emulator
 * device in a recording proxy to see whether the game's vibrate calls reach it. Each menu label
 * names the current setting, so choosing "Sound: On" turns sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundVibrationTest {
	@Test
	public void soundPlaysOnlyWhileSoundIsOn() throws Exception {
		GameDriver.start("memory");
		assertTrue(GameDriver.waitFor(6, 20000));
		GameDriver.choose("Sound: On");
		assertTrue(GameDriver.waitFor(9, 5000));
		// Sound was switched on at the prompt (state 6), so a player must exist once the game
		// reaches state 9.
		assertNotNull("logo jingle", GameDriver.get("currentPlayer"));
		assertTrue(GameDriver.waitFor(22, 20000));
		GameDriver.choose("Options");
		GameDriver.choose("Sound: On");
		assertNull("sound off stops it", GameDriver.get("currentPlayer"));
		GameDriver.choose("Sound: Off");
		assertNotNull("the options sample", GameDriver.get("currentPlayer"));

		// A second start with sound off must leave no player once state 9 is reached.
		GameDriver.start("memory");
		assertTrue(GameDriver.waitFor(6, 20000));
		GameDriver.choose("Sound: Off");
		assertTrue(GameDriver.waitFor(9, 5000));
		assertNull(GameDriver.get("currentPlayer"));
	}

	@Test
	public void vibrationReachesTheDeviceOnlyWhileVibrationIsOn() throws Exception {
		GameDriver.toMainMenu("memory");
		final Device device = DeviceFactory.getDevice();
		final List<Integer> vibrations = new ArrayList<Integer>();
		// Proxy can wrap Device only because Device is an interface. Each call is forwarded to the
		// saved original device, and each vibrate duration is recorded first.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] { Device.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("vibrate"))
							vibrations.add((Integer) args[0]);
						return method.invoke(device, args);
					}
				}));
		try {
			// Vibration starts off here, so a 100 ms request must not reach the device.
			GameDriver.call("vibrate", new Class<?>[] { int.class }, 100);
			assertEquals(0, vibrations.size());
			GameDriver.choose("Options");
			GameDriver.choose("Vibration: Off");
			assertEquals("turning vibration on vibrates 800 ms", 800, vibrations.get(0).intValue());
			GameDriver.call("vibrate", new Class<?>[] { int.class }, 100);
			// The 800 ms on-switch vibration plus this 100 ms request make two entries.
			assertEquals(2, vibrations.size());
			GameDriver.choose("Vibration: On");
			GameDriver.call("vibrate", new Class<?>[] { int.class }, 100);
			assertEquals(2, vibrations.size());
		} finally {
			// The real device is put back even when an assertion fails, so later tests do not run
			// through the recorder.
			DeviceFactory.setDevice(device);
		}
	}
}
