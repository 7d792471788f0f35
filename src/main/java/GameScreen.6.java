import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{

	private Image image;

	private static Vec2 tempVector = new Vec2();

	private static Scene scene;

	public static int score;

	private static byte currentMode;

	private static short delayTicks;

	private static NumberDisplay currentScreen;

	private static int bonusTimer;

	private static int ammoTarget;

	private static int cursorX;

	private static int cursorY;

	private static int stars;

	private static int coins;

	private static Actor[] actors;

	private static boolean canPaint;

	private static Vec2 dragVector;

	private static byte difficulty;

	private static byte stage;

	public static int[] assetOffsets;

	private static Entity[][] assets;

	public static Rect fullScreen;

	private static ScriptData[] levelDefs;

	public static byte lastArgA;

	private static GameCanvas canvas;

	public static Game_SpaceMonkey game;

	private static boolean paused;

	public static int screenHeight;

	public static int screenWidth;

	private static boolean inTitleScreen;

	private static int bannerHeight;

	private static int frameCounter;

	private static byte[] scaledSinTable;

	private static int firedKeys;

	private static int pendingInput;

	public static int heldKeys;

	private static int leftKeyCode;

	private static int rightKeyCode;

	private static int backKeyCode;

	private static boolean isSoftkeyReversed;

	private static Command leftCommand;

	private static Command rightCommand;

	private static char[] leftLabel;
	private static char[] rightLabel;
	private static int softLeft;
	private static int softRight;
	private static int selectPriority;
	private static int backPriority;
	private static char[] emptyLabel;

	private static boolean plainKeyLayout;

	private static boolean drawLabels;

	private static byte[] sinTable;
	private static int[] acosTable;
	private static byte[] sqrtTable;

	private static Ramp[] leftRailBars;
	private static Ramp[] rightRailBars;
	private static Ramp[] bottomMenus;
	private static Ramp[] panelRamps;

	private static CharacterSprite menuPanel;

	private static int hudX2;
	private static int hudTimer;

	private static boolean menuVisible;

	private static int panelOffset;

	private static GameScreen upArrow;
	private static GameScreen downArrow;
	private static GameScreen menuUp;
	private static GameScreen menuDown;
	private static GameScreen menuOk;
	private static GameScreen iconStrip;

	private static boolean centerMenuPanel;

	private static boolean suspended;

	private static boolean resumed;

	private static boolean[] panelAvailable;

	private static boolean reopening;

	private static boolean transitionPending;

	public static void handleKeyEvent (int keyCode, boolean pressed)
	{
		heldKeys = 0;
		pendingInput = 0;

		int action = keyToAction(keyCode);

		if (pressed)
			{
				if (isSoftkeyReversed)
					{
						if (keyCode == leftKeyCode || keyCode == -leftKeyCode)
							{
								setPendingInput(10485760);
							}
						else if (keyCode == rightKeyCode || keyCode == -rightKeyCode)
							{
								setPendingInput(16777232);
							}
					}
				else if (keyCode == leftKeyCode || keyCode == -leftKeyCode)
					{
						setPendingInput(16777232);
					}
				else if (keyCode == rightKeyCode || keyCode == -rightKeyCode)
					{
						setPendingInput(10485760);
					}

				boolean leftHandled = (keyCode == leftKeyCode) || (keyCode == -leftKeyCode);
				boolean rightHandled = (keyCode == rightKeyCode) || (keyCode == -rightKeyCode);
				boolean handled = leftHandled;
				int dir = 1;
				if ((!leftHandled) && (handled = rightHandled))
					{
						dir = -1;
					}
				if ((isSoftkeyReversed))
					{
						dir = -dir;
					}
				if (handled)
					{
						Command cmd = leftCommand;
						char[] labelSlot = leftLabel;
						if (dir == -1)
							{
								cmd = rightCommand;
								labelSlot = rightLabel;
							}
						if (labelSlot != emptyLabel)
							{
								handleCommand(cmd);
							}
						return;
					}

				if (keyCode == backKeyCode)
					{
						setPendingInput(10485760);
						return;
					}

				if ((action != 4194304) && (action != 2097152))
					{
						heldKeys |= action;
					}
				setPendingInput(action);
			}
		else
			{
				releaseKey(action);
				heldKeys = 0;
				pendingInput = 0;
			}
	}

	private static int keyToAction(int keyCode)
	{
		if (plainKeyLayout)
		{
			switch (keyCode)
			{
			case 35:
				return 1024;
			case 42:
				return 512;
			case Canvas.KEY_NUM0:
				return 1048576;
			case Canvas.KEY_NUM1:
				return 524288;
			case Canvas.KEY_NUM2:
				return 262144;
			case Canvas.KEY_NUM3:
				return 131072;
			case Canvas.KEY_NUM4:
				return 65536;
			case Canvas.KEY_NUM5:
				return 32768;
			case Canvas.KEY_NUM6:
				return 16384;
			case Canvas.KEY_NUM7:
				return 8192;
			case Canvas.KEY_NUM8:
				return 4096;
			case Canvas.KEY_NUM9:
				return 2048;
			}
		}
		else
		{
			// digit keys also carry the matching direction bits
			switch (keyCode)
			{
			case 35:
				return 1024;
			case 42:
				return 512;
			case Canvas.KEY_NUM0:
				return 1048576;
			case Canvas.KEY_NUM1:
				return 524288;
			case Canvas.KEY_NUM2:
				return 262400;
			case Canvas.KEY_NUM3:
				return 131072;
			case Canvas.KEY_NUM4:
				return 65600;
			case Canvas.KEY_NUM5:
				return 16810000;
			case Canvas.KEY_NUM6:
				return 16416;
			case Canvas.KEY_NUM7:
				return 8192;
			case Canvas.KEY_NUM8:
				return 4224;
			case Canvas.KEY_NUM9:
				return 2048;
			}
		}

		int gameAction = 0;
		try
		{
			gameAction = ((Canvas) canvas).getGameAction(keyCode);
		}
		catch (Exception ignored)
		{
		}

		switch (gameAction)
		{
		case Canvas.UP:
			return 256;
		case Canvas.LEFT:
			return 64;
		case Canvas.RIGHT:
			return 32;
		case Canvas.DOWN:
			return 128;
		case Canvas.FIRE:
			return 16777232;
		case Canvas.GAME_A:
			return 8;
		case Canvas.GAME_B:
			return 4;
		case Canvas.GAME_C:
			return 2;
		case Canvas.GAME_D:
			return 1;
		default:
			return 0;
		}
	}

	public static boolean isActionHeld (int spec)
	{
		return (heldKeys & spec) == spec;
	}

	public static boolean isActionFired (int spec)
	{
		return (firedKeys & spec) == spec;
	}

	private static void setPendingInput(int value)
	{
		synchronized (game)
		{
			pendingInput = value;
		}
	}

	public static void releaseKey (int spec)
	{
		heldKeys &= ~spec;
	}

	public static void handleCommand (Command command)
	{
		if (command != null)
		{
			int priority = command.getPriority();
			if (priority == selectPriority)
			{
				setPendingInput(20971520);
			}
			else if (priority == backPriority)
			{
				setPendingInput(10485760);
			}
		}
	}

	private static void configureSoftKeys (int flags)
	{
		switch (flags & 0x3)
		{
		case 1:
			softLeft = 0;
			break;
		case 2:
			softLeft = 1;
			break;
		default:
			softLeft = -1;
		}

		switch (flags & 0xC)
		{
		case 4:
			softRight = 2;
			break;
		case 8:
			softRight = 3;
			break;
		default:
			softRight = -1;
		}

		leftLabel = emptyLabel;
		rightLabel = emptyLabel;
	}

	public static final int approach (int current, int step, int target)
	{
		if (current < target)
		{
			if (current + step > target)
				return target;
			return current + step;
		}

		if (current > target)
		{
			if (current - step < target)
				return target;
			return current - step;
		}

		return current;
	}

	public static final byte sign (int value)
	{
		if (value == 0)
			return 0;
		return (byte) (value < 0 ? -1 : 1);
	}

	public static final short readShortValue (DataInputStream stream) throws IOException
	{
		return stream.readShort();
	}

	public static final int readIntValue (DataInputStream stream) throws IOException
	{
		return stream.readInt();
	}

	public static final short readUnsignedByteValue (DataInputStream stream)
	{
		try
		{
			return (short) stream.readUnsignedByte();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return 0;
		}
	}

	// sine of an angle in degrees, scaled by 1024
	private static int sinFixed (int angle)
	{
		int sign = 0;
		boolean negative = false;
		boolean mirrored = false;

		if (angle < 0)
		{
			negative = true;
			angle = -angle;
		}

		while (angle >= 360)
		{
			angle -= 360;
		}

		if (angle > 180)
		{
			mirrored = true;
			angle = 360 - angle;
		}

		if (angle > 90 && angle <= 180)
		{
			angle = 180 - angle;
		}

		int index = (angle * 90) / 90;
		if (index < 90)
		{
			if (sinTable == null)
			{
				sinTable = new byte[] { 0,
					4,
					8,
					13,
					17,
					22,
					26,
					31,
					35,
					40,
					44,
					48,
					53,
					57,
					61,
					66,
					70,
					74,
					79,
					83,
					87,
					91,
					95,
					100,
					104,
					108,
					112,
					116,
					120,
					124,
					-128,
					-125,
					-121,
					-117,
					-113,
					-110,
					-106,
					-102,
					-99,
					-95,
					-92,
					-89,
					-85,
					-82,
					-79,
					-75,
					-72,
					-69,
					-66,
					-63,
					-60,
					-58,
					-55,
					-52,
					-49,
					-47,
					-44,
					-42,
					-39,
					-37,
					-35,
					-33,
					-30,
					-28,
					-26,
					-24,
					-23,
					-21,
					-19,
					-18,
					-16,
					-14,
					-13,
					-12,
					-10,
					-9,
					-8,
					-7,
					-6,
					-5,
					-4,
					-4,
					-3,
					-2,
					-2,
					-1,
					-1,
					-1,
					-1,
					-1,
					-1
				};
			}
			sign = unsignedByte(sinTable[index]);
		}
		else
		{
			sign = 256;
		}

		if (mirrored)
		{
			sign = -sign;
		}

		if (negative)
		{
			sign = -sign;
		}

		return sign << 2;
	}

	public static final int sinFromFixed (int angleFixed)
	{
		return sinFixed(angleFixed >> 10);
	}

	public static final int cosFromFixed (int angleFixed)
	{
		return sinFixed((angleFixed + 90 * 1024) >> 10);
	}

	public static final void copyVector (Vec2 dst, Vec2 src)
	{
		dst.posX = src.posX;
		dst.posY = src.posY;
	}

	public static final void addVectors (Vec2 dst, Vec2 a, Vec2 b)
	{
		dst.posX = a.posX + b.posX;
		dst.posY = a.posY + b.posY;
	}

	public static final void subtractVectors (Vec2 dst, Vec2 a, Vec2 b)
	{
		dst.posX = a.posX - b.posX;
		dst.posY = a.posY - b.posY;
	}

	public static final Vec2 scaleVector (Vec2 dst, Vec2 src, int fixed)
	{
		dst.posX = (src.posX * fixed) >> 10;
		dst.posY = (src.posY * fixed) >> 10;
		return dst;
	}

	public static final void multiplyVectors (Vec2 dst, Vec2 a, Vec2 b)
	{
		dst.posX = (int) (((long) a.posX * (long) b.posX) >> 10);
		dst.posY = (int) (((long) a.posY * (long) b.posY) >> 10);
	}

	public static final void normalizeVector(Vec2 dst, Vec2 src)
	{
		int len = vectorLength(src);
		if (len != 0)
		{
			dst.posX = (src.posX << 10) / len;
			dst.posY = (src.posY << 10) / len;
		}
		else
		{
			dst.posY = 0;
			dst.posX = 0;
		}
	}

	public static final void rotateVector (Vec2 dst, Vec2 src, int angle)
	{
		if (angle != 0)
		{
			int sinA = sinFixed(angle);
			int cosA = sinFixed(angle + 90);
			int x = src.posX;
			int y = src.posY;
			dst.posX = ((x * cosA) >> 10) - ((y * sinA) >> 10);
			dst.posY = ((x * sinA) >> 10) + ((y * cosA) >> 10);
		}
		else
		{
			dst.posX = src.posX;
			dst.posY = src.posY;
		}
	}

	public static final void setVectorFromAngle (Vec2 dst, int angle)
	{
		dst.posX = sinFixed(angle + 90);
		dst.posY = sinFixed(angle);
	}

	// angle of the vector in degrees, looked up from the normalized x component
	public static final int vectorAngle (Vec2 vec)
	{
		Vec2 normalized = new Vec2();
		normalizeVector(normalized, vec);

		int clamped = normalized.posX;
		if (clamped < -1024)
		{
			clamped = -1024;
		}
		else if (clamped > 1024)
		{
			clamped = 1024;
		}

		boolean negative = false;
		if (clamped < 0)
		{
			negative = true;
			clamped = -clamped;
		}

		if (acosTable == null)
		{
			acosTable = new int[] { 0,
				1,
				2,
				3,
				4,
				5,
				6,
				8,
				9,
				10,
				11,
				12,
				13,
				15,
				16,
				17,
				18,
				19,
				21,
				22,
				23,
				24,
				26,
				27,
				28,
				30,
				31,
				32,
				34,
				35,
				36,
				38,
				39,
				41,
				42,
				44,
				46,
				47,
				49,
				51,
				53,
				55,
				57,
				59,
				61,
				64,
				66,
				70,
				73,
				78,
				90
			};
		}

		int index = (clamped * (acosTable.length - 1)) >> 10;
		int angle = acosTable[index];

		if (negative)
		{
			angle = -angle;
		}

		angle = 90 - angle;
		if (vec.posY < 0 && angle != 0)
		{
			angle = 360 - angle;
		}

		return angle;
	}

	// integer square root of the squared length, from a lookup table refined by
	// Newton steps; the result is shifted left by 5
	public static final int vectorLength (Vec2 vec)
	{
		int magnitudeSq = vec.lengthSquared();
		if (magnitudeSq < 0)
		{
			return 65535 << 5;
		}

		int value;
		boolean useHigh = false;
		boolean singleStep = false;

		if (sqrtTable == null)
		{
			sqrtTable = new byte[] { 0,
				16,
				22,
				27,
				32,
				35,
				39,
				42,
				45,
				48,
				50,
				53,
				55,
				57,
				59,
				61,
				64,
				65,
				67,
				69,
				71,
				73,
				75,
				76,
				78,
				80,
				81,
				83,
				84,
				86,
				87,
				89,
				90,
				91,
				93,
				94,
				96,
				97,
				98,
				99,
				101,
				102,
				103,
				104,
				106,
				107,
				108,
				109,
				110,
				112,
				113,
				114,
				115,
				116,
				117,
				118,
				119,
				120,
				121,
				122,
				123,
				124,
				125,
				126,
				-128,
				-128,
				-127,
				-126,
				-125,
				-124,
				-123,
				-122,
				-121,
				-120,
				-119,
				-118,
				-117,
				-116,
				-115,
				-114,
				-113,
				-112,
				-112,
				-111,
				-110,
				-109,
				-108,
				-107,
				-106,
				-106,
				-105,
				-104,
				-103,
				-102,
				-101,
				-101,
				-100,
				-99,
				-98,
				-97,
				-96,
				-96,
				-95,
				-94,
				-93,
				-93,
				-92,
				-91,
				-90,
				-89,
				-89,
				-88,
				-87,
				-86,
				-86,
				-85,
				-84,
				-83,
				-83,
				-82,
				-81,
				-80,
				-80,
				-79,
				-78,
				-78,
				-77,
				-76,
				-75,
				-75,
				-74,
				-73,
				-73,
				-72,
				-71,
				-71,
				-70,
				-69,
				-69,
				-68,
				-67,
				-67,
				-66,
				-65,
				-64,
				-64,
				-63,
				-63,
				-62,
				-61,
				-61,
				-60,
				-59,
				-59,
				-58,
				-57,
				-57,
				-56,
				-55,
				-55,
				-54,
				-53,
				-53,
				-52,
				-52,
				-51,
				-50,
				-50,
				-49,
				-48,
				-48,
				-47,
				-47,
				-46,
				-45,
				-45,
				-44,
				-44,
				-43,
				-42,
				-42,
				-41,
				-41,
				-40,
				-39,
				-39,
				-38,
				-38,
				-37,
				-37,
				-36,
				-35,
				-35,
				-34,
				-34,
				-33,
				-32,
				-32,
				-31,
				-31,
				-30,
				-30,
				-29,
				-29,
				-28,
				-27,
				-27,
				-26,
				-26,
				-25,
				-25,
				-24,
				-24,
				-23,
				-22,
				-22,
				-21,
				-21,
				-20,
				-20,
				-19,
				-19,
				-18,
				-18,
				-17,
				-16,
				-16,
				-15,
				-15,
				-14,
				-14,
				-13,
				-13,
				-12,
				-12,
				-11,
				-11,
				-10,
				-10,
				-9,
				-9,
				-8,
				-8,
				-7,
				-7,
				-6,
				-6,
				-5,
				-5,
				-4,
				-4,
				-3,
				-3,
				-2,
				-2,
				-1
			};
		}

		if (magnitudeSq < (1 << 16))
		{
			if (magnitudeSq < (1 << 8))
			{
				value = unsignedByte(sqrtTable[magnitudeSq]) >> 4;
				return value << 5;
			}

			if (magnitudeSq < (1 << 12))
			{
				if (magnitudeSq < (1 << 10))
				{
					value = (unsignedByte(sqrtTable[magnitudeSq >> 2]) >> 3) + 1;
				}
				else
				{
					value = (unsignedByte(sqrtTable[magnitudeSq >> 4]) >> 2) + 1;
				}
			}
			else if (magnitudeSq < (1 << 14))
			{
				value = (unsignedByte(sqrtTable[magnitudeSq >> 6]) >> 1) + 1;
			}
			else
			{
				value = unsignedByte(sqrtTable[magnitudeSq >> 8]) + 1;
			}
			useHigh = true;
		}
		else if (magnitudeSq < (1 << 24))
		{
			if (magnitudeSq < (1 << 20))
			{
				if (magnitudeSq < (1 << 18))
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 10]) << 1;
				}
				else
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 12]) << 2;
				}
			}
			else
			{
				if (magnitudeSq < (1 << 22))
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 14]) << 3;
				}
				else
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 16]) << 4;
				}
			}
			singleStep = true;
		}
		else
		{
			if (magnitudeSq < (1 << 28))
			{
				if (magnitudeSq < (1 << 26))
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 18]) << 5;
				}
				else
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 20]) << 6;
				}
			}
			else
			{
				if (magnitudeSq < (1 << 30))
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 22]) << 7;
				}
				else
				{
					value = unsignedByte(sqrtTable[magnitudeSq >> 24]) << 8;
				}
			}
		}

		if (!useHigh)
		{
			if (singleStep)
			{
				value = (value + 1 + magnitudeSq / value) >> 1;
			}
			else
			{
				int firstStep = (value + 1 + magnitudeSq / value) >> 1;
				value = (firstStep + 1 + magnitudeSq / firstStep) >> 1;
			}
		}

		if (value * value > magnitudeSq)
		{
			value--;
		}

		return value << 5;
	}

	public static final int dotProduct (Vec2 a, Vec2 b)
	{
		return (int) ((((long) a.posX * b.posX) >> 10) + (((long) a.posY * b.posY) >> 10));
	}

	private static int unsignedByte (byte value)
	{
		return value < 0 ? value + 256 : value;
	}

	private static void resetFlags()
	{
		suspended = false;
		resumed = false;

		transitionPending = false;
		reopening = false;
		drawLabels = false;
		plainKeyLayout = false;
		inTitleScreen = false;
	}

	private static void initSceneObjects()
	{
		leftRailBars = new Ramp[4];
		rightRailBars = new Ramp[4];
		for (int i = 0; i < 4; i++)
		{
			leftRailBars[i] = new Ramp();
			rightRailBars[i] = new Ramp();
		}

		panelRamps = new Ramp[4];
		for (int i = 0; i < 4; i++)
		{
			panelRamps[i] = new Ramp();
		}

		bottomMenus = new Ramp[4];
		for (int i = 0; i < 4; i++)
		{
			bottomMenus[i] = new Ramp();
		}

		menuPanel = new CharacterSprite();
		loadChunk(2, 0);
		loadChunk(0, 0);
		menuPanel.setCharIndex(0);
		menuPanel.setCharacter(0, true);
		menuVisible = false;
		menuPanel.resetBounds();
		panelOffset = CharacterSprite.bounds[3] - CharacterSprite.bounds[1];

		upArrow = new GameScreen(loadResource(33555216));
		downArrow = new GameScreen(loadResource(33555210));
		menuUp = new GameScreen(loadResource(33555197));
		menuDown = new GameScreen(loadResource(33555217));
		menuOk = new GameScreen(loadResource(33555200));
		iconStrip = new GameScreen(loadResource(33555208));
	}

	private static void updateScroll(int delta)
	{
		hudTimer += delta;

		leftRailBars[0].advance(delta);
		rightRailBars[0].advance(delta);
		panelRamps[0].advance(delta);

		menuPanel.updateFrame(delta);
		menuPanel.setOffset(menuPanel.offsetX, panelRamps[0].getValue());

		bottomMenus[0].advance(delta);
		hudX2 = bottomMenus[0].getValue() + 5;
	}

	private static void drawSoftKeys(Graphics graphics)
	{
		if (menuVisible)
		{
			menuPanel.render(graphics);
		}

		int leftIndex = isSoftkeyReversed ? softRight : softLeft;
		int rightIndex = isSoftkeyReversed ? softLeft : softRight;
		int iconSize = iconStrip.getWidth2();
		int iconRegionHeight = iconStrip.getHeight2() / 4;

		if (leftIndex != -1)
		{
			iconStrip.drawRegion(graphics, leftIndex * iconRegionHeight, iconSize, iconRegionHeight, 0, leftRailBars[0].getValue());
		}

		if (rightIndex != -1)
		{
			iconStrip.drawRegion(graphics, rightIndex * iconRegionHeight, iconSize, iconRegionHeight, screenWidth - iconSize, rightRailBars[0].getValue());
		}
	}

	private static void layoutPanels()
	{
		int barHeight = bannerHeight;
		int startY = screenHeight;
		int half = barHeight / 2;
		int inset = barHeight / 4;
		int baseY = screenHeight - (barHeight + inset);

		leftRailBars[0].setup(startY, baseY - half, 100, 0);
		leftRailBars[0].next = leftRailBars[1];
		leftRailBars[1].setup(baseY - half, baseY, 80, 0);
		leftRailBars[1].next = null;

		rightRailBars[0].setup(startY, startY, 1, 200);
		rightRailBars[0].next = rightRailBars[1];
		rightRailBars[1].setup(startY, baseY - (half + inset), 100, 0);
		rightRailBars[1].next = rightRailBars[2];
		rightRailBars[2].setup(baseY - (half + inset), baseY, 80, 0);
		rightRailBars[2].next = null;
	}

	private static void openMenu()
	{
		if (!panelAvailable[menuPanel.charIndex])
		{
			return;
		}

		menuVisible = true;
		menuPanel.resetBounds();
		int startY = -CharacterSprite.bounds[1];

		int endY;
		if (centerMenuPanel)
		{
			endY = startY + ((screenHeight - CharacterSprite.bounds[3]) >> 1);
			centerMenuPanel = false;
		}
		else
		{
			endY = startY + 10;
		}

		int targetX = screenWidth / 2;
		Ramp.setupChain(panelRamps, -CharacterSprite.bounds[3], endY, 300, 500);
		menuPanel.setOffset(targetX, -CharacterSprite.bounds[3]);
	}

	private static void closeMenu()
	{
		menuVisible = false;
		if (!panelAvailable[menuPanel.charIndex])
		{
			return;
		}

		menuPanel.resetBounds();
		int startY = -CharacterSprite.bounds[1] + 10;
		int endX = (screenWidth - (CharacterSprite.bounds[2] - CharacterSprite.bounds[1])) / 2;

		Ramp.setupChainTwo(panelRamps, startY, -CharacterSprite.bounds[3], 300, 0);
		menuPanel.setOffset(endX, startY);
	}

	private static void animateIn(int delay)
	{
		Ramp.setupChain(bottomMenus, screenWidth, 0, delay, 500);
		hudX2 = bottomMenus[0].getValue() + 5;
	}

	private static void computeLayout(Rect rect)
	{
		int bottom = bannerHeight + (bannerHeight / 4);
		int hudTop = 0;
		if (menuVisible)
		{
			hudTop = 10 + panelOffset;
		}
		rect.x = 4;
		rect.y = hudTop;
		rect.w = screenWidth - 8;
		rect.h = screenHeight - (hudTop + bottom);
	}

	// sine of an angle in degrees multiplied by scale, optionally as absolute value
	private static int sinScaled (int angle, int scale, boolean absoluteResult)
	{
		boolean negative = false;
		boolean flipSign = false;

		if (angle < 0)
		{
			angle = -angle;
			negative = true;
		}

		while (angle >= 360)
		{
			angle -= 360;
		}

		if (angle > 180)
		{
			flipSign = true;
			angle = 360 - angle;
		}

		if (angle > 90 && angle <= 180)
		{
			angle = 180 - angle;
		}

		int index = (angle * 90) / 90;
		int sign;
		if (index < 90)
		{
			if (scaledSinTable == null)
			{
				scaledSinTable = new byte[] { 0,
					4,
					8,
					13,
					17,
					22,
					26,
					31,
					35,
					40,
					44,
					48,
					53,
					57,
					61,
					66,
					70,
					74,
					79,
					83,
					87,
					91,
					95,
					100,
					104,
					108,
					112,
					116,
					120,
					124,
					-128,
					-125,
					-121,
					-117,
					-113,
					-110,
					-106,
					-102,
					-99,
					-95,
					-92,
					-89,
					-85,
					-82,
					-79,
					-75,
					-72,
					-69,
					-66,
					-63,
					-60,
					-58,
					-55,
					-52,
					-49,
					-47,
					-44,
					-42,
					-39,
					-37,
					-35,
					-33,
					-30,
					-28,
					-26,
					-24,
					-23,
					-21,
					-19,
					-18,
					-16,
					-14,
					-13,
					-12,
					-10,
					-9,
					-8,
					-7,
					-6,
					-5,
					-4,
					-4,
					-3,
					-2,
					-2,
					-1,
					-1,
					-1,
					-1,
					-1,
					-1
				};
			}

			sign = scaledSinTable[index];
			if (sign < 0)
			{
				sign += 256;
			}
		}
		else
		{
			sign = 256;
		}

		if (flipSign)
		{
			sign = -sign;
		}

		if (negative)
		{
			sign = -sign;
		}

		sign = (sign << 2) * scale >> 10;

		if (absoluteResult && sign < 0)
		{
			return -sign;
		}

		return sign;
	}

	// swaps the bytes of second with the block of first starting at offset 41
	private static void swapSegment (byte[] first, byte[] second)
	{
		for (int i = 0; i < second.length; i++)
		{
			byte temp = first[i + 41];
			first[i + 41] = second[i];
			second[i] = temp;
		}
	}
}
