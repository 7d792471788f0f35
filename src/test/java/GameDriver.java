import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Game_SpaceMonkey in MicroEmulator's headless mode with the shipped JAD and drives it as a player would. */
final class GameDriver {
	private static Class<?> screen;

	static void start() throws Exception {
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--device", "org/microemu/device/resizable/device.xml",
						"--resizableDevice", "240", "320", "--propertiesjad", "SpaceMonkey.jad", "Game_SpaceMonkey" });
			}
		});
		host.setDaemon(true);
		host.start();
		long end = System.currentTimeMillis() + 20000;
		while (screen == null && System.currentTimeMillis() < end) {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null)
				screen = midlet.getClass().getClassLoader().loadClass("GameScreen");
			Thread.sleep(50);
		}
	}

	static Object get(String name) throws Exception {
		Field field = screen.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = screen.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	static int state() throws Exception {
		return ((Integer) get("currentState")).intValue();
	}

	static boolean waitFor(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (state() != state) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	static void press(int keyCode) throws Exception {
		Canvas canvas = (Canvas) get("canvas");
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
		Thread.sleep(120);
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
		Thread.sleep(120);
	}

	static int keyFor(int gameAction) throws Exception {
		return ((Canvas) get("canvas")).getKeyCode(gameAction);
	}

	static String text(int id) throws Exception {
		return (String) call("readString", new Class<?>[] { int.class }, id);
	}
}
