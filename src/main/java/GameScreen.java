import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
	private Image image;
	private int layerMask;
	private static Vec2 cameraPosition = new Vec2();
	private static Vec2 bgPos = new Vec2();
	private static Rect currentScene;
	private static Pose keyCombo;
	private static int frameTick;
	public static int keyComboStep;
	public static int keyComboResult;
	private static Body[] keyArrows;
	private static boolean isReady;
	private static Rect flashRect;
	private static int flashColor;
	public static byte currentMode;
	private static short delayTimer;
	private static short delayTicks;
	private static short maxTime;
	private static int cameraX2;
	private static int cameraY;
	private static NumberDisplay hud;
	private static int levelIndex;
	private static int offsetY;
	private static NumberDisplay currentScreen;
	private static int bonusTimer;
	private static NumberDisplay backgroundPanel;
	private static int frameCount;
	private static int frameStep;
	private static int ammoTarget;
	private static int cursorX;
	private static int cursorY;
	private static GameScreen[] hudImages;
	private static int activeActorMask;
	private static Camera[] animals;
	private static int activeEnemyMask;
	public static Tile[] sprites;
	private static Ramp[] leftBarSegments;
	private static Ramp[] effects;
	private static Ramp leftPanel;
	private static Ramp rightPanel;
	private static Ramp activePanel;
	private static int activeTurretMask;
	private static SpriteView[] sprites2;
	private static boolean canPaint;
	private static boolean centerVisible;
	private static Vec2 dragVector;
	private static Vec2 cameraOffset;
	private static Vec2 buffer;
	private static byte currentLevelIndex;
	private static byte mode;
	private static String currentMessage;
	private static int stageTitleX;
	private static int stageTitleY;
	private static boolean stageTitleVisible;
	private static Ramp[] stageTitleSlide;
	public static int phase;
	private static int pageCount;
	private static int checkpointA;
	private static int checkpointB;
	private static byte stageKind;
	private static long collectedFlags;
	private static Layer[] groups;
	private static Rect bounds;
	private static int bgColor;
	private static int[] colorChannels;
	private static int colorBase;
	private static int endCode;
	public static CharacterSprite messageBox;
	private static CharacterSprite bottomBar;
	private static CharacterSprite alertLabel;
	public static short[] frameData;
	public static short[] loadedIds;
	public static int cursorFrame;
	public static int loadedCount;
	public static int timerSeconds;
	private static boolean busy;
	private static int introTicks;
	private static int shakeTimer;
	private static Vec2 shakeTarget;
	private static Vec2 currentPos;
	private static Ramp[] objects;
	private static short nextLevel;
	private static boolean isAutoPlay;
	private static boolean textLayoutPending;
	private static int[] savedTextState;
	private static String pendingText;
	private static Rect sceneRect;
	private static Rect textRect;
	private static int layerAssetCount;
	private static byte[] layerAssetIds;
	private static int gaugeX;
	private static int gaugeY;
	private static boolean gaugeVisible;
	private static GameScreen[] gaugeParts;
	private static int targetBarColor;
	private static int bonusBarColor;
	private static byte targetBarPercent;
	private static byte bonusBarPercent;
	private static short gaugeRows;
	private static Rect hudBox;
	public static int[] assetOffsets;
	private static Entity[][] assets;
	public static Rect fullScreen;
	private static ScriptData[] levelDefs;
	public static byte lastArgA;
	public static byte lastArgB;
	private static GameCanvas canvas;
	public static Game_SpaceMonkey game;
	private static int idleThreshold;
	public static Thread[] threads;
	public static int currentThreadIndex;
	private static boolean paused;
	private static boolean isSkipFrames;
	public static boolean isHidden;
	public static Display display;
	public static int canvasHeight;
	public static int canvasWidth;
	private static boolean useBackBuffer;
	private static Image backBufferImage;
	private static String pendingMidlet;
	private static long lastTime;
	private static long frameDelay;
	private static long totalTime;
	public static int frameLimit;
	private static Thread gameThread;
	private static Thread runningThread;
	private static String demoUrl;
	private static String marketUrl;
	private static boolean cheatsEnabled;
	private static boolean vibrationUnsupported;
	private static boolean soundUnsupported;
	public static boolean ignoreNotify;
	private static String version;
	private static int menuState;
	private static boolean hasSaveData;
	private static boolean demoEnabled;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static Player currentPlayer;
	private static int volumeLevel;
	private static int[] charAdvance;
	private static int[] charY;
	private static boolean[] charVisible;
	private static char[] charBuffer;
	private static int columnCount;
	private static int columnProgress;
	private static String caption;
	private static int captionY;
	private static int captionX;
	private static boolean captionWrap;
	private static CharacterSprite mapBackground;
	private static CharacterSprite clearedBadge;
	private static CharacterSprite bonusBadge;
	private static CharacterSprite leftIcon;
	private static CharacterSprite rightIcon;
	private static CharacterSprite mapCursor;
	private static CharacterSprite locker;
	private static CharacterSprite border;
	private static CharacterSprite[] itemListLayer3;
	private static Vec2[] monkeySprite;
	private static Ramp[][] laneSlides;
	private static Ramp[] flag;
	private static Ramp[] descSlide;
	private static String[] stepLabels;
	private static byte[] laneBadges;
	private static String extraStageLabel;
	private static String finalStageLabel;
	private static String descLabel;
	private static boolean showLeftIcon;
	private static boolean showRightIcon;
	private static boolean hasExtraStep;
	private static int rightIconOffset;
	private static Vec2 cursorPos;
	private static int lastOpenLane;
	private static int selectedLane;
	private static int menuRamps;
	private static int hitCount;
	private static int inputTick;
	private static int selectedStep;
	private static boolean inTitleScreen;
	private static Rect mapTextRect;
	private static Vec2 cursorTarget;
	private static Font font;
	private static int bannerHeight;
	private static GameScreen backdrop;
	private static int lineHeight;
	private static int charSpacing;
	private static int charCount;
	private static int[] mapping;
	private static int[] fontWidth;
	private static short[] rcX1;
	private static short[] rcY1;
	private static byte[] kernDelta;
	private static byte[] rcY2;
	private static byte[] xShift;
	private static byte[] yShift;
	private static byte[] rcX2;
	private static byte[] ramp;
	private static byte[] kernEnd;
	private static Random rnd;
	private static boolean[] timerActive;
	private static int[] timerRemaining;
	private static int[] timerPeriods;
	private static char[] scoreTable;
	private static char[] displayCode;
	private static char[] rightTable;
	private static char[] physicsTable;
	private static char[][] symbolTable;
	private static byte[] scaledSinTable;
	private static int lastFrameMillis;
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
	private static int leftPriority;
	private static int rightPriority;
	private static char[] emptyLabel;
	private static boolean codeEntryVisible;
	private static boolean drawLabels;
	private static byte[] sinTable;
	private static int[] acosTable;
	private static byte[] sqrtTable;
	private static char[] codeChars;
	private static Rect entryRect;
	private static int codeX;
	private static int codeY;
	private static int codeCharWidth;
	private static int underlineOffset;
	private static int digitWidth;
	private static int codeWidth;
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
	private static GameScreen saveBtn;
	private static GameScreen prevBtn;
	private static GameScreen menuOk;
	private static GameScreen iconStrip;
	private static boolean centerMenuPanel;
	private static String[] languageNames;
	private static int menuCursor;
	private static int bobOffset;
	private static boolean bobDirection;
	private static int animFrame;
	private static int animTimer;
	private static String loadingLabel;
	private static boolean loadingVisible;
	private static int loadingY;
	private static char[] dotChars;
	private static Rect nextScreen;
	private static boolean messageVisible;
	private static boolean[] panelAvailable;
	private static int streamLength;
	private static boolean isLocalized;
	private static boolean discardAfterUse;
	private static int loadCursor;
	private static boolean isPausedByUser;
	private static int archiveIndex;
	private static int archivePosition;
	private static int[] entryIds;
	private static int[] entryOffsets;
	private static DataInputStream archiveStream;
	private static byte[] lastEntry;
	private static byte[] copyBuffer;
	private static Hashtable objectCache;
	private static String[] itemNames;
	private static String[] itemValues;
	private static int[] itemIds;
	private static int[] itemOffsets;
	private static int continueIndex;
	private static short[] stepSizes;
	private static byte[][] chunks;
	private static short[] groupIds;
	private static GameScreen[] sections;
	private static byte[] groupFlags;
	private static short[] sectionIndex;
	static byte[] flagsTable;
	private static byte[] byteTable;
	private static short[] firstValues;
	private static short[] sceneY;
	static int[] sceneKeys;
	static byte[] extraBytes;
	private static boolean[] chunkLoaded;
	private static short[] chunkCounts;
	static byte[][] chunkTypes;
	static short[][][] chunkSpriteIds;
	static int[][][] chunkSpritePos;
	private static short[] chunkLayerCounts;
	static byte[][] layerTypes;
	static short[][][] layerIds;
	static int[][][] layerPos;
	static short[] levelTable;
	static byte[][] overlayTypes;
	private static short[][] overlayFrames;
	static short[][][] overlayIds;
	static int[][][] overlayTimes;
	private static byte[] animCounts;
	private static boolean[][] animLoaded;
	private static int[][][] animData;
	private static boolean hasSave;
	private static long flags;
	private static long clearedStages;
	private static long markedMask;
	private static byte currentLane;
	private static byte currentStep;
	private static byte maxLane;
	private static byte lastOption;
	private static byte activeLevel;
	private static int[] itemCounts;
	private static boolean levelCompleted;
	private static boolean isReturnToMenu;
	private static boolean isPaused;
	private static boolean finished;
	private static int pauseCounter;
	public static int currentState;
	public static boolean inputLocked;
	private static int dialogNextState;
	private static int dialogReturnState;
	private static String dialogText;
	private static int menuBackTarget;
	private static String pendingLink;
	private static Vector menuItems;
	private static int[] stateStack;
	private static int stateStackSize;
	private static int animTarget;
	private static int menuSelection;
	private static String[] mainMenuItems;
	private static String[] pauseMenuItems;
	private static int hudX;
	private static int hudY;
	private static int panelCenterX;
	private static int panelLeft;
	private static int hudScale;
	private static int hudPosX;
	private static int hudPosY;
	private static GameScreen currentScreen2;
	private static GameScreen activeScreen;
	private static GameScreen[] panels;
	private static int levelCount;
	public static boolean isBusy;
	private static String[] helpLines;
	private static Vector fileLines;
	private static String[] lines;
	public static int nextMenuState;
	private static String[] commandLabels2;
	private static String hintText;
	private static String loadingText;
	private static String[] dictionaryWords;
	private static int linkScroll;
	private static int linkWindow;
	private static String helpText;
	private static int lastStep;
	private static int scrollTarget;
	private static int scrollSpeed;
	private static boolean creditsActive;
	private static Rect textBox;
	private static boolean atEnd;
	private static String[] menuOptions;
	private static int firstVisible;
	private static int visibleCount;
	private static int listTop;
	private static int selection;
	private static boolean listActive;
	private static Rect menuBox;
	private static boolean menuClosing;
	private static String instructionalText;
	private static int blinkTimer;
	private static String currentText;
	private static boolean scrollMode;
	private static boolean hasFrame;
	private static boolean centered;
	private static boolean hasArrows;
	private static int saveA;
	private static int linesPerPage;
	private static int firstLine;
	private static int menuTop;
	private static int textYBase;
	private static char[][] wrappedLines;
	private static int scrollTimer;
	private static int charsDisplayed;
	private static boolean isLastPage;
	private static Ramp[] buttons;
	private static Rect layout;
	private static Rect frameArea;
	private static Rect outerArea;
	private static GameScreen borderSprite;
	private static String[] labels;
	private static int messageIndex;
	private static String scoreText;
	private static int pageMode;
	private static int introTimer;
	private static boolean pageSkipped;
	private static int anim_time;
	private static boolean dialogDone;
	private static boolean showPageFive;
	private static boolean showPageFour;
	private static boolean showPageNine;
	private static boolean showPageEight;
	private static boolean showPageSeven;
	private static boolean showPageThree;
	private static int score;
	private static Ramp[] leftSlides;
	private static Ramp[] panelsRight;
	private static Ramp dialog;
	private static boolean introActive;
	private static Rect pageBox;
	private static int levelTime;
	private static int levelFrame;
	private static int activeLevels;
	private static int colourSprite;
	private static int paletteLength;
	private static final int ARCHIVE_VIRTUAL		= 0x20000000;
	private static final int TYPE_MASK				= 0x1F000000;
	private static final int ARCHIVE_ITEM_COMPRESS	= 0x8000;
	private static final int ARCHIVE_ITEM_OFFSET_32	= 0x4000;
	private static byte dirtyMask;
	public static int screenWidth;
	public static int screenHeight;
	private static int viewX;
	private static int viewY;
	private static int viewWidth;
	private static int viewHeight;
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	private static boolean initialized;


	static {
		currentState = 2;
		isSkipFrames = true;
		objectCache = new Hashtable();
		copyBuffer = new byte[1024];
		itemCounts = new int[60];
		helpLines = new String[3];
		dictionaryWords = new String[0];
		emptyLabel = new char[0];
		stateStack = new int[16];
		volumeLevel = 100;
	}

	public GameScreen() {
	}

	public GameScreen(byte[] data) {
		image = Image.createImage(data, 0, data.length);
	}

	public GameScreen(GameScreen src, int x, int w, int h) {
		image = Image.createImage(src.image, x, 0, w, h, 0);
	}

	public final void load(byte[] data, byte layer) {
		if (data != null)
			image = Image.createImage(data, 0, data.length);
		layerMask |= 1 << layer + 24;
	}

	public final boolean hasLoadedLayers() {
		return (layerMask & 0xFF000000) != 0;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getWidth2() {
		return getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	public final int getHeight2() {
		return getHeight();
	}

	public final void draw(Graphics g, int x, int y) {
		g.drawImage(image, x, y, 20);
	}

	public final void drawImage(Graphics g, int x, int y) {
		draw(g, x, y);
	}

	public final void drawRegion(Graphics g, int srcY, int w, int h, int x, int y) {
		g.drawRegion(image, 0, srcY, w, h, 0, x, y, 20);
	}

	public final void drawFrame(Graphics g, int x, int y, int transform) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
	}

	public static void playEffect(int character, int animation, int x, int y) {
		for (int i = 0; i < sprites2.length; i++) {
			if ((activeTurretMask & 1 << i) == 0) {
				sprites2[i].setAnimation(character);
				sprites2[i].play(animation, true);
				sprites2[i].setPosition(x, y);
				sprites2[i].visible = true;
				activeTurretMask |= 1 << i;
				break;
			}
		}
	}

	private static void setCamera(int score) {
		cameraY = score << 10;
		cameraX2 = (score << 10);
	}

	public static void startFlash(int color) {
		flashColor = color;
		isReady = true;
		delayTicks = 1;
		maxTime = 20;
		delayTimer = 20;
		currentMode = 0;
	}

	public static void showEdgeMarker(Sprite target) {
		for (int i = 0; i < animals.length; i++) {
			if ((activeActorMask & 1 << i) == 0) {
				Camera marker;
				(marker = animals[i]).target = target;
				if (((Entity) marker.target).kind == 2) {
					marker.layerMode = true;
				} else {
					marker.layerMode = false;
				}
				marker.backView.setAnimation(((Sprite) marker.target).collider.charIndex);
				marker.backView.play(levelTable[((Sprite) marker.target).collider.charIndex] - 1, true);
				marker.follow();
				animals[i].frontView.visible = true;
				animals[i].backView.visible = true;
				activeActorMask |= 1 << i;
				break;
			}
		}
	}

	public static void spawnScorePopup(int points, int x, int y) {
		for (int i = 0; i < sprites.length; i++) {
			if ((activeEnemyMask & 1 << i) == 0) {
				sprites[i].reset();
				sprites[i].animation.setValue(points);
				sprites[i].animation.setPosition(x, y);
				sprites[i].animation.visible = true;
				activeEnemyMask |= 1 << i;
				break;
			}
		}
	}

	public static void spawnEffectAt(int animation, int x, int y) {
		playEffect(3, animation, x, y);
	}

	public static void startKeyCombo(Pose pose) {
		keyCombo = pose;
		keyComboResult = 0;
		keyComboStep = 0;
		if (pose == null) {
			return;
		}
		keyComboStep = 1;
		for (int i = 0; i < pose.count; i++) {
			Sprite sprite = keyArrows[i].sprite;
			sprite.x = canvasWidth / 2 + (2 * i - pose.count + 1) * 12;
			sprite.y = canvasHeight / 4;
			sprite.collider.setCharacter(pose.data[i], true);
		}
	}

	public static void updateKeyCombo(int dt) {
		for (int i = keyComboStep - 1; i < keyCombo.count; i++) {
			keyArrows[i].sprite.collider.updateFrame(dt);
		}
		int i = lastFrameMillis & 480;
		if (i == 0) {
			return;
		}
		int j = keyCombo.data[keyComboStep - 1];
		if (i != (j == 0 ? 256 : j == 1 ? 32 : j == 2 ? 128 : 64)) {
			keyComboResult = 2;
			return;
		}
		keyArrows[keyComboStep - 1].sprite.collider.setCharacter(j + 4, true);
		if (++keyComboStep > keyCombo.count) {
			keyComboResult = 1;
		}
	}

	public static boolean isKeyComboDone() {
		return keyComboResult != 0;
	}

	public static void clearKeyCombo() {
		startKeyCombo(null);
	}

	public static void resetKeyArrows() {
		for (int i = 0; i < keyArrows.length; i++) {
			keyArrows[i].sprite.collider.setCharIndex(4);
		}
	}

	public static void resetKeyCombo() {
		startKeyCombo(null);
	}

	public static void setFlag(long item) {
		collectedFlags |= 1L << (int) item;
	}

	public static int getScore() {
		return GameLogic.score;
	}

	private static boolean isLevelWon() {
		return (GameLogic.getMissCount() == 0) && (GameLogic.isFlawless());
	}

	public static Layer getPlayerLayer() {
		return groups[4];
	}

	private static void updateState() {
		if ((stageKind == 4) && (GameLogic.getMissCount() != 0)) {
			endCode = 6;
			return;
		}
		if (GameLogic.energy <= 0) {
			if (stageKind == 3) {
				endCode = 5;
				return;
			}
			endCode = 1;
			return;
		}
		if ((timePercent(GameLogic.score) >= 102400) || (stageKind == 2)) {
			endCode = 4;
			return;
		}
		endCode = 2;
	}

	public static DataInputStream openAsset(int index) {
		discardAfterUse = true;
		DataInputStream stream = openEntryStream(index);
		discardAfterUse = false;
		return stream;
	}

	private static void resetLevel() {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] != null) {
				Layer layer;
				for (int j = 0; j < (layer = groups[i]).count; j++) {
					layer.items[j].resetView();
				}
			}
		}
		if ((stageKind == 2) || (stageKind == 1)) {
			GameLogic.looping = true;
		} else if ((stageKind == 3) || (stageKind == 4)) {
			GameLogic.endlessWaves = true;
		}
		GameLogic.restart();
		groups[4].add(GameLogic.player);
		SpriteView.computeBounds(((Sprite) GameLogic.player).collider, sceneRect, 0, 0);
		Math.max(sceneRect.w, sceneRect.h);
		GameLogic.resetState();
		bgPos = GameLogic.player.motion.pos;
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].reset();
		}
		for (int i = 0; i < animals.length; i++) {
			animals[i].frontView.setAnimation(3);
		}
		for (int i = 0; i < sprites2.length; i++) {
			sprites2[i].setAnimation(1);
		}
		hud.setImage(hudImages[1]);
		hud.setMinDigits((byte) 6);
		hud.useSignGlyph();
		currentScreen.setImage(hudImages[1]);
		currentScreen.setMinDigits((byte) 3);
		currentScreen.useSignGlyph();
		backgroundPanel.setImage(hudImages[0]);
		bonusTimer = canvasHeight - (backgroundPanel.height + 5);
		backgroundPanel.setPosition(5, bonusTimer);
		Object localObject1 = hudImages[2];
		Object localObject2 = hudImages[4];
		Object localObject3 = hudImages[5];
		Object localObject4 = hudImages[3];
		Object localObject5 = localObject1;
		Object localObject6 = localObject2;
		Object localObject7 = localObject3;
		Object localObject8 = localObject4;
		if (gaugeParts[0] != localObject5) {
			gaugeParts[0] = ((GameScreen) localObject5);
		}
		if (gaugeParts[1] != localObject6) {
			gaugeParts[1] = ((GameScreen) localObject6);
		}
		if (gaugeParts[2] != localObject7) {
			gaugeParts[2] = ((GameScreen) localObject7);
		}
		if (gaugeParts[3] != localObject8) {
			gaugeParts[3] = ((GameScreen) localObject8);
		}
		if (gaugeRows != 6) {
			gaugeRows = ((short) 6);
		}
		setUiState(1347542);
		setUiMode(16683010);
		activeEnemyMask = 0;
		activeActorMask = 0;
		activeTurretMask = 0;
		cameraY = 0;
		cameraX2 = 0;
		offsetY = 0;
		levelIndex = 0;
		frameStep = 0;
		frameCount = 0;
		cursorX = 0;
		ammoTarget = 0;
		cursorY = 0;
		setProgress(0);
		setEnergy(0);
		backgroundPanel.visible = false;
		hud.setPosition(1, -(hud.height + currentScreen.height));
		currentScreen.setPosition(1 + hudImages[6].getWidth2() + 1, -currentScreen.height);
		int n = canvasWidth;
		int i1 = canvasHeight - ((short) (gaugeParts[0].getHeight2() + gaugeParts[3].getHeight2() + gaugeRows * gaugeParts[1].getHeight2()) + 5);
		gaugeX = n;
		gaugeY = i1;
		leftPanel.setup(hud.originY, hud.originY, 1, 0);
		rightPanel.setup(currentScreen.originY, currentScreen.originY, 1, 0);
		activePanel.setup(gaugeX, gaugeX, 1, 0);
		backgroundPanel.visible = false;
		setCamera(GameLogic.score);
		offsetY = (GameLogic.energy << 10);
		isLastPage = true;
		int centerX = canvasWidth / 2;
		int centerY = canvasHeight / 2;
		messageBox.setCharIndex(1);
		messageBox.frame = -1;
		messageBox.offsetX = centerX;
		messageBox.offsetY = centerY;
		bottomBar.setCharIndex(1);
		bottomBar.frame = -1;
		bottomBar.offsetX = centerX;
		bottomBar.offsetY = centerY;
		alertLabel.setCharIndex(1);
		alertLabel.frame = -1;
		alertLabel.offsetX = centerX;
		alertLabel.offsetY = centerY;
		phase = 5;
		setPhase(0);
		pageCount = 0;
	}

	public static void setLayersFrozen(boolean frozen) {
		for (int i = 0; i < 5; i++) {
			if (groups[i] != null) {
				groups[i].frozen = frozen;
			}
		}
	}

	private static void setPhase(int newPhase) {
		phase = newPhase;
		introTicks = 0;
		if (phase == 0) {
			introTicks = 0;
			GameLogic.player.motion.setPosition(-canvasWidth << 10, 0);
			GameLogic.player.motion.vel.clear();
			GameLogic.player.active = false;
			GameLogic.finished = true;
			colorChannels[0] = 25600;
			colorChannels[1] = 25600;
			colorChannels[2] = 25600;
			bgColor = ((colorChannels[0] >> 10 << 16) + (colorChannels[1] >> 10 << 8) + (colorChannels[2] >> 10));
			buffer.set(-819200, 0);
			return;
		}
		if (phase == 1) {
			playSound(0, true);
			introTicks = 0;
			GameLogic.player.motion.setPosition(-canvasWidth << 10, 0);
			GameLogic.player.motion.vel.clear();
			GameLogic.player.active = true;
			GameLogic.paused = true;
			GameLogic.finished = true;
			if (stageKind == 3) {
				currentMessage = replaceAll(readString(570360089), "%d", new StringBuffer().append("").append(currentLane + 1).toString());
			} else if (stageKind == 4) {
				currentMessage = replaceAll(readString(570360090), "%d", new StringBuffer().append("").append(currentLane + 1).toString());
			} else {
				currentMessage = new StringBuffer().append(readString(570360088)).append(" ").append(currentLane + 1).append("-").append(currentStep + 1)
						.toString();
			}
			int i = (canvasWidth - measureText(currentMessage)) / 2;
			Ramp.setupChain(stageTitleSlide, -measureText(currentMessage), i, 400, 0);
			stageTitleX = stageTitleSlide[0].getValue();
			stageTitleY = (canvasHeight - lineHeight) / 2;
			stageTitleVisible = true;
			return;
		}
		if (phase == 3) {
			if (!busy) {
				if (canPaint) {
					leftPanel.setup(hud.originY, -(hud.height + currentScreen.height), 50, 0);
					rightPanel.setup(currentScreen.originY, -currentScreen.height, 30, 0);
					if (centerVisible) {
						activePanel.setup(gaugeX, canvasWidth, 30, 0);
					}
					hud.visible = true;
					gaugeVisible = true;
				} else {
					hud.visible = false;
					gaugeVisible = false;
					rightPanel.setup(currentScreen.originY, -currentScreen.height, 30, 0);
				}
				GameLogic.finished = true;
				if (groups[0] != null) {
					groups[0].activate();
				}
				if (groups[1] != null) {
					groups[1].activate();
				}
				if (groups[2] != null) {
					groups[2].activate();
				}
				if (groups[3] != null) {
					groups[3].activate();
				}
				return;
			}
		} else if (phase == 2) {
			if (canPaint) {
				leftPanel.setup(hud.originY, 1, 30, 0);
				rightPanel.setup(currentScreen.originY, hud.height + 1, 50, 0);
				if (centerVisible) {
					activePanel.setup(gaugeX, canvasWidth - ((short) gaugeParts[0].getWidth2() + 5), 30, 0);
				}
				hud.visible = true;
				currentScreen.visible = true;
				gaugeVisible = true;
			} else {
				currentScreen.visible = true;
				hud.visible = false;
				gaugeVisible = false;
				rightPanel.setup(currentScreen.originY, 1, 50, 0);
			}
			GameLogic.finished = false;
			buffer.set(-40960, 0);
		}
	}

	private static void finishLevel() {
		setPhase(3);
		playSound(184550137, false);
		GameLogic.stopAll();
	}

	private static void failLevel() {
		GameLogic.launch();
		animateIn(500);
		busy = true;
		GameLogic.onDefeat();
		setPhase(3);
	}

	// Progress towards checkpointA as a percentage in 10-bit fixed point (100 << 10 when reached).
	public static int timePercent(int score) {
		if (checkpointA == 0) {
			return 102400;
		}
		if (score >= checkpointA) {
			return 102400;
		}
		return (score != 0) ? (int) (((long) (score << 10) << 10) / (checkpointA << 10) * 100L) : 0;
	}

	public static void startShake(int duration) {
		if (shakeTimer == 0) {
			shakeTimer = duration;
			shakeTarget.set(-5120, 5120);
			currentPos.clear();
		}
	}

	public static void showMessage(int textId) {
		Rect rect = textRect;
		closeMenu();
		computeLayout(rect);
		int i = canvasHeight / 8;
		rect.y = i;
		rect.h = (canvasHeight - (i << 1));
		discardAfterUse = true;
		layoutText(readString(textId), rect, true, true, false);
		discardAfterUse = false;
		initSlides();
		configureSoftKeys(5);
		layoutPanels();
	}

	private static void suspendPlay() {
		saveTextState();
		pushState();
	}

	public static void saveTextState() {
		if (isLastPage) {
			textLayoutPending = false;
			return;
		}
		pendingText = currentText;
		int[] saved;
		(saved = savedTextState)[0] = saveA;
		saved[1] = firstLine;
		saved[2] = menuTop;
		saved[3] = textYBase;
		saved[4] = scrollTimer;
		saved[5] = charsDisplayed;
		saved[7] = linesPerPage;
		saved[6] = (isLastPage ? 1 : 0);
		saved[8] = (buttons[0].isDone() ? 1 : 0);
		textLayoutPending = true;
	}

	private static void drawGaugeBar(Graphics g, int color, int percent, int top) {
		if (percent == 0) {
			return;
		}
		percent /= 100;
		int i = gaugeRows * gaugeParts[1].getHeight2();
		percent = (i * percent >> 10);
		top = gaugeY + top + (gaugeParts[1].getHeight2() * gaugeRows);
		int j = gaugeX + gaugeParts[1].getWidth2();
		top -= percent;
		i = gaugeParts[0].getWidth2() - (gaugeParts[1].getWidth2() + gaugeParts[2].getWidth2());
		g.setColor(color);
		g.fillRect(j, top, i, percent);
	}

	private static void setUiState(int color) {
		if (targetBarColor != color) {
			targetBarColor = color;
		}
	}

	private static void setProgress(int percent) {
		byte b;
		targetBarPercent = (b = (byte) (percent < 0 ? 0 : percent > 100 ? 'd' : percent));
	}

	private static void setUiMode(int color) {
		if (bonusBarColor != color) {
			bonusBarColor = color;
		}
	}

	private static int adjustBrightness(int color, int amount) {
		int i = Math.min(255, (color >> 16 & 0xFF) + amount);
		int j = Math.min(255, (color >> 8 & 0xFF) + amount);
		int k = Math.min(255, (color & 0xFF) + amount);
		return i << 16 | j << 8 | k;
	}

	public static boolean isOnScreen(Rect rect) {
		return rect.intersects(fullScreen);
	}

	private static void setEnergy(int percent) {
		byte b;
		bonusBarPercent = (b = (byte) (percent < 0 ? 0 : percent > 100 ? 'd' : percent));
	}

	private static void loadAssetTables() {
		for (int i = 0; i < frameData.length; i++) {
			frameData[i] = -1;
			loadedIds[i] = -1;
		}
		assetOffsets = readIntArray(625214203);
		try {
			DataInputStream stream;
			(stream = new DataInputStream(openAsset(587268855))).readByte();
			for (int j = 0; j < 14; j++) {
				byte b = stream.readByte();
				assets[j] = new Entity[b];
			}
			stream.close();
			levelCount = assets[5].length;
			for (int i = 0; i < levelDefs.length; i++) {
				if (levelDefs[i] == null) {
					levelDefs[i] = new ScriptData();
				}
				stream = new DataInputStream(openAsset(assetOffsets[3] + i));
				levelDefs[i].readFrom(stream);
				stream.close();
			}
		} catch (Exception localException) {
		}
		fullScreen.set(0, 0, canvasWidth, canvasHeight);
	}

	private static int startLevel(byte level, byte stageMode) {
		lastArgA = level;
		lastArgB = stageMode;
		return 44;
	}

	public static void loadStage(byte level, byte stageMode) {
		clearCache();
		System.gc();
		mode = stageMode;
		busy = false;
		collectedFlags = 0L;
		nextLevel = -1;
		isAutoPlay = false;
		shakeTimer = 0;
		currentPos.clear();
		stageTitleVisible = false;
		endCode = 0;
		buffer.set(-40960, 0);
		bounds.set(0, 0, canvasWidth, canvasHeight);
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				objects[i] = new Ramp();
			}
		}
		for (int i = 0; i < stageTitleSlide.length; i++) {
			if (stageTitleSlide[i] == null) {
				stageTitleSlide[i] = new Ramp();
			}
		}
		cursorY = 0;
		canPaint = true;
		currentMode = 2;
		flashRect = fullScreen;
		isReady = false;
		targetBarColor = 0;
		targetBarPercent = -1;
		bonusBarPercent = 0;
		gaugeRows = 0;
		cameraY = 0;
		cameraX2 = 0;
		offsetY = 0;
		levelIndex = 0;
		frameStep = 0;
		frameCount = 0;
		centerVisible = true;
		stopSound();
		currentLevelIndex = level;
		dialogDone = true;
		cursorFrame = 0;
		System.gc();
		try {
			DataInputStream stageStream = new DataInputStream(openAsset(587268795 + currentLevelIndex));
			try {
				DataInputStream playerStream = new DataInputStream(openAsset(assetOffsets[7]));
				GameLogic.reset();
				GameLogic.load(playerStream);
				GameLogic.refresh();
				playerStream.close();
				assets[7][0] = GameLogic.player;
			} catch (Exception localException2) {
			}
			byte listCount = stageStream.readByte();
			for (int i1 = 0; i1 < listCount; i1++) {
				short assetType = readShortValue(stageStream);
				short assetCount = readShortValue(stageStream);
				for (int i4 = 0; i4 < assetCount; i4++) {
					byte assetId = (byte) readShortValue(stageStream);
					if (assetId == -1) {
						continue;
					}
					if (assetType == 6) {
						layerAssetIds[i4] = assetId;
						layerAssetCount = assetCount;
					} else {
						loadAsset(assetType, assetId);
					}
				}
			}
			for (int i1 = 0; i1 < groups.length; i1++) {
				if (i1 < layerAssetCount) {
					try {
						DataInputStream layerStream;
						layerStream = new DataInputStream(openAsset(assetOffsets[6] + layerAssetIds[i1]));
						Layer layer;
						(layer = groups[i1] = new Layer(false)).width = layerStream.readShort();
						layer.height = layerStream.readShort();
						if (!layer.interactive) {
							layer.load(layerStream);
						}
						layerStream.close();
					} catch (Exception localException5) {
					}
				} else if (i1 == 4) {
					groups[i1] = new Layer(true);
				}
			}
			stageStream.close();
		} catch (Exception localException6) {
		}
		// Unload any previously used asset that this stage does not list again
		for (int i1 = 0; i1 < loadedCount; i1++) {
			int i2;
			for (i2 = 0; (i2 < cursorFrame) && (loadedIds[i1] != frameData[i2]); i2++) {
			}
			if ((i2 == cursorFrame) && (loadedIds[i1] != 5)) {
				unloadChunk(loadedIds[i1], 0);
			}
		}
		System.gc();
		try {
			DataInputStream infoStream = new DataInputStream(openAsset(assetOffsets[5] + level));
			canPaint = ((stageKind = (byte) readShortValue(infoStream)) != 2);
			if ((stageKind == 3) || (stageKind == 4)) {
				centerVisible = false;
			}
			checkpointA = infoStream.readInt();
			checkpointB = infoStream.readInt();
			short layerCount = readShortValue(infoStream);
			for (int i6 = 0; i6 < groups.length; i6++) {
				if (i6 < layerCount) {
					readShortValue(infoStream);
				}
			}
			if (groups[0] != null) {
				groups[0].parallax.posY = 204;
			}
			if (groups[0] != null) {
				groups[0].parallax.posX = 204;
			}
			if (groups[1] != null) {
				groups[1].parallax.posY = 512;
			}
			if (groups[1] != null) {
				groups[1].parallax.posX = 512;
			}
			if (groups[2] != null) {
				groups[2].parallax.posY = 1228;
			}
			if (groups[2] != null) {
				groups[2].parallax.posX = 1228;
			}
			if (groups[3] != null) {
				groups[3].parallax.posY = 1433;
			}
			if (groups[3] != null) {
				groups[3].parallax.posX = 1433;
			}
			groups[4].parallax.posY = 1024;
			groups[4].parallax.posX = 1024;
			byte scriptId = (byte) readShortValue(infoStream);
			try {
				DataInputStream scriptStream;
				scriptStream = new DataInputStream(openAsset(assetOffsets[8] + scriptId));
				GameLogic.initLevel();
				GameLogic.loadLevel(scriptStream);
				scriptStream.close();
			} catch (Exception localException7) {
			}
			short red = readShortValue(infoStream);
			short green = readShortValue(infoStream);
			short blue = readShortValue(infoStream);
			colorChannels[0] = (red << 10);
			colorChannels[1] = (green << 10);
			colorChannels[2] = (blue << 10);
			bgColor = colorBase = ((red << 16) + (green << 8) + blue);
			bgPos.clear();
			cameraPosition.clear();
			infoStream.close();
			for (int i1 = 0; i1 < cursorFrame; i1++) {
				loadChunk(frameData[i1], 0);
			}
			for (int i1 = 0; i1 < cursorFrame; i1++) {
				loadedIds[i1] = frameData[i1];
			}
			loadedCount = cursorFrame;
			initGroups();
			resetLevel();
		} catch (Exception localException9) {
		}
		CharacterSprite.initAngleTables();
	}

	private static void initGroups() {
		for (int i = 0; i < animals.length; i++) {
			animals[i].frontView.visible = false;
			animals[i].backView.visible = false;
		}
		for (int i = 0; i < sprites2.length; i++) {
			sprites2[i].visible = false;
		}
	}

	private static Entity loadAsset(int type, byte id) {
		Entity entity;
		if (id == -1) {
			System.out.println(new StringBuffer().append("type: ").append(type).append(" id: ").append(id).toString());
		}
		try {
			if (assets[type][id] != null) {
				entity = assets[type][id];
				return entity;
			}
		} catch (Exception localException) {
		}
		if ((entity = createAssetType(type)) == null) {
			return entity;
		}
		try {
			DataInputStream stream = new DataInputStream(openAsset(assetOffsets[type] + id));
			entity.load(stream);
			entity.step();
			stream.close();
			assets[type][id] = entity;
		} catch (Exception localException2) {
		}
		return entity;
	}

	// Types 5 to 8 are shared; every other type gets a fresh copy of the cached entity.
	public static Entity getAsset(int type, byte id) {
		if ((type == 7) || (type == 5) || (type == 6) || (type == 8)) {
			return assets[type][id];
		}
		Entity entity;
		(entity = createAssetType(type)).initFrom(assets[type][id]);
		return entity;
	}

	public static Entity getAssetAt(int type, int id) {
		return assets[type][id];
	}

	private static void clearCache() {
		for (int i = 0; i < assets.length; i++) {
			for (int j = 0; j < assets[i].length; j++) {
				assets[i][j] = null;
			}
		}
		for (int i = 0; i < groups.length; i++) {
			groups[i] = null;
		}
		GameLogic.clearLevel();
		System.gc();
	}

	private static Entity createAssetType(int type) {
		if (type == 2) {
			return new Walker();
		}
		if (type == 4) {
			return new Unit();
		}
		if (type == 10) {
			return new FlaggedSprite();
		}
		if (type == 9) {
			return new Level();
		}
		if (type == 12) {
			return new Pickup();
		}
		if (type == 1) {
			return new BossSprite();
		}
		if (type == 0) {
			return new Menu();
		}
		if (type == 13) {
			return new Bullet();
		}
		return null;
	}


















    /** Static reference to the game display */

    /** Global cached height of the game screen */

    /** Global cached width of the game screen */

    /** Whether a back buffer image is used for rendering */

    /** The back buffer image */

    /** The URL that will be used if an upgrade demo is loaded */

    /** The URL that will be used if the upsell market is loaded */

    /** The Glu WAP type read from the application properties */

    /** Whether the Glu upsell is enabled */

    /** Whether the Glu demo mode is enabled */



    /** Whether a level has one extra step after its last regular step */




    private static int codeToValue(byte code) {
        int result = 0;
        switch (code) {
            case 1:
            case 2:
                result = 0x2F;
                finished = true;
                break;
            case 4:
                if ((byte) nextLevel != -1) {
                    result = startLevel((byte) nextLevel, (byte) 0);
                } else if (isAutoPlay) {
                    result = 0x2A;
                } else {
                    result = 0x31;
                }
                break;
            case 5:
            case 6:
                result = 0x31;
                break;
        }
        if (result != 0) {
            clearCache();
        }
        return result;
    }

    /** Whether the given step index has reached the end of the current level */
    private static boolean canAdvance(int step) {
        byte lane = (byte) selectedLane;
        byte stageCount = levelDefs[(byte) lane].stageCount;

        if (step >= stageCount) {
            if (!hasExtraStep) {
                return true;
            } else {
                if (step == stageCount)
                    return true;
            }
        }
        return false;
    }

    /** Whether the given step index is the extra step after the end of the current level */
    private static boolean isNextStep(int step) {
        byte lane = (byte) selectedLane;
        byte stageCount = levelDefs[(byte) lane].stageCount;

        if (step >= stageCount) {
            if (hasExtraStep) {
                if (step == stageCount + 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Advances to the next step of the current level, depending on whether the
     * queued step lies inside the level, at its end or on its extra step
     */
    private static int nextLevelState() {
        int j;
        int step = selectedStep;
        int result = 0;

        if (canAdvance(step)) {
            result = 1;
        } else if (isNextStep(step)) {
            result = 2;
        }

        int lane = selectedLane;
        int stepIndex = selectedStep;

        if (result == 0) {
            startLevel(levelDefs[(byte) lane].stages[(byte) stepIndex], (byte) 0);

            setLevel((byte) lane);
            setStep((byte) stepIndex);
        } else if (result == 1) {
            startLevel(levelDefs[(byte) lane].finalStage, (byte) 1);
            setLevel((byte) lane);
        } else {
            startLevel(levelDefs[(byte) lane].extraStage, (byte) 2);
            setLevel((byte) lane);
        }
        j = 0x2C;

        return j;
    }

    private static boolean hasDemo() {
        if (demoEnabled && demoUrl != null) {
            return true;
        }
        return false;
    }

    /** Method call to initialise the Display of the MIDlet class */
    public static GameCanvas createGameCanvas() {
        canvas = new GameCanvas();
        display = Display.getDisplay(game);
        menuState = Integer.parseInt(game.getPropertyOr("Glu-Wap-Type", "0"));

        if (menuState != 0) {
            demoEnabled = parseBoolean(game.getPropertyOr("Glu-Demo-Enabled",
                    "false"));

            hasSaveData = parseBoolean(game.getPropertyOr("Glu-Upsell-Enabled",
                    "false"));

            marketUrl = game.getPropertyOr("Glu-Upsell-URL", null);
            demoUrl = game.getPropertyOr("Glu-Demo-URL", null);
        } else {
            hasSaveData = false;
            demoEnabled = false;
            marketUrl = null;
            demoUrl = null;
        }

        setCanvasSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    /** Saves the data information into the save record */
    private static void writeSaveRecord() {
        try {
            ByteArrayOutputStream buff_a = new ByteArrayOutputStream(512);
            DataOutputStream data_a = new DataOutputStream(buff_a);
            byte[] data;

            data_a.writeBoolean(vibrationEnabled);

            int length = 512 - buff_a.size();

            // fill the rest of the buffer with zeros
            while (length-- > 0) {
                buff_a.write(0);
            }

            buff_a.close();
            data = buff_a.toByteArray();
            saveRecord(0, 1, data);
        } catch (IOException ex) {
        }
    }

    /** Resets the size of the internal backbuffer used in rendering */
    public static void setCanvasSize(int width, int height) {
        if (useBackBuffer) {
            if (backBufferImage == null || height > canvasHeight ||
                    width > canvasWidth) {
                backBufferImage = null;
                backBufferImage = Image.createImage(width, height);
            }
        }
        canvasWidth = width;
        canvasHeight = height;
    }



   public static void runLoop() {
      Thread current = Thread.currentThread();
      synchronized(canvas) {
         while (runningThread != null) {
            if (gameThread != current) {
               return;
            }

            long wait = 50L;

            try {
               Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
         }

         runningThread = current;
      }

      while (gameThread == runningThread) {
         isHidden = false;

         try {
            long now;
            long elapsed;
            // Wait until at least 10 ms have passed since the previous frame.
            while ((elapsed = (now = System.currentTimeMillis()) - lastTime) < 10L) {
            }

            lastTime = now;
            if (idleThreshold > 0 && elapsed > idleThreshold) {
               pause(false);
            }

            // A long stall reuses the previous frame time.
            if (elapsed > 1000L) {
               elapsed = frameDelay;
            }

            frameDelay = elapsed;
            if (isSkipFrames) {
               long wait = 50L;

               try {
                  Thread.sleep(wait);
               } catch (InterruptedException ignored) {
               }
            } else {
               synchronized(game) {
                  lastFrameMillis = pendingInput;
                  pendingInput = 0;
                  int delta = Math.min((int)elapsed, 250);
                  if (cheatsEnabled) {
                     if (isActionFired(524288)) {
                        hasSave = true;
                        flags = -1L;
                        clearedStages = -1L;
                        markedMask = -1L;
                        currentLane = -1;
                        currentStep = 0;
                        maxLane = 5;
                        lastOption = 0;
                        resetScores();
                        levelCompleted = true;
                     } else if (isActionFired(131072)) {
                        reset();
                     }
                  }

                  if (loadingVisible && (animTimer += delta) >= 200) {
                     animTimer = 0;
                     animFrame = (animFrame + 1) % 4;
                  }

                  if (messageVisible) {
                     updateScroll(delta);
                     scrollText(delta);
                     menuTop = hudX2;
                  }

                  if (listActive) {
                     updateScroll(delta);
                     boolean upPressed = isActionFired(256);
                     boolean downPressed = isActionFired(128);
                     if (upPressed) {
                        if (selection == 0) {
                           firstVisible = (selection = menuOptions.length - 1) - visibleCount + 1;
                        } else if (--selection < firstVisible) {
                           firstVisible = selection;
                        }
                     } else if (downPressed) {
                        advanceSelection();
                     }
                  }

                  if (drawLabels) {
                     updateScroll(delta);
                     int typed = 32;
                     if (isActionFired(512)) {
                        codeChars[codeCharWidth] = ' ';
                        if (codeCharWidth > 0) {
                           --codeCharWidth;
                           codeChars[codeCharWidth] = ' ';
                        }
                     } else {
                        if (isActionFired(1048576)) {
                           typed = 48;
                        } else if (isActionFired(524288)) {
                           typed = 49;
                        } else if (isActionFired(262144)) {
                           typed = 50;
                        } else if (isActionFired(131072)) {
                           typed = 51;
                        } else if (isActionFired(65536)) {
                           typed = 52;
                        } else if (isActionFired(32768)) {
                           typed = 53;
                        } else if (isActionFired(16384)) {
                           typed = 54;
                        } else if (isActionFired(8192)) {
                           typed = 55;
                        } else if (isActionFired(4096)) {
                           typed = 56;
                        } else if (isActionFired(2048)) {
                           typed = 57;
                        }

                        if (typed != 32) {
                           codeChars[codeCharWidth] = (char)typed;
                           if (codeCharWidth < 9) {
                              ++codeCharWidth;
                           }
                        }
                     }

                     scrollText(delta);
                     menuTop = hudX2;
                  }

                  if (creditsActive) {
                     int distance = delta * scrollSpeed >> 10;
                     updateScroll(delta);
                     scrollText(delta);
                     textYBase = (lastStep += distance * scrollTarget) >> 10;
                     if (scrollTarget == -1) {
                        if (textYBase + layout.h < 0) {
                           atEnd = true;
                        }

                        if (scrollSpeed != 204800) {
                           if (!isActionFired(16) && !isActionFired(4194304)) {
                              if (isActionFired(8388608)) {
                                 scrollSpeed = 204800;
                                 scrollTarget = 1;
                              }
                           } else {
                              scrollSpeed = 204800;
                           }
                        }
                     } else if (scrollTarget == 1 && textYBase > canvasHeight) {
                        atEnd = true;
                     }
                  }

                  if (inTitleScreen) {
                     updateScroll(delta);
                     if (hitCount == 0) {
                        updateScene(delta);
                     } else if (hitCount == 1) {
                        updateCursor(delta);
                     } else if (hitCount == 3) {
                        if (inputTick == 0) {
                           updateCursor(delta);
                           if (laneSlides[selectedLane][0].isDone() && flag[0].isDone()) {
                              ++inputTick;
                              layoutLevelItems(0, true);
                           }
                        } else if (inputTick == 1) {
                           updateScene(delta);
                           if (laneSlides[4][0].isDone()) {
                              setMode(0);
                           }
                        }

                        mapCursor.setOffset(itemListLayer3[selectedLane].offsetX, itemListLayer3[selectedLane].offsetY);
                     } else if (hitCount == 2) {
                        if (inputTick == 0) {
                           updateScene(delta);
                           if (laneSlides[4][0].isDone()) {
                              ++inputTick;
                              slideLevelItems(0, true);
                              slideMenuPanels(0);
                              animateIn(700);
                           }
                        } else if (inputTick == 1) {
                           updateCursor(delta);
                           if (laneSlides[selectedLane][0].isDone() && flag[0].isDone()) {
                              setMode(1);
                           }
                        }

                        mapCursor.setOffset(itemListLayer3[selectedLane].offsetX, itemListLayer3[selectedLane].offsetY);
                     }
                  }

                  boolean hadInput = lastFrameMillis != 0;
                  boolean backPressed = isActionFired(8388608);
                  boolean selectPressed = isActionFired(16) || isActionFired(4194304);
                  nextMenuState = 0;
                  hudX = hudPosX;
                  hudY = hudPosY;
                  if (currentState == 22) {
                     if (isPaused) {
                        playSound(0, true);
                        isPaused = false;
                     }
                  } else if (currentState == 4) {
                     if (isActionFired(256)) {
                        if (--menuCursor < 0) {
                           menuCursor = languageNames.length - 1;
                           bobOffset = 0;
                        }
                     } else if (isActionFired(128) && ++menuCursor > languageNames.length - 1) {
                        menuCursor = 0;
                        bobOffset = 0;
                     }
                  } else if (currentState == 32) {
                     stopSound();
                  }

                  if (currentState == 43) {
                     if (!backPressed && !inputLocked || introActive) {
                        int frameTime = Math.max(Math.min(delta, 300), 10);
                        if (levelCompleted) {
                           save();
                        }

                        if (cheatsEnabled) {
                           if (isActionFired(2048)) {
                              GameLogic.addScoreAt(checkpointB, 8);
                              GameLogic.refresh();
                           } else if (isActionFired(131072)) {
                              GameLogic.energy = 0;
                           }
                        }

                        if (!isLastPage) {
                           scrollText(frameTime);
                           if (isLastPage) {
                              configureSoftKeys(4);
                              layoutPanels();
                           }
                        } else if (!dialogDone) {
                           if (introActive) {
                              anim_time += frameTime;
                              if (!dialog.isDone()) {
                                 dialog.advance(frameTime);
                              } else {
                                 boolean skipPressed = isActionFired(16);
                                 boolean advance = false;
                                 if (pageMode == 0) {
                                    if (!pageSkipped && skipPressed) {
                                       pageSkipped = true;
                                       advance = true;
                                    } else if (captionWrap) {
                                       if (introTimer < 700 && introTimer + frameTime >= 700) {
                                          Ramp.setupChainTwo(leftSlides, captionX, canvasWidth, 700, 0);
                                       } else if (introTimer >= 700) {
                                          if (leftSlides[0].isDone()) {
                                             advance = true;
                                          } else {
                                             leftSlides[0].advance(frameTime);
                                             captionX = leftSlides[0].getValue();
                                          }
                                       }

                                       introTimer += frameTime;
                                    } else if (!captionWrap) {
                                       // Reveal one more caption character every 100 ms.
                                       if (!(captionWrap = columnCount == caption.length()) && (columnProgress += frameTime) >= 100) {
                                          ++columnCount;
                                          columnProgress -= 100;
                                       }

                                       for(int index = 0; index < columnCount; ++index) {
                                          if (charAdvance[index] != captionY) {
                                             captionWrap = false;
                                             charY[index] += frameTime * 256000 >> 10;
                                             charAdvance[index] += frameTime * charY[index] >> 10;
                                             if (charAdvance[index] >= captionY) {
                                                if (charVisible[index]) {
                                                   charVisible[index] = false;
                                                   charY[index] = -51200;
                                                   charAdvance[index] = captionY - 1;
                                                } else {
                                                   charY[index] = 0;
                                                   charAdvance[index] = captionY;
                                                }
                                             }
                                          }
                                       }
                                    }
                                 } else if (pageMode == 1) {
                                    scrollText(frameTime);
                                    if (!pageSkipped) {
                                       introTimer += frameTime;
                                       if (skipPressed || introTimer > 15000) {
                                          pageSkipped = true;
                                          Ramp.setupChainTwo(leftSlides, 0, canvasWidth, 700, 0);
                                       }
                                    } else if (skipPressed || leftSlides[0].isDone()) {
                                       advance = true;
                                    }
                                 } else if (pageMode == 2) {
                                    if (!pageSkipped && (skipPressed || leftSlides[0].isDone() && panelsRight[0].isDone())) {
                                       advance = true;
                                    }

                                    leftSlides[0].advance(frameTime);
                                    panelsRight[0].advance(frameTime);
                                 } else if (messageIndex == 11) {
                                    dialogDone = true;
                                 }

                                 if (advance) {
                                    nextState();
                                 } else {
                                    leftSlides[0].advance(frameTime);
                                    menuTop = leftSlides[0].getValue();
                                 }
                              }
                           }

                           if (dialogDone) {
                              updateState();
                              introActive = false;
                           }
                        } else {
                           if (timerSeconds > 0 && (timerSeconds -= frameTime) <= 0) {
                              playSound(0, true);
                           }

                           if (messageBox.frame != -1) {
                              messageBox.updateFrame(frameTime);
                              if (messageBox.isFinished()) {
                                 messageBox.frame = -1;
                                 messageBox.reset();
                              }
                           }

                           if (bottomBar.frame != -1) {
                              bottomBar.updateFrame(frameTime);
                              if (bottomBar.isFinished()) {
                                 bottomBar.frame = -1;
                                 bottomBar.reset();
                              }
                           }

                           if (alertLabel.frame != -1) {
                              alertLabel.updateFrame(frameTime);
                              if (alertLabel.isFinished()) {
                                 alertLabel.frame = -1;
                                 alertLabel.reset();
                              }
                           }

                           leftPanel.advance(frameTime);
                           rightPanel.advance(frameTime);
                           activePanel.advance(frameTime);
                           cameraX2 = approach(cameraX2, frameTime * 350, cameraY);
                           hud.setValue(cameraX2 >> 10);
                           hud.originY = leftPanel.getValue();
                           levelIndex = approach(levelIndex, frameTime * 100, offsetY);
                           currentScreen.setValue(levelIndex >> 10);
                           currentScreen.originY = rightPanel.getValue();
                           frameCount = approach(frameCount, frameTime * 100, frameStep);
                           ammoTarget = approach(ammoTarget, frameTime * 100, cursorX);
                           cursorY = approach(cursorY, frameTime * 300, 0);
                           setProgress(frameCount >> 10);
                           setEnergy(ammoTarget >> 10);
                           if (ammoTarget == 0) {
                              setUiState(adjustBrightness(1347542, cursorY >> 10));
                           } else {
                              setUiState(1347542);
                           }

                           setUiMode(adjustBrightness(16683010, cursorY >> 10));
                           gaugeX = activePanel.getValue();
                           if (currentMode != 2) {
                              if (frameTime < delayTimer) {
                                 delayTimer = (short)(delayTimer - frameTime);
                              } else {
                                 int overflow = frameTime - delayTimer;
                                 if (currentMode == 0) {
                                    --delayTicks;
                                    isReady = false;
                                    if (delayTicks == 0) {
                                       currentMode = 2;
                                    } else {
                                       currentMode = 1;
                                       delayTimer = 0;
                                       delayTimer = (short)(overflow >= delayTimer ? 0 : delayTimer - overflow);
                                    }
                                 } else if (currentMode == 1) {
                                    isReady = true;
                                    currentMode = 0;
                                    delayTimer = maxTime;
                                    delayTimer = (short)(overflow >= delayTimer ? 0 : delayTimer - overflow);
                                 }
                              }
                           }

                           if (backgroundPanel.visible) {
                              if (!leftBarSegments[0].isDone()) {
                                 leftBarSegments[0].advance(frameTime);
                              } else {
                                 effects[0].advance(frameTime);
                              }

                              if (effects[0].isDone()) {
                                 backgroundPanel.visible = false;
                              }

                              backgroundPanel.setPosition(effects[0].getValue(), leftBarSegments[0].getValue());
                           }

                           for(int index = 0; index < sprites.length; ++index) {
                              if ((activeEnemyMask & 1 << index) != 0) {
                                 sprites[index].update(frameTime);
                                 if (sprites[index].finished) {
                                    activeEnemyMask &= ~(1 << index);
                                    sprites[index].animation.visible = false;
                                 }
                              }
                           }

                           for(int index = 0; index < animals.length; ++index) {
                              if ((activeActorMask & 1 << index) != 0) {
                                 if (!animals[index].frontView.visible) {
                                    activeActorMask &= ~(1 << index);
                                 } else {
                                    Camera marker = animals[index];
                                    marker.frontView.setFrame(frameTime);
                                    marker.follow();
                                    if (!animals[index].target.offscreen) {
                                       dragVector.set(animals[index].frontView.sprite.offsetX << 10, animals[index].frontView.sprite.offsetY << 10);
                                       dragVector.posX -= canvasWidth / 2 << 10;
                                       dragVector.posY -= canvasHeight / 2 << 10;
                                       int larger = Math.max(canvasWidth, canvasHeight);
                                       int radius = larger / 2;
                                       if (dragVector.lengthSquared() <= radius * radius << 10) {
                                          animals[index].frontView.visible = false;
                                          animals[index].backView.visible = false;
                                       }
                                    }
                                 }
                              }
                           }

                           for(int index = 0; index < sprites2.length; ++index) {
                              if ((activeTurretMask & 1 << index) != 0) {
                                 sprites2[index].setFrame(frameTime);
                                 if (sprites2[index].getSprite().isFinished()) {
                                    if (!sprites2[index].visible) {
                                       activeTurretMask &= ~(1 << index);
                                    } else {
                                       sprites2[index].visible = false;
                                    }
                                 }
                              }
                           }

                           endCode = 0;
                           if (phase == 0) {
                              colorChannels[0] = approach(colorChannels[0], frameTime * 10, (colorBase >> 16 & 255) << 10);
                              colorChannels[1] = approach(colorChannels[1], frameTime * 10, (colorBase >> 8 & 255) << 10);
                              colorChannels[2] = approach(colorChannels[2], frameTime * 10, (colorBase & 255) << 10);
                              bgColor = (colorChannels[0] >> 10 << 16) + (colorChannels[1] >> 10 << 8) + (colorChannels[2] >> 10);
                              buffer.posX = approach(buffer.posX, frameTime * 409600 >> 10, -40960);
                              boolean faded = true;
                              if (colorChannels[0] >> 10 != (colorBase >> 16 & 255)) {
                                 faded = false;
                              } else if (colorChannels[1] >> 10 != (colorBase >> 8 & 255)) {
                                 faded = false;
                              } else if (colorChannels[2] >> 10 != (colorBase & 255)) {
                                 faded = false;
                              } else if (buffer.posX != -40960) {
                                 faded = false;
                              }

                              if (faded) {
                                 setPhase(1);
                              }
                           } else if (phase == 1) {
                              buffer.posX = approach(buffer.posX, frameTime * 102400 >> 10, -40960);
                              if (introTicks >= 13000 && buffer.posX == -40960) {
                                 GameLogic.runEvent((short)0);
                                 stageTitleVisible = false;
                                 GameLogic.paused = false;
                                 int messageId = -1;
                                 if (stageKind == 3) {
                                    messageId = 570360076;
                                 } else if (stageKind == 4) {
                                    messageId = 570360077;
                                 }

                                 if (messageId != -1) {
                                    showMessage(messageId);
                                 }

                                 setPhase(2);
                              } else if (!stageTitleSlide[0].isDone()) {
                                 stageTitleSlide[0].advance(frameTime);
                                 stageTitleX = stageTitleSlide[0].getValue();
                              } else if (stageTitleSlide[0].startValue >> 10 < 0) {
                                 Ramp.setupChainTwo(stageTitleSlide, stageTitleX, canvasWidth, 400, 1500);
                                 stageTitleX = stageTitleSlide[0].getValue();
                              } else {
                                 int before = introTicks / 12;
                                 if (introTicks / 1000 < 12) {
                                    introTicks += frameTime * (12 - introTicks / 1000);
                                 } else {
                                    introTicks += frameTime;
                                 }

                                 int after = introTicks / 12;
                                 if (before < 1024) {
                                    if (after >= 1024) {
                                       GameLogic.player.motion.reset();
                                       GameLogic.setRotation(0);
                                       GameLogic.sendAlert((byte)9);
                                    } else {
                                       int travel = canvasWidth + canvasWidth / 2;
                                       int scroll = after * 720;
                                       int startX = -(travel << 10) + travel * after;
                                       GameLogic.player.motion.vel.posX = 0;
                                       GameLogic.player.motion.setPosition(startX, GameLogic.player.motion.pos.posY);
                                       GameLogic.setRotation((scroll >> 10) / CharacterSprite.angleStep * CharacterSprite.angleStep << 10);
                                    }
                                 }
                              }
                           } else if (phase == 3) {
                              boolean phaseDone = false;
                              if (introTicks < 1000) {
                                 introTicks += frameTime;
                              } else if (!GameLogic.player.offscreen) {
                                 buffer.clear();
                                 GameLogic.player.motion.vel.posX = 61440;
                              } else if (busy) {
                                 phaseDone = true;
                              } else {
                                 phaseDone = true;
                                 buffer.posX = approach(buffer.posX, frameTime * 409600 >> 10, -1638400);

                                 for(int index = 0; index < 4; ++index) {
                                    if (groups[index] != null) {
                                       Layer layer = groups[index];
                                       if (layer.count != 0) {
                                          phaseDone = false;
                                       }
                                    }
                                 }

                                 if (phaseDone) {
                                    colorChannels[0] = approach(colorChannels[0], frameTime * 10, 25600);
                                    colorChannels[1] = approach(colorChannels[1], frameTime * 10, 25600);
                                    colorChannels[2] = approach(colorChannels[2], frameTime * 10, 25600);
                                    bgColor = (colorChannels[0] >> 10 << 16) + (colorChannels[1] >> 10 << 8) + (colorChannels[2] >> 10);
                                    if (colorChannels[0] != 25600) {
                                       phaseDone = false;
                                    } else if (colorChannels[1] != 25600) {
                                       phaseDone = false;
                                    } else if (colorChannels[2] != 25600) {
                                       phaseDone = false;
                                    } else if (!GameLogic.player.offscreen) {
                                       phaseDone = false;
                                    }
                                 }
                              }

                              if (phaseDone) {
                                 if (busy) {
                                    resetFlags();
                                    introActive = true;
                                    dialogDone = false;
                                    anim_time = 0;
                                    setScreenState(10);
                                    animateDialog(1, false);
                                 } else {
                                    if (stageKind != 3 && stageKind != 4) {
                                       byte lane = currentLane;
                                       ScriptData laneDef = levelDefs[lane];
                                       boolean practice = stageKind == 2 || stageKind == 1;
                                       boolean lastOfLane = currentStep == laneDef.stageCount - 1 && maxLane <= lane;
                                       showPageFive = GameLogic.score >= checkpointB && !practice;
                                       showPageFour = isLevelWon() && !practice;
                                       showPageNine = lastOfLane;
                                       score = practice ? 0 : GameLogic.score;
                                       showPageEight = lastOfLane;
                                       showPageSeven = isLevelWon() || practice;
                                       int score = GameLogic.score;
                                       byte level = currentLevelIndex;
                                       showPageThree = score > itemCounts[level] && itemCounts[level] != 0;

                                       for(int index = 0; index < laneDef.stageCount; ++index) {
                                          byte stage = laneDef.stages[(byte)index];
                                          if (currentLevelIndex == stage) {
                                             if (hasUnlocked(stage)) {
                                                showPageSeven = false;
                                             }
                                          } else if (!hasUnlocked(stage)) {
                                             showPageSeven = false;
                                          }
                                       }

                                       showDialog(false);
                                    } else {
                                       showPageFive = false;
                                       showPageFour = false;
                                       showPageNine = false;
                                       score = GameLogic.score;
                                       showPageEight = false;
                                       showPageSeven = false;
                                       showPageThree = GameLogic.score > itemCounts[currentLevelIndex];
                                       showDialog(true);
                                    }

                                    if (stageKind != 3 && stageKind != 4) {
                                       byte stepIndex = currentStep;
                                       byte lane = currentLane;
                                       byte unlockedStep = lastOption;
                                       byte unlockedLane = maxLane;
                                       int score = GameLogic.score;
                                       boolean won = isLevelWon();
                                       boolean passed = score >= checkpointB;
                                       ScriptData finalLane = levelDefs[4];
                                       if (stageKind == 2 || stageKind == 1) {
                                          score = 0;
                                          won = true;
                                          passed = true;
                                       }

                                       if (lane >= unlockedLane && stepIndex >= unlockedStep) {
                                          byte level = currentLevelIndex;
                                          long collected = collectedFlags;
                                          long levelBit = 1L << level;
                                          if (won) {
                                             clearedStages |= levelBit;
                                          }

                                          if (passed) {
                                             markedMask |= levelBit;
                                          }

                                          if (collected != 0L) {
                                             flags |= collected;
                                          }

                                          if (currentLane >= maxLane && currentStep + 1 > lastOption) {
                                             lastOption = (byte)(currentStep + 1);
                                          }

                                          if (itemCounts[level] < score) {
                                             itemCounts[level] = score;
                                          }

                                          levelCompleted = true;
                                          if (stepIndex + 1 < levelDefs[lane].stageCount) {
                                             setStep((byte)(stepIndex + 1));
                                             nextLevel = (short)levelDefs[lane].stages[(byte)(stepIndex + 1)];
                                          } else {
                                             if (maxLane < currentLane + 1 && currentLane < 5) {
                                                maxLane = (byte)(currentLane + 1);
                                                if ((activeLevel = (byte)(currentLane + 1)) == 5) {
                                                   activeLevel = -1;
                                                }

                                                lastOption = 0;
                                             }

                                             currentLane = activeLevel;
                                             currentStep = 0;
                                             levelCompleted = true;
                                          }
                                       } else {
                                          updateProgress(currentLevelIndex, passed, won, score, collectedFlags);
                                       }

                                       if (currentLevelIndex == finalLane.stages[(byte)(finalLane.stageCount - 1)]) {
                                          currentLane = -1;
                                          currentStep = 0;
                                          levelCompleted = true;
                                          isAutoPlay = true;
                                       }
                                    } else {
                                       updateProgress(currentLevelIndex, false, false, GameLogic.score, 0L);
                                    }
                                 }
                              }
                           } else if (phase == 2) {
                              if (GameLogic.mode != 3) {
                                 GameLogic.updateSpawns(frameTime);
                              }

                              if ((stageKind == 1 || stageKind == 0) && timePercent(GameLogic.score) >= 102400) {
                                 GameLogic.setBossFlag();
                              }

                              if (stageKind == 4) {
                                 if (GameLogic.getMissCount() != 0 || GameLogic.energy != 100) {
                                    GameLogic.pauseGame();
                                    finishLevel();
                                 }
                              } else if (stageKind == 3) {
                                 if (GameLogic.energy <= 0) {
                                    GameLogic.pauseGame();
                                    finishLevel();
                                 }
                              } else if (GameLogic.energy <= 0) {
                                 GameLogic.pauseGame();
                                 failLevel();
                              } else if (GameLogic.isWaveDone()) {
                                 Layer playerLayer = groups[4];
                                 if (playerLayer.count == 1) {
                                    GameLogic.pauseGame();
                                    if (stageKind != 2 && timePercent(GameLogic.score) < 102400) {
                                       failLevel();
                                    } else {
                                       finishLevel();
                                    }
                                 }
                              }

                              if (pageCount < checkpointA && GameLogic.score >= checkpointA) {
                                 bottomBar.setCharacter(10, false);
                              }

                              if (pageCount < checkpointB && GameLogic.score >= checkpointB) {
                                 alertLabel.setCharacter(11, false);
                              }

                              pageCount = GameLogic.score;
                           }

                           if (GameLogic.mode != 3) {
                              int targetSpeed;
                              if ((targetSpeed = (int)(-((Sprite)GameLogic.player).speed * 2048000L / GameLogic.getSpeedLimit())) != 0) {
                                 buffer.posY = approach(buffer.posY, frameTime * 40960 >> 10, targetSpeed);
                              } else {
                                 buffer.posY = approach(buffer.posY, frameTime * 20480 >> 10, targetSpeed);
                              }

                              if (buffer.posY > 204800) {
                                 buffer.posY = 204800;
                              } else if (buffer.posY < -204800) {
                                 buffer.posY = -204800;
                              }

                              for(int index = 0; index < 5; ++index) {
                                 if (index != 4 && groups[index] != null) {
                                    multiplyVectors(groups[index].velocity, buffer, groups[index].parallax);
                                 }
                              }
                           }

                           // Screen shake: drift towards a random offset until the timer runs out.
                           if ((shakeTimer = frameTime >= shakeTimer ? 0 : shakeTimer - frameTime) == 0) {
                              currentPos.clear();
                           } else {
                              int rate = frameTime * 100;
                              currentPos.posX = approach(currentPos.posX, rate, shakeTarget.posX);
                              currentPos.posY = approach(currentPos.posY, rate, shakeTarget.posY);
                              if (shakeTarget.posX == currentPos.posX) {
                                 int amount = -sign(shakeTarget.posX) * randomRange(2, 5);
                                 shakeTarget.posX = amount << 10;
                              }

                              if (shakeTarget.posY == currentPos.posY) {
                                 int amount = -sign(shakeTarget.posY) * randomRange(2, 5);
                                 shakeTarget.posY = amount << 10;
                              }

                              if (Math.abs(shakeTarget.posX) <= 512 || Math.abs(shakeTarget.posY) <= 512) {
                                 shakeTarget.clear();
                              }
                           }

                           if (groups[0] != null) {
                              groups[0].setShake(currentPos);
                           }

                           if (groups[0] != null) {
                              groups[0].setShake(currentPos);
                           }

                           if (groups[1] != null) {
                              groups[1].setShake(currentPos);
                           }

                           if (groups[2] != null) {
                              groups[2].setShake(currentPos);
                           }

                           if (groups[3] != null) {
                              groups[3].setShake(currentPos);
                           }

                           groups[4].setShake(currentPos);

                           for(int index = 0; index < groups.length; ++index) {
                              if (groups[index] != null) {
                                 Layer layer = groups[index];
                                 // Drop items marked for removal and compact the rest.
                                 int oldCount = layer.count;
                                 layer.count = 0;

                                 for(int item = 0; item < oldCount; ++item) {
                                    if (((Sprite)layer.items[item]).state == 1) {
                                       ((Sprite)layer.items[item]).state = 2;
                                    } else {
                                       layer.items[layer.count] = layer.items[item];
                                       ++layer.count;
                                    }
                                 }

                                 if (!layer.interactive) {
                                    if (!layer.frozen) {
                                       layer.scroll.posX = layer.scroll.posX + (int)((long)layer.velocity.posX * frameTime >> 10);
                                       layer.scroll.posY = layer.scroll.posY + (int)((long)layer.velocity.posY * frameTime >> 10);

                                       for(int item = 0; item < layer.count; ++item) {
                                          layer.items[item].step(frameTime);
                                       }

                                       for(int item = 0; item < layer.count; ++item) {
                                          Sprite sprite = layer.items[item];
                                          if (sprite.offscreen) {
                                             int x = ((Entity)sprite).x;
                                             int y = ((Entity)sprite).y;
                                             int shiftX = 0;
                                             int shiftY = 0;
                                             if (x < 0 && layer.velocity.posX < 0) {
                                                shiftX = layer.width;
                                             } else if (x > layer.width && layer.velocity.posX > 0) {
                                                shiftX = -layer.width;
                                             }

                                             if (y < 0 && layer.velocity.posY < 0) {
                                                shiftY = layer.height;
                                             } else if (y > layer.height && layer.velocity.posY > 0) {
                                                shiftY = -layer.height;
                                             }

                                             sprite.motion.pos.posX += shiftX << 10;
                                             sprite.motion.pos.posY += shiftY << 10;
                                             if (shiftX != 0 && layer.recycle) {
                                                sprite.state = 1;
                                             }
                                          }

                                          ((Entity)sprite).x = sprite.motion.pos.posX + layer.scroll.posX + layer.offset.posX >> 10;
                                          ((Entity)sprite).y = sprite.motion.pos.posY + layer.scroll.posY + layer.offset.posY >> 10;
                                       }
                                    }
                                 } else if (!layer.frozen) {
                                    for(int item = 0; item < layer.count; ++item) {
                                       if (((Entity)layer.items[item]).kind == 7) {
                                          GameLogic.tick(frameTime);
                                       } else {
                                          layer.items[item].step(frameTime);
                                       }

                                       if (((Sprite)layer.items[item]).state == 1) {
                                          layer.items[item].active = false;
                                       }
                                    }

                                    if (layer.collides) {
                                       for(int item = 0; item < layer.count; ++item) {
                                          if (((Entity)layer.items[item]).kind == 7) {
                                             for(int other = 0; other < layer.count; ++other) {
                                                if (other != item) {
                                                   layer.contact.target = layer.items[other];
                                                   layer.contact.source = layer.items[item];
                                                   layer.contact.consumed = false;
                                                   GameLogic.checkContact(layer.items[other], layer.contact);
                                                   if (layer.contact.consumed) {
                                                      GameLogic.applyTarget(layer.contact);
                                                      layer.items[other].handleEvent(layer.contact);
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }

                                    for(int item = 0; item < layer.count; ++item) {
                                       Sprite sprite = layer.items[item];
                                       ((Entity)sprite).x = (sprite.motion.pos.posX + layer.offset.posX >> 10) + layer.originX;
                                       ((Entity)sprite).y = (sprite.motion.pos.posY + layer.offset.posY >> 10) + layer.originY;
                                    }
                                 } else if (layer.interactive) {
                                    GameLogic.tick(frameTime);
                                 }
                              }
                           }

                           bgPos = GameLogic.offset;
                           setCamera(GameLogic.score);
                           short health = GameLogic.energy;
                           offsetY = health << 10;
                           short combo = GameLogic.comboCount;
                           if (canPaint) {
                              if (combo != backgroundPanel.value) {
                                 backgroundPanel.setValue(combo);
                                 short height = backgroundPanel.height;
                                 short bounce = backgroundPanel.getTotalWidth();
                                 leftBarSegments[0].setup(canvasHeight + height, canvasHeight - (height + 13), 200, 0);
                                 leftBarSegments[0].next = leftBarSegments[1];
                                 leftBarSegments[1].setup(canvasHeight - (height + 13), canvasHeight - (height - 4), 150, 0);
                                 leftBarSegments[1].next = leftBarSegments[2];
                                 leftBarSegments[2].setup(canvasHeight - (height - 4), canvasHeight - (height + 5), 100, 400);
                                 effects[0].setup(5, 16, 100, 0);
                                 effects[0].next = effects[1];
                                 effects[1].setup(16, 20, 50, 100);
                                 effects[1].next = effects[2];
                                 effects[2].setup(20, -bounce, 500, 0);
                                 backgroundPanel.setPosition(effects[0].getValue(), leftBarSegments[0].getValue());
                              }

                              if (combo == 0) {
                                 backgroundPanel.visible = false;
                              } else {
                                 backgroundPanel.visible = true;
                              }
                           }

                           int percent = timePercent(GameLogic.score);
                           if (frameStep != percent) {
                              frameStep = percent;
                              cursorY = 261120;
                           }

                           if (GameLogic.score >= checkpointA) {
                              int score = GameLogic.score;
                              int progress;
                              if (checkpointB == 0) {
                                 progress = 102400;
                              } else if (score != 0) {
                                 long range = checkpointB - checkpointA << 10;
                                 long reached = score - checkpointA << 10;
                                 progress = range > 0L && reached > 0L ? (int)((reached << 10) / range * 100L) : 0;
                              } else {
                                 progress = 0;
                              }

                              if (cursorX != progress && frameCount >= 102400) {
                                 cursorX = progress;
                                 cursorY = 261120;
                              }
                           }

                           if (cheatsEnabled && isActionFired(1024)) {
                              GameLogic.score = Math.max(checkpointA, checkpointB);
                              finishLevel();
                           }
                        }

                        byte code;
                        nextMenuState = currentState != 50 ? (code = (byte)endCode) != 0 ? codeToValue(code) : 0 : 0;
                        if (leftRailBars != null && (!leftRailBars[0].isDone() || !rightRailBars[0].isDone() || !panelRamps[0].isDone() || !bottomMenus[0].isDone())) {
                           updateScroll(delta);
                        } else if (isLastPage && (leftRailBars[0].getValue() < canvasHeight || rightRailBars[0].getValue() < canvasHeight) && (menuSelection += delta) >= animTarget) {
                           int barHeight = lineHeight;
                           int bottom = canvasHeight;
                           int quarter = barHeight / 4;
                           int top = canvasHeight - (barHeight + quarter);
                           leftRailBars[0].setup(top, top - barHeight / 2, 100, 0);
                           leftRailBars[1].setup(leftRailBars[0].endValue >> 10, top - barHeight, 40, 100);
                           leftRailBars[2].setup(leftRailBars[1].endValue >> 10, top, 120, 0);
                           leftRailBars[3].setup(leftRailBars[2].endValue >> 10, bottom, 220, 0);
                           leftRailBars[0].next = leftRailBars[1];
                           leftRailBars[1].next = leftRailBars[2];
                           leftRailBars[2].next = leftRailBars[3];
                           leftRailBars[3].next = null;
                           rightRailBars[0].setup(top, bottom, 150, 0);
                           rightRailBars[0].next = null;
                        }
                     } else {
                        suspendPlay();
                        clearKeys();
                        nextMenuState = 32;
                     }

                     if (hasDemo() && currentLevelIndex > 0) {
                        nextMenuState = 55;
                        linkScroll = 0;
                        loadingVisible = false;
                        messageVisible = false;
                        listActive = false;
                        creditsActive = false;
                        inTitleScreen = false;
                     }
                  } else if (currentState == 14) {
                     int remaining = pauseCounter;
                     if ((pauseCounter = delta >= remaining ? 0 : remaining - delta) != 0 && !hadInput) {
                        updateScroll(delta);
                     } else {
                        loadAssetTables();
                        configureSoftKeys(0);
                        nextMenuState = 21;
                     }
                  } else if (currentState == 44) {
                     if (!isBusy) {
                        nextMenuState = 43;
                     }
                  } else if (currentState == 56) {
                     if (isActionFired(16) || isActionFired(4194304)) {
                        if (maxLane <= 1 && lastOption <= 1) {
                           nextMenuState = 40;
                        } else {
                           nextMenuState = 41;
                        }
                     }

                     if (isActionFired(2097152)) {
                        nextMenuState = 22;
                     }
                  } else if (currentState == 55) {
                     if (menuState == 2 && (isActionFired(16) || isActionFired(4194304))) {
                        try {
                           ((MIDlet)game).platformRequest(demoUrl);
                        } catch (Exception error) {
                           ((MIDlet)game).notifyDestroyed();
                        }
                     }

                     if (isActionFired(2097152)) {
                        nextMenuState = 22;
                     }

                     if (isActionFired(256) && --linkScroll < 0) {
                        linkScroll = 0;
                     }

                     if (isActionFired(128)) {
                        if (lines.length > linkWindow) {
                           if (++linkScroll > lines.length - linkWindow) {
                              linkScroll = lines.length - linkWindow;
                           }
                        } else {
                           linkScroll = 0;
                        }
                     }
                  } else if (currentState == 48) {
                     if (!isBusy) {
                        if (hasDemo()) {
                           nextMenuState = 55;
                           linkScroll = 0;
                           loadingVisible = false;
                           messageVisible = false;
                           listActive = false;
                           creditsActive = false;
                           inTitleScreen = false;
                        } else {
                           nextMenuState = 22;
                        }
                     }
                  } else if (currentState == 49) {
                     if (!isBusy) {
                        nextMenuState = 41;
                     }
                  } else {
                     if (currentState == 41) {
                        if (backPressed) {
                           if (hitCount == 0) {
                              nextMenuState = 22;
                           }
                        } else if (selectPressed && hitCount == 1) {
                           if (hasDemo()) {
                              if (selectedStep > 0) {
                                 nextMenuState = 55;
                                 linkScroll = 0;
                                 loadingVisible = false;
                                 messageVisible = false;
                                 listActive = false;
                                 creditsActive = false;
                                 inTitleScreen = false;
                              } else {
                                 nextMenuState = nextLevelState();
                              }
                           } else {
                              nextMenuState = nextLevelState();
                           }
                        }
                     } else if (currentState == 47) {
                        if (backPressed) {
                           if (finished) {
                              nextMenuState = 48;
                           } else if (stateStackSize > 0) {
                              nextMenuState = 1;
                           }
                        } else if (selectPressed) {
                           textLayoutPending = false;
                           isLastPage = true;
                           byte level = currentLevelIndex;
                           byte levelMode = mode;
                           int laneIndex = -1;
                           int stepIndex = -1;

                           // Find the lane and step that hold the chosen level.
                           for(int lane = 0; lane < 5; ++lane) {
                              ScriptData laneDef = levelDefs[(byte)lane];

                              for(int stage = 0; stage < laneDef.stageCount; ++stage) {
                                 if (laneDef.stages[(byte)stage] == level) {
                                    laneIndex = lane;
                                    stepIndex = stage;
                                    break;
                                 }
                              }

                              if (laneDef.finalStage == level) {
                                 laneIndex = lane;
                                 stepIndex = laneDef.stageCount;
                                 break;
                              }

                              if (laneDef.extraStage == level) {
                                 laneIndex = lane;
                                 stepIndex = laneDef.stageCount + 1;
                                 break;
                              }
                           }

                           setLevel((byte)laneIndex);
                           if (levelMode == 0) {
                              setStep((byte)stepIndex);
                           }

                           nextMenuState = startLevel(level, levelMode);
                        }
                     } else if (backPressed) {
                        if (currentState == 22) {
                           dialogText = readString(570360095);
                           dialogNextState = 39;
                           nextMenuState = 33;
                           clearKeys();
                        } else if (currentState != 63 && currentState != 64) {
                           if (currentState == 60 && stateStackSize == 0) {
                              nextMenuState = 36;
                           } else if (currentState == 33 && stateStackSize <= 0 && dialogReturnState != 0) {
                              nextMenuState = dialogReturnState;
                           } else if (stateStackSize > 0) {
                              nextMenuState = 1;
                           }
                        } else {
                           nextMenuState = 39;
                        }
                     }

                     if (currentState == 40) {
                        if (atEnd) {
                           byte firstStage = levelDefs[0].stages[0];
                           reset();
                           currentLane = 0;
                           currentStep = 0;
                           hasSave = true;
                           save();
                           nextMenuState = startLevel(firstStage, (byte)0);
                        }
                     } else if (currentState == 42 && atEnd) {
                        nextMenuState = 48;
                     }

                     if (selectPressed) {
                        String label = menuOptions != null ? menuOptions[selection] : "";
                        switch (currentState) {
                           case 6:
                              if (soundEnabled = selection == 1) {
                                 vibrationEnabled = false;
                              }

                              nextMenuState = 9;
                              stateStackSize = 0;
                              break;
                           case 22:
                              if (label.equals(readString(570360114))) {
                                 if (maxLane <= 0 && lastOption <= 0) {
                                    nextMenuState = 40;
                                    break;
                                 }

                                 nextMenuState = 41;
                                 break;
                              }

                              if (label.equals(readString(570360122))) {
                                 nextMenuState = 46;
                                 break;
                              }

                              if (label.equals(readString(570360253))) {
                                 if (hasDemo()) {
                                    nextMenuState = 56;
                                    loadingVisible = false;
                                    messageVisible = false;
                                    listActive = false;
                                    creditsActive = false;
                                    inTitleScreen = false;
                                    break;
                                 }

                                 if (maxLane <= 0 && lastOption <= 0) {
                                    nextMenuState = 40;
                                    break;
                                 }

                                 nextMenuState = 41;
                                 break;
                              }

                              if (label.equals(readString(570360251))) {
                                 if (menuState == 2) {
                                    try {
                                       ((MIDlet)game).platformRequest(demoUrl);
                                    } catch (Exception error) {
                                       ((MIDlet)game).notifyDestroyed();
                                    }
                                 }
                                 break;
                              }

                              if (label.equals(readString(570360256))) {
                                 if (menuState == 2) {
                                    try {
                                       ((MIDlet)game).platformRequest(marketUrl);
                                    } catch (Exception error) {
                                       ((MIDlet)game).notifyDestroyed();
                                    }
                                 }
                                 break;
                              }

                              if (label.equals(readString(570360116))) {
                                 nextMenuState = 27;
                                 break;
                              }

                              if (label.equals(readString(570360119))) {
                                 nextMenuState = 28;
                                 break;
                              }

                              if (label.equals(readString(570360113))) {
                                 nextMenuState = 29;
                                 break;
                              }

                              if (label.equals(null)) {
                                 nextMenuState = 37;
                                 break;
                              }

                              dialogText = readString(570360095);
                              dialogNextState = 39;
                              nextMenuState = 33;
                              break;
                           case 27:
                              if (!label.equals(readString(570360109)) && !label.equals(readString(570360110))) {
                                 if (!label.equals(readString(570360111)) && !label.equals(readString(570360112))) {
                                    if (label.equals(readString(570360136))) {
                                       nextMenuState = 45;
                                    }
                                 } else {
                                    applyOption(1);
                                 }
                              } else {
                                 applyOption(0);
                              }

                              menuOptions = buildOptionsMenu();
                              break;
                           case 32:
                              inputLocked = false;
                              if (label.equals(readString(570360107))) {
                                 finished = false;
                                 nextMenuState = 47;
                              } else if (label.equals(readString(570360119))) {
                                 nextMenuState = 28;
                              } else if (label.equals(readString(570360116))) {
                                 nextMenuState = 27;
                              } else if (label.equals(readString(570360118))) {
                                 dialogText = readString(570360097);
                                 dialogNextState = 48;
                                 nextMenuState = 33;
                              } else {
                                 nextMenuState = 43;
                                 playSound(0, true);
                              }

                              releaseKey(-1);
                              break;
                           case 50: {
                              byte code;
                              if ((nextMenuState = codeToValue(code = (byte)endCode)) != 47) {
                                 if (code != 5 && code != 6) {
                                    updateProgress(currentLevelIndex, GameLogic.score >= checkpointB, isLevelWon(), GameLogic.score, 0L);
                                 } else {
                                    updateProgress(currentLevelIndex, false, false, GameLogic.score, 0L);
                                 }

                                 if (currentStep < nextLevel) {
                                    currentStep = nextLevel != -1 ? (byte)nextLevel : currentStep;
                                 }

                                 save();
                              }
                              break;
                           }
                           case 51:
                              nextMenuState = 52;
                              break;
                           case 52: {
                              int levelMode = 0;
                              if (selection == levelCount - 1) {
                                 levelMode = 2;
                              } else if (selection == levelCount - 2) {
                                 levelMode = 1;
                              }

                              nextMenuState = startLevel((byte)selection, (byte)levelMode);
                              break;
                           }
                           case 60:
                              if (selection == 0) {
                                 isReturnToMenu = true;
                              } else {
                                 isReturnToMenu = false;
                              }

                              if ("push".equals(null)) {
                                 pendingLink = buildUpgradeUrl("");
                                 nextMenuState = 38;
                                 break;
                              }

                              nextMenuState = 61;
                              break;
                           case 61:
                              if (codeCharWidth == 9) {
                                 if (callUrl(buildUpgradeUrl(String.valueOf(codeChars).trim()))) {
                                    nextMenuState = 63;
                                    break;
                                 }

                                 nextMenuState = 64;
                                 break;
                              }

                              nextMenuState = 62;
                              break;
                           default:
                              break;
                        }

                        if (nextMenuState != 0 && nextMenuState != 9) {
                           clearKeys();
                        }

                        switch (currentState) {
                           case 4:
                              selectLevel(commandLabels2[menuCursor]);
                              menuCursor = 0;
                              nextMenuState = 5;
                              break;
                           case 24:
                              nextMenuState = 22;
                              break;
                           case 33:
                              nextMenuState = dialogNextState;
                              break;
                           case 34:
                              nextMenuState = 44;
                              break;
                           case 35:
                              nextMenuState = 39;
                              break;
                           case 36:
                              menuBackTarget = 39;
                              nextMenuState = 35;
                              break;
                           case 45:
                              deleteRecordStore(1);
                              reset();
                              load();
                              nextMenuState = 22;
                              break;
                           default:
                              break;
                        }
                     }

                     switch (currentState) {
                        case 2:
                           currentState = 3;
                           break;
                        case 3: {
                           try {
                              DataInputStream stream;
                              itemOffsets = new int[(stream = openEntryStream(541328124)).readInt()];

                              for(int index = 0; index < itemOffsets.length; ++index) {
                                 itemOffsets[index] = stream.readInt();
                              }

                              int itemCount;
                              itemNames = new String[itemCount = stream.readUnsignedByte()];
                              itemValues = new String[itemCount];
                              itemIds = new int[itemCount];

                              for(int index = 0; index < itemCount; ++index) {
                                 itemNames[index] = stream.readUTF();
                                 itemValues[index] = stream.readUTF();
                                 itemIds[index] = stream.readInt();
                              }
                           } catch (IOException ignored) {
                           }

                           languageNames = itemValues;
                           commandLabels2 = itemNames;

                           version = game.getPropertyOr("MIDlet-Version", "0.0.0");
                           leftKeyCode = Integer.parseInt(game.getPropertyOr("Glu-Left-Key-Code", String.valueOf(-6)));
                           rightKeyCode = Integer.parseInt(game.getPropertyOr("Glu-Right-Key-Code", String.valueOf(-7)));
                           backKeyCode = Integer.parseInt(game.getPropertyOr("Glu-Back-Key-Code", String.valueOf(255)));
                           if (isSoftkeyReversed = parseBoolean(game.getPropertyOr("Glu-Softkey-Reverse", "false"))) {
                              leftPriority = 2;
                              rightPriority = 1;
                           } else {
                              leftPriority = 1;
                              rightPriority = 2;
                           }

                           leftLabel = "OK".toCharArray();
                           leftCommand = new Command("+", 1, leftPriority);
                           rightCommand = new Command("-", 1, rightPriority);
                           ignoreNotify = parseBoolean(game.getPropertyOr("Glu-Ignore-Notify", null));
                           vibrationUnsupported = parseBoolean(game.getPropertyOr("Glu-No-Vibration", null));
                           soundUnsupported = parseBoolean(game.getPropertyOr("Glu-No-Settings", null));
                           useBackBuffer = parseBoolean(game.getPropertyOr("Glu-Use-Double-Buffer", null));
                           cheatsEnabled = parseBoolean(game.getPropertyOr("Glu-Cheats-Enable", null));
                           isLocalized = parseBoolean(game.getPropertyOr("Glu-Test-Localisation", null));
                           idleThreshold = Integer.parseInt(game.getPropertyOr("Glu-Idle-Threshold", "0"));
                           selectLevel(game.getPropertyOr("Glu-Locale", null));
                           setCanvasSize(((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());
                           boolean settingsLoaded = false;
                           if (hasRecordStore(0)) {
                              try {
                                 byte[] data = loadRecord(0, 1);
                                 vibrationEnabled = new DataInputStream(new ByteArrayInputStream(data)).readBoolean();
                                 settingsLoaded = true;
                              } catch (IOException error) {
                                 deleteRecordStore(0);
                                 throw new RuntimeException("Control:  Could not load settings");
                              }
                           }

                           if (!settingsLoaded) {
                              vibrationEnabled = false;
                           }

                           reset();
                           levelCompleted = false;
                           load();
                           Font menuFont = Font.getFont(0, 1, 8);
                           int fontColor = 15906560;
                           font = menuFont;
                           bannerHeight = fontColor;
                           lineHeight = menuFont.getHeight();
                           menuFont.getBaselinePosition();
                           if (continueIndex == -1) {
                              nextMenuState = 4;
                              break;
                           }

                           nextMenuState = 5;
                           break;
                        }
                        case 5:
                           loadAssets();
                           nextMenuState = 6;
                           break;
                        case 9: {
                           if ((hudScale += Math.min(delta, 200)) > 1500) {
                              nextMenuState = 10;
                              break;
                           }

                           // Bounce the logo in over 1.5 seconds.
                           int bounceTime = hudScale % 500 - 250;
                           hudY = panelLeft * (bounceTime * bounceTime) / 62500;
                           hudX = canvasWidth - panelCenterX + panelCenterX * (1500 - hudScale) / 1500;
                           activeScreen = panels[0];
                           break;
                        }
                        case 10:
                           if (updateTimer(1, delta)) {
                              ++hudScale;
                           }

                           if (hudScale < panels.length) {
                              activeScreen = panels[hudScale];
                              break;
                           }

                           nextMenuState = 11;
                           break;
                        case 11:
                           if (updateTimer(1, delta)) {
                              nextMenuState = 12;
                           }
                           break;
                        case 12:
                           if (threads[0] == null) {
                              nextMenuState = 13;
                           }
                           break;
                        case 13:
                           if (updateTimer(1, delta)) {
                              currentScreen2 = null;
                              panels = null;
                              activeScreen = null;
                              nextMenuState = 14;
                              break;
                           }

                           hudScale += delta;
                           break;
                        case 21:
                           nextMenuState = 22;
                           break;
                        case 38:
                           pendingMidlet = pendingLink;
                           nextMenuState = 39;
                           break;
                        default:
                           break;
                     }
                  }

                  if (nextMenuState != 0) {
                     changeState(nextMenuState);
                  }
               }

               if (currentState == 39) {
                  gameThread = null;
                  if (pendingMidlet != null) {
                     GameCanvas.openUrl(game, pendingMidlet);
                  } else {
                     ((MIDlet)game).notifyDestroyed();
                  }
               }
            }

            if (!isSkipFrames) {
               paused = true;
               ((Canvas)canvas).repaint();
               ((Canvas)canvas).serviceRepaints();
            }

            long sleepTime = 100L;
            if (frameLimit == 0) {
               sleepTime = Math.max(0L - elapsed, 10L);
            }

            totalTime += elapsed;
            if (sleepTime > 0L) {
               try {
                  Thread.sleep(sleepTime);
               } catch (InterruptedException ignored) {
               }
            }
         } catch (Exception error) {
            gameThread = null;
         }
      }

      runningThread = null;
   }





















































































































































    public static void paint(Graphics graphics) {
        if (!paused) {
            return;
        }
        try {
            Graphics buffer;
            if (useBackBuffer && backBufferImage != null) {
                buffer = backBufferImage.getGraphics();
            } else {
                buffer = graphics;
            }
            synchronized (game) {
                if (currentState == 43) {
                    clearScreen(buffer);
                    buffer.setColor(bgColor);
                    buffer.fillRect(bounds.x, bounds.y, bounds.w, bounds.h);
                    if (messageBox.frame != -1) {
                        messageBox.render(buffer);
                    }
                    if (bottomBar.frame != -1) {
                        bottomBar.render(buffer);
                    }
                    if (alertLabel.frame != -1) {
                        alertLabel.render(buffer);
                    }
                    for (int i = 0; i < groups.length; i++) {
                        if (groups[i] != null) {
                            Layer group = groups[i];
                            for (int j = 0; j < group.count; j++) {
                                // objects of type 7 are drawn by the level itself
                                if (((Entity) group.items[j]).kind == 7) {
                                    GameLogic.render(buffer);
                                } else {
                                    group.items[j].paint(buffer);
                                }
                            }
                        }
                    }
                    if (gaugeVisible) {
                        if (gaugeParts[0] != null && gaugeParts[1] != null && gaugeParts[3] != null) {
                            int width = gaugeParts[0].getWidth();
                            int topHeight = gaugeParts[0].getHeight();
                            int height = topHeight + gaugeRows * gaugeParts[1].getHeight() + gaugeParts[3].getHeight();
                            hudBox.set(gaugeX, gaugeY, width, height);
                        }
                        if (hudBox.w != 0 && hudBox.h != 0 && hudBox.intersects(fullScreen)) {
                            int rightX = gaugeParts[0].getWidth() - gaugeParts[2].getWidth();
                            int topHeight = gaugeParts[0].getHeight();
                            gaugeParts[0].drawImage(buffer, gaugeX, gaugeY);
                            gaugeParts[3].drawImage(buffer, gaugeX, gaugeY + topHeight + gaugeParts[1].getHeight() * gaugeRows);
                            for (int row = 0; row < gaugeRows; row++) {
                                gaugeParts[1].drawImage(buffer, gaugeX, gaugeY + topHeight + row * gaugeParts[1].getHeight());
                                gaugeParts[2].drawImage(buffer, gaugeX + rightX, gaugeY + topHeight + row * gaugeParts[2].getHeight());
                            }
                            drawGaugeBar(buffer, targetBarColor, targetBarPercent << 10, topHeight);
                            drawGaugeBar(buffer, bonusBarColor, bonusBarPercent << 10, topHeight);
                        }
                    }
                    hud.drawDigits(buffer, 0);
                    hudImages[6].drawImage(buffer, 1, rightPanel.getValue() - 1);
                    currentScreen.drawDigits(buffer, 0);
                    backgroundPanel.draw(buffer);
                    for (int i = 0; i < sprites.length; i++) {
                        if ((activeEnemyMask & 1 << i) != 0) {
                            sprites[i].draw(buffer);
                        }
                    }
                    for (int i = 0; i < animals.length; i++) {
                        if ((activeActorMask & 1 << i) != 0) {
                            Camera pair = animals[i];
                            pair.backView.draw(buffer);
                            pair.frontView.draw(buffer);
                        }
                    }
                    for (int i = 0; i < sprites2.length; i++) {
                        if ((activeTurretMask & 1 << i) != 0) {
                            sprites2[i].draw(buffer);
                        }
                    }
                    if (isReady) {
                        buffer.setColor(flashColor);
                        buffer.fillRect(flashRect.x, flashRect.y, flashRect.w, flashRect.h);
                    }
                    if (GameLogic.mode == 3) {
                        for (int i = 0; i < keyCombo.count; i++) {
                            keyArrows[i].sprite.paint(buffer);
                        }
                    }
                    if (!isLastPage) {
                        drawDialog(buffer);
                    }
                    if (!dialogDone) {
                        if (introActive) {
                            buffer.setColor(0, 0, 0);
                            buffer.fillRect(0, 0, canvasWidth, canvasHeight);
                            if (pageMode == 0) {
                                // positions are fixed-point values with 10 fractional bits
                                if (captionWrap) {
                                    if (caption.length() * 10 > canvasWidth) {
                                        String[] parts = new String[2];
                                        for (int i = 0; i < caption.length(); i++) {
                                            if (caption.charAt(i) == ' ') {
                                                parts[0] = caption.substring(0, i);
                                                parts[1] = caption.substring(i + 1, caption.length());
                                                break;
                                            }
                                        }
                                        for (int i = 0; i < parts.length; i++) {
                                            int textX = canvasWidth - measureText(parts[i]) >> 1;
                                            drawText(buffer, parts[i], textX, (captionY >> 10) + i * 12);
                                        }
                                    } else {
                                        drawText(buffer, caption, captionX, captionY >> 10);
                                    }
                                } else if (caption.length() * 10 > canvasWidth) {
                                    String[] parts = new String[2];
                                    for (int i = 0; i < caption.length(); i++) {
                                        if (caption.charAt(i) == ' ') {
                                            parts[0] = caption.substring(0, i);
                                            parts[1] = caption.substring(i + 1, caption.length());
                                            break;
                                        }
                                    }
                                    for (int i = 0; i < parts.length; i++) {
                                        int textX = canvasWidth - measureText(parts[i]) >> 1;
                                        drawText(buffer, parts[i], textX, (captionY >> 10) + i * 12);
                                    }
                                } else {
                                    int length = caption.length();
                                    int textX = captionX;
                                    for (int i = 0; i < length; i++) {
                                        charBuffer[0] = caption.charAt(i);
                                        drawChars(buffer, charBuffer, textX, charAdvance[i] >> 10);
                                        textX += measureChars(charBuffer, 0, charBuffer.length);
                                    }
                                }
                            } else if (pageMode == 1) {
                                drawDialog(buffer);
                            } else if (pageMode == 2) {
                                int textY = (canvasHeight - (lineHeight << 1)) / 2;
                                int subtitleX = panelsRight[0].getValue();
                                int titleX = leftSlides[0].getValue();
                                drawText(buffer, labels[messageIndex], titleX, textY);
                                int subtitleY = textY + lineHeight;
                                drawText(buffer, scoreText, subtitleX, subtitleY);
                            }
                            // scrolling border tiles along the top and bottom edges
                            int borderWidth = borderSprite.getWidth();
                            int borderHeight = borderSprite.getHeight();
                            int tileCount = canvasWidth / borderWidth + 1;
                            int inset = dialog.getValue();
                            int scroll = anim_time * 50 >> 10;
                            int shift = scroll % (borderWidth + borderWidth / 2);
                            int tileX = borderWidth / -2;
                            int topY = -borderHeight;
                            int bottomY = canvasHeight;
                            for (int i = 0; i < tileCount; i++) {
                                borderSprite.drawImage(buffer, shift + -borderWidth / 2 + tileX, topY + inset);
                                borderSprite.drawImage(buffer, -shift - borderWidth + tileX, bottomY - inset);
                                tileX += borderWidth + borderWidth / 2;
                            }
                        }
                    }
                    if (stageTitleVisible) {
                        drawTextAligned(buffer, currentMessage, stageTitleX, stageTitleY, 20);
                    }
                    drawSoftKeys(buffer);
                } else if (currentState == 4) {
                    buffer.setColor(0);
                    buffer.fillRect(0, 0, canvasWidth, canvasHeight);
                    if (bobDirection) {
                        if (--bobOffset < -10) {
                            bobDirection = false;
                        }
                    } else if (++bobOffset > 10) {
                        bobDirection = true;
                    }
                    for (int i = 0; i < languageNames.length; i++) {
                        int textX = canvasWidth - measureText(languageNames[i]) >> 1;
                        if (menuCursor == i) {
                            drawTextAligned(buffer, languageNames[i], textX + bobOffset,
                                    (canvasHeight >> 1) - 3 * lineHeight + (lineHeight + 2 * canvasHeight / 320) * i, 0);
                        } else {
                            drawTextAligned(buffer, languageNames[i], textX,
                                    (canvasHeight >> 1) - 3 * lineHeight + (lineHeight + 2 * canvasHeight / 320) * i, 0);
                        }
                    }
                } else if (currentState == 56) {
                    clearScreen(buffer);
                    configureSoftKeys(5);
                    if (hintText == null) {
                        loadingText = readString(570360253);
                        hintText = formatString(readString(570360249), dictionaryWords);
                    } else {
                        int textX = canvasWidth - measureText(loadingText) >> 1;
                        drawTextAligned(buffer, loadingText, textX - 5, (canvasHeight >> 1) - 35, 0);
                        String[] parts = new String[2];
                        boolean split = false;
                        // split at the last space
                        for (int i = 0; i < hintText.length(); i++) {
                            if (hintText.charAt(i) == ' ') {
                                parts[0] = hintText.substring(0, i + 1);
                                parts[1] = hintText.substring(i + 1, hintText.length());
                                split = true;
                            }
                        }
                        if (split) {
                            int firstX = canvasWidth - measureText(parts[0]) >> 1;
                            drawTextAligned(buffer, parts[0], firstX, (canvasHeight >> 1) - 10, 0);
                            int secondX = canvasWidth - measureText(parts[1]) >> 1;
                            drawTextAligned(buffer, parts[1], secondX, canvasHeight >> 1, 0);
                        } else {
                            int hintX = canvasWidth - measureText(hintText) >> 1;
                            drawTextAligned(buffer, hintText, hintX, (canvasHeight >> 1) - 10, 0);
                        }
                        drawSoftKeys(buffer);
                    }
                } else if (currentState == 14) {
                    clearScreen(buffer);
                    drawSoftKeys(buffer);
                } else {
                    switch (currentState) {
                        case 2:
                        case 3:
                        case 5:
                            buffer.setClip(0, 0, canvasWidth, canvasHeight);
                            clearScreen(buffer);
                            buffer.setColor(0xffffff);
                            buffer.drawString("...", canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            clearScreen(buffer);
                            if (activeScreen != null) {
                                activeScreen.drawImage(buffer, hudX, hudY);
                            }
                            break;
                        case 12:
                            clearScreen(buffer);
                            currentScreen2.drawImage(buffer, hudPosX, hudPosY);
                            break;
                        case 13: {
                            clearScreen(buffer);
                            buffer.setColor(0x000000);
                            currentScreen2.drawImage(buffer, hudPosX, hudPosY);
                            int separatorNum = (currentScreen2.getHeight() * hudScale << 2) / 1000 / 10 / 3 + 1;
                            for (int i = 0; i < 10; i++) {
                                int lineWidth = currentScreen2.getWidth();
                                int lineBegin = hudY + currentScreen2.getHeight() * i / 10;
                                for (int y = 0; y < separatorNum; y++) {
                                    buffer.drawLine(hudX, lineBegin + y, hudX + lineWidth, lineBegin + y);
                                }
                            }
                            break;
                        }
                        case 55:
                            clearScreen(buffer);
                            drawTextAligned(buffer, helpLines[0], canvasWidth - measureText(helpLines[0]) >> 1, canvasHeight >> 3, 0);
                            if (lines != null) {
                                int lineCount;
                                if (lines.length > linkWindow) {
                                    lineCount = linkWindow;
                                } else {
                                    lineCount = lines.length;
                                }
                                for (int i = 0; i < lineCount; i++) {
                                    int textX = canvasWidth - measureText(lines[linkScroll + i]) >> 1;
                                    drawTextAligned(buffer, lines[linkScroll + i], textX, (canvasHeight >> 2) + i * 15, 0);
                                }
                            }
                            if (menuState == 2) {
                                if (isSoftkeyReversed) {
                                    drawTextAligned(buffer, helpLines[1], canvasWidth - 2 - measureText(helpLines[1]), canvasHeight - 16, 0);
                                } else {
                                    drawTextAligned(buffer, helpLines[1], 2, canvasHeight - 16, 0);
                                }
                            }
                            if (isSoftkeyReversed) {
                                drawTextAligned(buffer, helpLines[2], 2, canvasHeight - 16, 0);
                                break;
                            }
                            drawTextAligned(buffer, helpLines[2], canvasWidth - 2 - measureText(helpLines[2]), canvasHeight - 16, 0);
                            break;
                        default:
                            break;
                    }
                }
                if (loadingVisible || messageVisible || listActive || codeEntryVisible || creditsActive || inTitleScreen) {
                    buffer.setColor(0);
                    buffer.fillRect(0, 0, canvasWidth, canvasHeight);
                    if (loadingVisible) {
                        int labelWidth = measureText(loadingLabel);
                        int dotWidth = measureChars(dotChars, 0, dotChars.length);
                        int textX = canvasWidth - measureText(loadingLabel) >> 1;
                        int textY = loadingY;
                        drawTextAligned(buffer, loadingLabel, textX, textY, 20);
                        int dotX = textX + (labelWidth + 1);
                        for (int i = 0; i < animFrame; i++) {
                            drawChars(buffer, dotChars, dotX, textY);
                            dotX += dotWidth + 2;
                        }
                        if (isLoadingComplete()) {
                            if (loadingText == null) {
                                loadingText = readString(570360253);
                                hintText = formatString(readString(570360249), dictionaryWords);
                            } else {
                                int loadedX = canvasWidth - measureText(loadingText) >> 1;
                                drawTextAligned(buffer, loadingText, loadedX, textY + 15, 20);
                            }
                        }
                    }
                    if (messageVisible) {
                        drawSoftKeys(buffer);
                        drawDialog(buffer);
                    }
                    if (listActive) {
                        drawSoftKeys(buffer);
                        int rowHeight = lineHeight;
                        int rowGap = rowHeight / 2;
                        int width = canvasWidth;
                        if (instructionalText != null) {
                            drawText(buffer, instructionalText, hudX2 + (canvasWidth - measureText(instructionalText)) / 2, listTop - (rowHeight << 1));
                        }
                        boolean scrollable = menuOptions.length > visibleCount;
                        int rowY = listTop;
                        int arrowGap = upArrow.getHeight() / 2;
                        if (scrollable) {
                            rowY += upArrow.getHeight() + arrowGap;
                        }
                        for (int option = firstVisible; option < firstVisible + visibleCount; option++) {
                            int textX = hudX2 + (canvasWidth - measureText(menuOptions[option])) / 2;
                            if (option == selection) {
                                int selectorGap = prevBtn.getWidth() / 4;
                                int pulse = sinScaled(hudTimer / 2, selectorGap, false);
                                prevBtn.drawImage(buffer, textX - selectorGap - prevBtn.getWidth(), rowY + (rowHeight - prevBtn.getHeight()) / 2);
                                textX += pulse;
                            }
                            // this option blinks
                            if (menuOptions[option].equals(readString(570360256))) {
                                if (--blinkTimer < 0) {
                                    blinkTimer = 30;
                                } else {
                                    drawText(buffer, menuOptions[option], textX, rowY);
                                }
                            } else {
                                drawText(buffer, menuOptions[option], textX, rowY);
                            }
                            rowY += rowHeight + rowGap;
                        }
                        if (scrollable) {
                            int pulse = sinScaled(hudTimer / 6, arrowGap, true);
                            int arrowX = hudX2 + (width - upArrow.getWidth()) / 2;
                            int lastRowBottom = rowY - rowGap;
                            upArrow.drawImage(buffer, arrowX, listTop - pulse);
                            downArrow.drawImage(buffer, arrowX, lastRowBottom + arrowGap + pulse);
                        }
                    }
                    if (codeEntryVisible) {
                        drawSoftKeys(buffer);
                        drawDialog(buffer);
                        codeX = hudX2 + (canvasWidth - codeWidth) / 2;
                        drawText(buffer, String.valueOf(codeChars), codeX, codeY);
                        // underline under the character being edited
                        buffer.setColor(0xF2B700);
                        buffer.drawLine(codeX + measureSubstring(String.valueOf(codeChars), 0, codeCharWidth), codeY + underlineOffset,
                                codeX + measureSubstring(String.valueOf(codeChars), 0, codeCharWidth) + digitWidth, codeY + underlineOffset);
                    }
                    if (creditsActive) {
                        drawSoftKeys(buffer);
                        drawDialog(buffer);
                    }
                    if (inTitleScreen) {
                        if (hitCount == 0) {
                            drawScene(buffer);
                        } else if (hitCount == 1) {
                            drawLevelInfo(buffer);
                        } else if (hitCount == 3) {
                            if (inputTick == 0) {
                                drawLevelInfo(buffer);
                            } else if (inputTick == 1) {
                                drawScene(buffer);
                            }
                        } else if (hitCount == 2) {
                            if (inputTick == 0) {
                                drawScene(buffer);
                            } else if (inputTick == 1) {
                                drawLevelInfo(buffer);
                            }
                        }
                        drawSoftKeys(buffer);
                    }
                }
            }
            if (!isHidden && useBackBuffer && backBufferImage != null) {
                graphics.drawImage(backBufferImage, 0, 0, 0);
            }
            paused = false;
        } catch (Exception exception) {
            gameThread = null;
        }
    }

    protected static void pause(boolean interrupted) {
        if (!isSkipFrames) {
            if (interrupted) {
                gameThread = null;
                isSkipFrames = true;
                isPausedByUser = true;
            }
            if (currentState != 9) {
                stopSound();
            }
            isPaused = true;
            inputLocked = true;
            releaseKey(-1);
        }
        isHidden = true;
    }

    protected static void resume() {
        if (isSkipFrames) {
            isSkipFrames = false;
            isPausedByUser = false;
            lastTime = System.currentTimeMillis();
            frameDelay = 1000L;
            gameThread = new Thread(canvas);
            gameThread.start();
        }
    }

    private static boolean isLoadingComplete() {
        return threads[currentThreadIndex] == null;
    }

    private static void startLoading(int threadIndex) {
        currentThreadIndex = threadIndex;
        threads[threadIndex] = new Thread(game);
        threads[threadIndex].start();
    }

    private static Player createPlayer(int id) {
        Player player = null;
        String type = null;
        if ((id & 0x1f000000) == 0xb000000) {
            type = "audio/midi";
        } else if ((id & 0x1f000000) == 0xa000000) {
            type = "audio/mpeg";
        } else {
            type = "audio/x-wav";
        }

        try {
            DataInputStream dis = openEntryStream(id);

            player = Manager.createPlayer(dis, type);
            player.realize();
            VolumeControl vc;
            if ((vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl"))
                    != null) {
                vc.setLevel(volumeLevel);
            }
        } catch (Exception ex) {
        }
        return player;
    }

    public static void playSound(int soundId, boolean loop) {
        if (!soundEnabled || soundId == 0) {
            return;
        }
        if (soundEnabled && soundId != 0) {
            stopSound();
            currentPlayer = createPlayer(soundId);
            try {
                Player player = currentPlayer;
                if (loop) {
                    player.setLoopCount(-1);
                }
                if (player != null) {
                    player.prefetch();
                    player.start();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static void stopSound() {
        Player player;
        if ((player = currentPlayer) == null) {
            return;
        }

        try {
            player.stop();
        } catch (Exception ex) {
        }
        player.close();
        currentPlayer = null;
    }

    public static void vibrate(int duration) {
        if (!vibrationEnabled) {
            return;
        }

        display.vibrate(duration);
    }


    private static void initMapScreen() {
        int i = 0;
        for (i = 0; i < 5; i++) {
            itemListLayer3[i] = new CharacterSprite();
            monkeySprite[i] = new Vec2();
            for (int j = 0; j < laneSlides[i].length; j++) {
                laneSlides[i][j] = new Ramp();
            }
        }
        for (i = 0; i < 4; i++) {
            descSlide[i] = new Ramp();
            flag[i] = new Ramp();
        }
        for (i = 0; i < 10; i++) {
            stepLabels[i] = String.valueOf(i + 1);
        }
        extraStageLabel = readString(570360127);
        finalStageLabel = readString(570360087);
    }

    private static void setMode(int insets) {
        if (insets == 2) {
            selectedStep = 0;
            inputTick = 0;
            layoutLevelItems(1, true);
            if (selectedLane < lastOpenLane) {
                byte m = (byte) selectedLane;
                ScriptData listData = levelDefs[m];
                boolean sp = true;
                for (int i = 0; i < listData.stageCount; i++) {
                    if (!hasUnlocked(listData.stages[(byte) i])) {
                        sp = false;
                        break;
                    }
                }
                hasExtraStep = sp;
                byte caret = (byte) selectedLane;
                menuRamps = levelDefs[caret].stageCount;
                if (hasExtraStep) {
                    menuRamps++;
                }
            } else {
                menuRamps = lastOption;
            }
        } else if (insets == 3) {
            inputTick = 0;
            slideLevelItems(1, true);
            slideMenuPanels(1);
        }

        hitCount = insets;
    }

    private static void updateScene(int i) {
        Vec2 p = cursorTarget;
        p.set(monkeySprite[selectedLane].posX << 10, monkeySprite[selectedLane].posY << 10);
        cursorPos.clampTo(p, 60 * 7 * i);

        mapCursor.setOffset(
                cursorPos.posX >> 10,
                cursorPos.posY >> 10);

        bonusBadge.updateFrame(i);
        clearedBadge.updateFrame(i);
        mapBackground.updateFrame(i);

        if (activeLevel != -1) {
            border.updateFrame(i);
            if (border.isFinished() && activeLevel != -1) {
                activeLevel = -1;
                levelCompleted = true;
            }
        }

        for (int j = 0; j < 5; j++) {
            laneSlides[j][0].advance(i);
            itemListLayer3[j].updateFrame(i);
            itemListLayer3[j].offsetX = laneSlides[j][0].getValue();
        }

        mapCursor.updateFrame(i);
        handleInput();
    }

    private static void drawScene(Graphics g) {
        mapBackground.render(g);

        for (int i = 0; i < 5; i++) {
            if (lastOpenLane >= 4 || i != 4) {
                itemListLayer3[i].render(g);
                int levelX = laneSlides[i][0].getValue();
                int levelY = monkeySprite[i].posY;
                if ((laneBadges[i] & 2) == 2) {
                    bonusBadge.setOffset(levelX, levelY);
                    bonusBadge.render(g);
                }
                if ((laneBadges[i] & 1) == 1) {
                    clearedBadge.setOffset(levelX, levelY);
                    clearedBadge.render(g);
                }
                if (i > lastOpenLane) {
                    locker.setOffset(levelX, levelY);
                    locker.render(g);
                }
            }
        }

        if (activeLevel != -1) {
            int levelX = laneSlides[activeLevel][0].getValue();
            int levelY = monkeySprite[activeLevel].posY;
            border.setOffset(levelX, levelY);
            border.render(g);
        } else {
            mapCursor.render(g);
        }
    }

    private static void updateCursor(int i) {
        laneSlides[selectedLane][0].advance(i);
        itemListLayer3[selectedLane].updateFrame(i);
        itemListLayer3[selectedLane].offsetY = laneSlides[selectedLane][0].getValue();

        descSlide[0].advance(i);
        flag[0].advance(i);

        menuTop = flag[0].getValue();

        handleInput();
    }

    private static void drawOverlay(Graphics g) {
        int top = layout.y + layout.h;
        g.setColor(0);
        g.fillRect(menuTop, top, canvasWidth, canvasHeight - top);
    }

    private static void drawLevelInfo(Graphics g) {
        mapBackground.render(g);
        itemListLayer3[selectedLane].render(g);
        drawOverlay(g);
        String prevOfPercent = null;

        if (selectedStep < levelDefs[(byte) selectedLane].stageCount) {
            prevOfPercent = stepLabels[selectedStep];
        } else if (canAdvance(selectedStep)) {
            prevOfPercent = finalStageLabel;
        } else if (isNextStep(selectedStep)) {
            prevOfPercent = extraStageLabel;
        }

        int offs = 0;
        int lName = 0;
        int rName = 0;

        int tType = saveBtn.getWidth2() / 2;
        offs = sinScaled(hudTimer / 5, tType, true);
        lName = measureText(prevOfPercent);
        rName = tType * 2 * 2 + saveBtn.getWidth2() + lName + prevBtn.getWidth2();
        int stringY = layout.y + layout.h;
        int stringX = flag[0].getValue() + (canvasWidth - rName) / 2;

        saveBtn.draw(g, stringX + (tType - (selectedStep == 0 ? 0 : offs)), stringY);

        stringX = stringX + (saveBtn.getWidth2() + tType * 2);

        drawText(g, prevOfPercent, stringX, stringY);

        prevBtn.draw(g, stringX + (lName + tType) + (selectedStep == menuRamps ? 0 : offs), stringY);

        if (descLabel != null) {
            stringX = descSlide[0].getValue();
            stringY += prevBtn.getHeight2() * 2;

            drawText(g, descLabel, stringX, stringY);

            stringY += lineHeight;

            if (showLeftIcon) {
                leftIcon.setOffset(stringX, stringY);
                leftIcon.render(g);
            }

            if (showRightIcon) {
                rightIcon.setOffset(rightIconOffset + stringX, stringY);
                rightIcon.render(g);
            }
        }
    }

    private static void layoutLevelItems(int active, boolean first) {
        for (int i = 0; i < 5; i++) {
            itemListLayer3[i].resetBounds();

            int myHeight = canvasWidth - CharacterSprite.bounds[0];
            int myWidth = monkeySprite[i].posX;

            if (active == 1) {
                laneSlides[i][0].setup(myWidth, myWidth, 1000, i * 50);
                laneSlides[i][1].setup(myWidth, myHeight, 600 + i * 50, 0);

                laneSlides[i][0].next = laneSlides[i][1];
                laneSlides[i][1].next = null;
            } else if (active == 0) {
                final int spiral = canvasWidth / 8;

                laneSlides[i][0].setup(myHeight, myHeight, 1000, i * 50);
                laneSlides[i][1].setup(myHeight, myWidth - spiral, 600 + i * 20, 0);
                laneSlides[i][2].setup(myWidth - spiral, myWidth, 400 + i * 20, 0);

                laneSlides[i][0].next = laneSlides[i][1];
                laneSlides[i][1].next = laneSlides[i][2];
                laneSlides[i][2].next = null;
            }

            if (!first) {
                laneSlides[i][0].finish();
            }

            itemListLayer3[i].setOffset(laneSlides[i][0].getValue(), monkeySprite[i].posY);
        }
    }

    private static void slideLevelItems(int active, boolean osma) {
        itemListLayer3[selectedLane].resetBounds();

        final int bkY = 10;
        final int hideItemY = -(CharacterSprite.bounds[3] - CharacterSprite.bounds[1]);
        final int showItemY = bkY - CharacterSprite.bounds[1];
        final int showItemX = bkY - CharacterSprite.bounds[0];

        final int startY = (active == 0) ? hideItemY : showItemY;
        final int finishY = (active == 0) ? showItemY : hideItemY;

        Ramp.setupChain(laneSlides[selectedLane], startY, finishY, 600, 0);

        itemListLayer3[selectedLane].setOffset(showItemX, laneSlides[selectedLane][0].getValue());
    }

    private static void slideMenuPanels(int active) {
        if (active == 0) {
            Ramp.setupChain(flag, canvasWidth, 0, 700, 0);
            Ramp.setupChain(descSlide, -canvasWidth, 5, 700, 0);

        } else if (active == 1) {
            Ramp.setupChain(flag, 0, canvasWidth, 700, 50);
            Ramp.setupChain(descSlide, 5, -canvasWidth, 700, 0);
        }

        menuTop = flag[0].getValue();
    }

    private static void selectLevel(int i) {
        if (i >= 5 || i < 0) {
            i = 0;
        }

        if (selectedLane != -1) {
            itemListLayer3[selectedLane].setCharacter(8 + selectedLane, true);
        }

        itemListLayer3[i].setCharacter(13 + i, true);

        selectedLane = i;
    }

    private static void updateDescription(int active) {
        byte k = 0;
        if (canAdvance(active)) {
            byte m = (byte) selectedLane;
            k = levelDefs[m].finalStage;

        } else if (isNextStep(active)) {
            byte m = (byte) selectedLane;
            k = levelDefs[m].extraStage;
        } else {
            byte m = (byte) selectedLane;
            k = levelDefs[m].stages[(byte) active];
        }

        int itemCount = 0;
        if ((itemCount = itemCounts[k]) != 0) {
            descLabel = readString(570360132);
            descLabel = replaceAll(descLabel, "%d", String.valueOf(itemCount));
        } else {
            descLabel = null;
        }

        showLeftIcon = hasMarked(k);
        showRightIcon = hasUnlocked(k);

        Ramp r = descSlide[0];

        r.value = r.startValue;
        r.elapsed = 0;

        selectedStep = (byte) active;
    }

    private static void handleInput() {
        if (hitCount != 0 && hitCount != 3) {
            if (hitCount == 1 || hitCount == 2) {
                if (isActionFired(1 << 23)) {
                    layoutPanels();
                    setMode(3);
                    return;
                }
                if (isActionFired(1 << 6)) {
                    if (selectedStep > 0) {
                        updateDescription(--selectedStep);
                        return;
                    }
                } else if (isActionFired(1 << 5) && selectedStep < menuRamps) {
                    updateDescription(++selectedStep);
                }
            }
            return;
        }

        // Neighbouring levels that may be moved to
        int nx = (selectedLane + 1 < 5) ? selectedLane + 1 : -1;
        int pr = selectedLane - 1;
        if (nx > lastOpenLane) {
            nx = -1;
        }
        if (pr > lastOpenLane) {
            pr = -1;
        }

        int newLevel = selectedLane;
        if (isActionFired(1 << 8)) {
            if (nx != -1 && monkeySprite[nx].posY <= monkeySprite[selectedLane].posY) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posY <= monkeySprite[selectedLane].posY) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 7)) {
            if (nx != -1 && monkeySprite[nx].posY >= monkeySprite[selectedLane].posY) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posY >= monkeySprite[selectedLane].posY) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 5)) {
            if (nx != -1 && monkeySprite[nx].posX >= monkeySprite[selectedLane].posX) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posX >= monkeySprite[selectedLane].posX) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 6)) {
            if (nx != -1 && monkeySprite[nx].posX <= monkeySprite[selectedLane].posX) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posX <= monkeySprite[selectedLane].posX) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 4) || isActionFired(1 << 22)) {
            setMode(2);
            layoutPanels();
            if (selectedLane == currentLane) {
                updateDescription(currentStep);
            } else {
                updateDescription(0);
            }
        }

        if (newLevel != selectedLane) {
            selectLevel(newLevel);
        }
    }

    // Binary search for a character code; returns its glyph entry or 0
    private static int glyphIndex(char ch) {
        // Codes of all characters (sorted)
        final int[] codes = mapping;
        // Number of all characters - 1
        int hi = charCount - 1;
        if (hi < 0) {
            hi = codes.length;
        }
        int lo = 0;

        int found = -1;

        while (lo <= hi) {
            int med = (lo + hi) >> 1;

            int midVal = codes[med];

            if (midVal == ch) {
                found = med;
                break;
            } else if (ch < midVal) {
                hi = med - 1;
            } else if (ch > midVal) {
                lo = med + 1;
            }
        }
        return (found >= 0) ? fontWidth[found] : 0;
    }

    private static int measureText(String s) {
        return measureSubstring(s, 0, s.length());
    }

    private static int measureSubstring(String s, int offset, int length) {
        // Whether to use a standard font
        if (font != null) {

            return font.substringWidth(s, offset, length);
        } else {
            int w = 0;
            // Whether there is any character to measure
            if (s != null) {
                final int finish = offset + length;

                // Go through all characters and calculate the widths
                for (int off = offset; off < finish; off++) {

                    w += charAdvance(s.charAt(off));
                }
            }
            return w;
        }
    }

    private static int charAdvance(char ch) {
        // Whether to use a standard font
        if (font != null) {
            return font.charWidth(ch);
        }

        if (ch == '\u0001') {
            return 0;
        }
        if (ch == '\u0002') {
            return 1;
        }

        int idx = 0;
        // Look for the current character in the array
        int w = 0;
        if ((idx = glyphIndex(ch)) > 0) {

            w = charSpacing + rcX2[idx - 1];

            // Characters without a glyph have a width of their own
        } else if (idx < 0) {

            w = ramp[-1 - idx];
        }
        return w;
    }

    private static int measureChars(char[] data, int offset, int length) {
        int w = 0;
        final int finish = offset + length;

        // Go through all characters and calculate the widths
        for (int off = offset; off < finish; off++) {

            w += charAdvance(data[off]);
        }
        return w;
    }

    private static void drawText(Graphics g, String s, int x, int y) {
        drawCharsClipped(
                g, s.toCharArray(), 0, s.length(),
                x, y,
                g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    private static void drawTextAligned(Graphics g, String s, int x, int y, int alignment) {
        drawCharsClipped(
                g, s.toCharArray(), 0, s.length(),
                x, y,
                g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight(),
                alignment);
    }

    private static void drawChars(Graphics g, char[] data, int x, int y) {
        drawCharsClipped(
                g, data, 0, data.length,
                x, y,
                g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    private static void drawCharsClipped(
            Graphics g, char[] data, int offset, int length,
            int x, int y, int clipX,
            int clipY, int clipWidth, int clipHeight, int alignment) {

        g.clipRect(0, 0, canvasWidth, canvasHeight);
        try {
            // Whether to use a standard font
            if (font != null) {
                g.setFont(font);
                g.setColor(bannerHeight);
                g.drawChars(data, offset, length, x, y, alignment);
                return;
            }

            // Adjust the starting point taking into account an alignment
            if ((alignment & Graphics.HCENTER) != 0) {
                x -= measureChars(data, offset, length) / 2;
            }
            if ((alignment & Graphics.RIGHT) != 0) {
                x -= measureChars(data, offset, length);
            }
            if ((alignment & Graphics.BOTTOM) != 0) {
                y -= lineHeight;
            }

            int idx = 0;
            final int finish = offset + length;

            // Go through all characters to display them
            for (int off = offset; off < finish; off++) {
                // Character code 1 takes no space
                if (data[off] == '\u0001') {
                    continue;
                }

                if (data[off] == '\u0002') {
                    x += 1;
                    continue;
                }
                // Look for the current character in the array
                if ((idx = glyphIndex(data[off])) > 0) {
                    idx -= 1;

                    // Size, offset and advance of the current glyph
                    final int srcW = kernDelta[idx];
                    final int srcH = rcY2[idx];
                    final int xOffset = xShift[idx];
                    final int yOffset = yShift[idx];
                    final int letterSpacing = rcX2[idx];

                    final int glyphX = x + xOffset;
                    final int glyphY = y + yOffset;

                    // Intersect the glyph rectangle with the clipping area
                    int intersectClipX = Math.max(glyphX, clipX);
                    int intersectClipY = Math.max(glyphY, clipY);
                    int intersectClipW = ((clipWidth < 0)
                            ? glyphX + srcW
                            : Math.min(glyphX + srcW, clipX + clipWidth)) - intersectClipX;
                    int intersectClipH = ((clipHeight < 0)
                            ? glyphY + srcH
                            : Math.min(glyphY + srcH, clipY + clipHeight)) - intersectClipY;

                    if (intersectClipW > 0 && intersectClipH > 0) {
                        g.setClip(
                                intersectClipX,
                                intersectClipY,
                                intersectClipW,
                                intersectClipH);

                        backdrop.draw(
                                g,
                                x + xOffset - rcX1[idx],
                                y + yOffset - rcY1[idx]);
                    }

                    // Advance by the glyph width plus the letter spacing
                    x += letterSpacing + charSpacing;

                    // Characters without a glyph have a width of their own
                } else if (idx < 0) {
                    x += ramp[-1 - idx];
                }
            }
            // Restore the previous clipping area
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } catch (NullPointerException ex) {
        }
    }

    private static byte[] readBytes(
            DataInputStream dis, int size) throws IOException {
        // Create the array of the required size
        final byte[] buf = new byte[size];
        // Read data from the stream
        dis.readFully(buf);

        // Return the resulting array of bytes
        return buf;
    }

    public static byte[] loadResource(int id) {
        // IDs of this kind refer to a pair of entries in the offset table
        if ((id & 0x1F << 24) == 0x06 << 24) {
            // An index of the ID in the offset table
            final int pp = id & 0x7FFF;

            if ((id & 0xFF << 16) == 0) {
                // The first entry
                final int pos = itemOffsets[pp];
                // The second entry
                final int palId = itemOffsets[pp + 2];

                final int posNext = pos;
                discardAfterUse = true;
                // Read the second entry
                final byte[] pal = readEntryBytes(palId);
                discardAfterUse = false;
                // Read the first entry
                final byte[] out = loadResource(posNext);

                // Without a second entry the first one is returned as is
                if (pal == null) {
                    return out;
                }

                // Copy the first entry and overwrite it with the second
                // one starting at byte 41
                final byte[] buf = new byte[out.length];
                System.arraycopy(out, 0, buf, 0, out.length);
                System.arraycopy(pal, 0, buf, 41, pal.length);

                // Return the resulting array of bytes
                return buf;
            }
        }
        discardAfterUse = true;
        // Read the resource
        final byte[] buf = readEntryBytes(id);
        discardAfterUse = false;
        // Return the resulting array of bytes
        return buf;
    }

    public static int randomRange(int min, int max) {
        return min + Math.abs(rnd.nextInt()) % (max - min);
    }

    public static void sleep(long ms) {
        try {

            Thread.sleep(ms);

        } catch (InterruptedException ex) { // Note: Do nothing
        }
    }

    private static String recordStoreName(int recordId) {
        // Return the formatted name of the specified record store
        return "space_monkey.1p" + "_" + String.valueOf(recordId);
    }

    private static void deleteRecordStore(int recordId) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(recordId));
        } catch (Exception ex) { // Note: Do nothing
        }
    }

    private static boolean hasRecordStore(int recordId) {
        RecordStore recordStore = null;
        int numRecords = 0;

        try {
            // Open the existing record store
            recordStore = RecordStore.openRecordStore(
                    recordStoreName(recordId), false);
            // Get a number of currently allocated records
            numRecords = recordStore.getNumRecords();
        } catch (Exception ex) { // Note: Do nothing
        }

        // Close the record store
        closeStore(recordStore);
        // Return the result of the check
        return (numRecords != 0) ? true : false;
    }

    private static byte[] loadRecord(int recordId, int id) {
        byte[] data = null;
        RecordStore recordStore = null;

        try {
            // Open the existing record store
            recordStore = RecordStore.openRecordStore(
                    recordStoreName(recordId), false);

            // Load the first record
            data = recordStore.getRecord(1);
            // NOTE: Here we ignore a possible InvalidRecordIDException

        } catch (Exception ex) { // Note: Do nothing
        }

        // Close the record store
        closeStore(recordStore);

        // Return the obtained data
        return data;
    }

    private static boolean saveRecord(int recordId, int id, byte[] data) {
        boolean saveResult = false;
        RecordStore recordStore = null;
        // Construct the name of the record store
        final String recordStoreName = recordStoreName(recordId);

        try {
            try {
                // Open the existing record store
                recordStore = RecordStore.openRecordStore(
                        recordStoreName, false);

                // Otherwise, create the record store
            } catch (Exception ex) {
                // Close the record store
                closeStore((RecordStore) null);
                // Create the record store
                recordStore = RecordStore.openRecordStore(
                        recordStoreName, true);
            }

            // Try to save data to a record
            recordStore.setRecord(1, data, 0, data.length);

            // Set the success flag
            saveResult = true;

        } catch (InvalidRecordIDException ex) {
            // Process an exception, if it occurred
            try {
                // Add new record
                recordStore.addRecord(data, 0, data.length);

                // Set the success flag
                saveResult = true;
            } catch (Exception ex2) { // Note: Do nothing
            }
        } catch (Exception ex) { // Note: Do nothing
        }

        // Close the record store
        closeStore(recordStore);

        // Return the result of the operation
        return saveResult;
    }

    private static void closeStore(RecordStore recordStore) {
        if (recordStore != null) {
            // Close the record store
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) { // Note: Do nothing
            }
        }
    }

    private static String formatString(String format, String[] values) {
        String result = format;

        for (int i = 0; i < values.length; i++) {
            // Replace an indexed argument location with a value
            result = replaceAll(result, "%" + i + "s", values[i]);
        }

        // Replace all other (non-indexed) arguments
        result = replaceAll(result, "%s", "s");

        return result;
    }

    // It replaces all substring occurrences in the input string
    private static String replaceAll(
            String input, String from, String to) {
        // Whether the substring to be replaced is not specified
        if (to == null) {
            // Assign the substring to be an empty string
            to = "";
        }

        // Position of the first occurrence of the substring to be replaced
        int pos = 0;

        // Search for a string that must be replaced
        while ((pos = input.indexOf(from)) != -1) {
            // Replace a substring of this string
            input = input.substring(0, pos) + to
                    + input.substring(pos + from.length());
        }

        // Return the resulting string
        return input;
    }

    private static String[] toStringArray(Vector vector) {
        // Allocate the array of the required size
        final String[] array = new String[vector.size()];
        // Create the array from the vector
        vector.copyInto(array);

        // Return the resulting array of strings
        return array;
    }

    private static boolean parseBoolean(String value) {
        // Return the result of a boolean value parsing
        return ("true".equals(value) || "1".equals(value)) ? true : false;
    }

    private static void setTimer(int duration) {
        // Start timer 1 without a repeat period
        timerPeriods[1] = 0;
        timerRemaining[1] = duration;
        timerActive[1] = true;
    }

    private static boolean updateTimer(int id, int dt) {
        boolean completed = false;

        if (timerActive[1]) {
            // Decrease the remaining time
            timerRemaining[1] -= dt;

            if (timerRemaining[1] <= 0) {
                // Whether there is a repeat period
                if (timerPeriods[1] > 0) {
                    // Start a new period
                    timerRemaining[1] += timerPeriods[1];
                    // Otherwise
                } else {
                    // Deactivate the timer
                    timerActive[1] = false;
                }

                // Set the completion flag
                completed = true;
            }
        }
        // Return a flag indicating that the timer is completed
        return completed;
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
    }



























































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
		if (codeEntryVisible)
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
		return (lastFrameMillis & spec) == spec;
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

	private static void clearKeys ()
	{
		heldKeys = 0;
		lastFrameMillis = 0;
		pendingInput = 0;
	}

	public static void handleCommand (Command command)
	{
		if (command != null)
		{
			int priority = command.getPriority();
			if (priority == leftPriority)
			{
				setPendingInput(20971520);
			}
			else if (priority == rightPriority)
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
		loadingVisible = false;
		messageVisible = false;

		listActive = false;
		creditsActive = false;
		drawLabels = false;
		codeEntryVisible = false;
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
		saveBtn = new GameScreen(loadResource(33555197));
		prevBtn = new GameScreen(loadResource(33555217));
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
			iconStrip.drawRegion(graphics, rightIndex * iconRegionHeight, iconSize, iconRegionHeight, canvasWidth - iconSize, rightRailBars[0].getValue());
		}
	}

	private static void layoutPanels()
	{
		int barHeight = lineHeight;
		int startY = canvasHeight;
		int half = barHeight / 2;
		int inset = barHeight / 4;
		int baseY = canvasHeight - (barHeight + inset);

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
			endY = startY + ((canvasHeight - CharacterSprite.bounds[3]) >> 1);
			centerMenuPanel = false;
		}
		else
		{
			endY = startY + 10;
		}

		int targetX = canvasWidth / 2;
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
		int endX = (canvasWidth - (CharacterSprite.bounds[2] - CharacterSprite.bounds[1])) / 2;

		Ramp.setupChainTwo(panelRamps, startY, -CharacterSprite.bounds[3], 300, 0);
		menuPanel.setOffset(endX, startY);
	}

	private static void animateIn(int delay)
	{
		Ramp.setupChain(bottomMenus, canvasWidth, 0, delay, 500);
		hudX2 = bottomMenus[0].getValue() + 5;
	}

	private static void computeLayout(Rect rect)
	{
		int bottom = lineHeight + (lineHeight / 4);
		int hudTop = 0;
		if (menuVisible)
		{
			hudTop = 10 + panelOffset;
		}
		rect.x = 4;
		rect.y = hudTop;
		rect.w = canvasWidth - 8;
		rect.h = canvasHeight - (hudTop + bottom);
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



	/////////////	TEXT	/////////////
	private static void queueText(String key, int style)
	{
		resetFlags();
		loadingVisible = true;
		loadingY = style;
		animTimer = 0;
		animFrame = 0;
		loadingLabel = key;
	}

	private static void showMessage(String text)
	{
		if (!messageVisible && !listActive)
			openMenu();
		resetFlags();
		messageVisible = true;
		layoutPanels();
		animateIn(300);
		Rect rect = nextScreen;
		computeLayout(rect);
		layoutText(text, rect, false, false, true);
		menuTop = hudX2;
	}

	private static void selectLevel(String name)
	{
		continueIndex = 0;
		if (!"multi".equals(name))
		{
	        for(int i = 0; i < itemNames.length; i++)
	            if (itemNames[i].equals(name)){
	                continueIndex = i;
	                break;
	            }
		}
		else
			continueIndex = -1;
		objectCache.clear();
	}

    private static byte[] readEntryBytes(int id)
    {
        if((id & 0x1f000000) == 0x06000000)
        	id = itemOffsets[id & 0x7fff];
        byte[] b = null;
        Integer key = new Integer(id);
        Object obj = objectCache.get(key);
        if(obj instanceof byte[])
        	b = (byte[])objectCache.get(key);
        DataInputStream s = null;
        if(b == null && (s = openEntryStream(id)) != null)
            try
            {
                if(lastEntry != null)
                	b = lastEntry;
                else
                    if(streamLength >= 0)
                    {
                    	b = readBytes(s, streamLength);
                    } else
                    {
                        ByteArrayOutputStream h = new ByteArrayOutputStream();
                        for(int l; (l = s.read(copyBuffer)) != -1; h.write(copyBuffer, 0, l));
                        s.close();
                        b = h.toByteArray();
                    }
                if(b != null) objectCache.put(key, b);
            } catch(IOException e) { }
        if(discardAfterUse) objectCache.remove(key);
        return b;
    }

    private static DataInputStream openEntryStream(int id)
    {
        if((id & TYPE_MASK) == 0x06000000)
        	id = itemOffsets[id & 0x7fff];
        streamLength = -1;
        lastEntry = null;
        DataInputStream result;
        try
        {
            Integer key = new Integer(id);
            byte[] b = null;
            if((id & TYPE_MASK) != 0x01000000)
            	b = (byte[])objectCache.get(key);
            if(discardAfterUse) objectCache.remove(key);
            if(b != null)
            {
            	streamLength = b.length;
                result = new DataInputStream(new ByteArrayInputStream(b));
                return result;
            }
            if((id & ARCHIVE_VIRTUAL) != 0)
            {
                int archive = (id >>> 16) & 255;
                int offset = id & 0x7fff;
                if(archive == 255)
                	archive = itemIds[continueIndex] & 0x7fff;
                if(archive != archiveIndex)
                	openArchive(archive);
                int idx;
                for(idx = 0; idx < entryIds.length;)
                {
                    if((entryIds[idx] & 0x7fff) == offset)
                        break;
                    idx++;
                }

                int entryOffset = entryOffsets[idx];
                int len = entryOffsets[idx + 1] - entryOffset;
                // the archive stream only reads forward, so reopen it to go back
                if(entryOffset < archivePosition)
                	openArchive(archive);
                int skip;
                if((skip = entryOffset - archivePosition) > 0)
                	archiveStream.skip(skip);
                lastEntry = readBytes(archiveStream, len);
                result = new DataInputStream(new ByteArrayInputStream(lastEntry));
                archivePosition += skip + len;
            } else
            {
				String name = "/" + Integer.toHexString(id & 0x7fff);
				InputStream s = name.getClass().getResourceAsStream(name);
				if(s == null)
				{
				    result = null;
				} else
				{
				    result = new DataInputStream(s);
				}
            }
        }
        catch(IOException e)
        {
            result = null;
        }
        return result;
    }

    private static void openArchive(int id)
    {
        try
        {
            if(archiveStream != null)
                archiveStream.close();
            int value = (archiveStream = openEntryStream(archiveIndex = id & 0x7fff)).readUnsignedShort();
            boolean sequential = (value & ARCHIVE_ITEM_COMPRESS) != 0;
            boolean longOffset = (value & ARCHIVE_ITEM_OFFSET_32) != 0;
            entryIds = new int[value = archiveStream.readUnsignedShort()];
            entryOffsets = new int[value + 1];
            archivePosition = 4 + (value << 1) + 4;
            if(longOffset)
            	archivePosition += value << 1;
            int firstId = 0;
            if(sequential){
            	firstId = archiveStream.readUnsignedShort();
            	archivePosition += 2;
            }
            for(int i = 0; i < value; i++)
            {
            	if(sequential)
            		entryIds[i] = firstId + i;
            	else
            	{
            		entryIds[i] = archiveStream.readUnsignedShort();
            		archivePosition += 2;
            	}
                entryIds[i] |= (archiveIndex << 16) | ARCHIVE_VIRTUAL;
                entryOffsets[i] = longOffset ? archiveStream.readInt() : archiveStream.readUnsignedShort();
            }
            entryOffsets[value] = archiveStream.readInt();
        }
        catch(IOException e) { }
    }

    private static String readString(int id)
    {
        if(isLocalized && (id & ARCHIVE_VIRTUAL) != 0 && ((id >> 16) & 0xff) == 255)
            return String.valueOf(id);
        if(id == 0 || id == 0x7fff)
            return null;
        try
        {
            byte[] bytes = null;
            Integer key = new Integer(id);
            Object obj = objectCache.get(key);
            if(obj instanceof String)
            	return (String)obj;
            if((bytes = (byte[])obj) == null)
            	bytes = readEntryBytes(id);
            String str = new String(bytes,"UTF-8");
            if(discardAfterUse)
            	objectCache.remove(key);
            else
                objectCache.put(key, str);
            return str;
        }
        catch(Exception ex) { return null; }
    }

    private static int[] readIntArray(int id)
    {
        try
        {
            DataInputStream in = openEntryStream(id);
            int[] data = new int[in.readUnsignedShort()];

            for(int i = 0; i < data.length; i++)
                data[i] = in.readInt();

            return data;
        }
        catch(IOException e)
        {
            return new int[] {
                id
            };
        }
    }

    private static void removeCached(int id)
    {
        objectCache.remove(new Integer(id));
    }

	public static int[][] createSequenceState()
	{
		int[][] seq = new int[2][];
		seq[0] = new int[12];
		return seq;
	}

	public static int[][] initSequence(int[][] seq, int[] deltas, int dir, int type, boolean repeat)
	{
		int[] code = seq[0];
		seq[1] = deltas;
		code[7] = deltas.length;
		code[11] = 0;
		for (int i = 0; i < code[7]; i++)
			code[11] += deltas[i];
		code[1] = repeat ? 1 : 0;
		code[0] = 1;
		code[2] = 0;
		advanceSequence(seq, 1);
		return seq;
	}

	private static int[][] advanceSequence(int[][] seq, int speed)
	{
		int[] code = seq[0];
		resetSequenceEnd(seq, speed);
		code[4] = code[5];
		code[3] = speed;
		updateSequenceState(seq);
		return seq;
	}

	public static int[][] reverseSequence(int[][] seq)
	{
		int[] code = seq[0];
		int swap = code[5];
		code[5] = code[6];
		code[6] = swap;
		code[3] = -code[3];
		return seq;
	}

	public static int[][] moveSequence(int[][] seq, int targetFrame, CharacterSprite owner)
	{
		int[] code = seq[0];
		int dir = code[3];
		int savedMode = code[2];
		code[2] = 0;
		advanceSequence(seq, dir);

		int sum = 0;
		int fullStart = dir > 0 ? 0 : code[7] - 1;
		for (int i = 0; i < dir * (targetFrame - fullStart); i++)
			sum += seq[1][dir * (i - fullStart)];
		stepSequence(seq, sum, owner);
		code[2] = savedMode;
		return seq;

	}

	public static void stepSequence(int[][] seq, int amount, CharacterSprite owner)
	{
		int[] code = seq[0];
		int dir = code[3];
		int delta = amount * (dir * code[0]);
		if (delta == 0)
			return;
		code[4] += delta;
		while ((dir > 0 && code[4] >= code[6]) || (dir < 0 && code[4] <= code[6]))
		{
			owner.dirty = true;
			int endIndex = dir > 0 ? code[7] - 1 : 0;
			boolean atEnd = code[8] == endIndex;
			if (code[2] == 2 || (code[2] == 1 && atEnd))
				owner.checkEvent(1, code[8]);
			if (!atEnd)
			{
				code[8] += dir;
				code[5] = code[6];
				code[6] += dir * seq[1][code[8]];
				if (code[2] == 2)
					owner.checkEvent(0, code[8]);
			} else
			if (code[1] == 1)
			{
				code[4] -= dir * code[11];
				resetSequenceEnd(seq, dir);
				if (code[2] == 2)
					owner.checkEvent(0, code[8]);
			} else
			{
				code[4] = dir > 0 ? code[11] : 0;
				code[0] = 0;
				break;
			}
		}

		updateSequenceState(seq);
	}

	private static void resetSequenceEnd(int[][] seq, int dir)
	{
		int[] code = seq[0];
		if (dir == 1)
		{
			code[8] = 0;
			code[5] = 0;
			code[6] = seq[1][0];
		} else
		{
			code[8] = code[7] - 1;
			code[5] = code[11];
			code[6] = code[11] - seq[1][code[7] - 1];
		}
	}

	private static void updateSequenceState(int[][] seq)
	{
		int[] code = seq[0];
		code[9] = code[3] > 0 ? code[4] - code[5] : code[4] - code[6];
		code[10] = seq[1][code[8]];
	}

	private static void loadChunkTable()
	{
		if (chunkLoaded != null)
			return;
		try
		{
			DataInputStream in = new DataInputStream(openAsset(0x3000312));
			chunks = new byte[22][];
			int chunkCount = 22;
			for (int i = 0; i < chunkCount; i++)
			{
				chunks[i] = new byte[in.readShort()];
				in.readFully(chunks[i]);
			}

			stepSizes = new short[59];
			for (int i = 0; i < 59; i++)
				stepSizes[i] = in.readShort();
			groupIds = new short[1142];
			groupFlags = new byte[1142];
			sections = new GameScreen[1142];
			for (int i = 0; i < 1142; i++)
			{
				groupIds[i] = in.readShort();
				groupFlags[i] = in.readByte();
			}

			sectionIndex = new short[2932];
			flagsTable = new byte[2932];
			byteTable = new byte[2932];
			for (int i = 0; i < 2932; i++)
			{
				sectionIndex[i] = in.readShort();
				flagsTable[i] = in.readByte();
				byteTable[i] = in.readByte();
			}

			sceneKeys = new int[41];
			firstValues = new short[41];
			sceneY = new short[41];
			extraBytes = new byte[41];
			for (int i = 0; i < 41; i++)
			{
				sceneKeys[i] = in.readInt();
				firstValues[i] = in.readShort();
				sceneY[i] = in.readShort();
				extraBytes[i] = in.readByte();
			}
			chunkLoaded = new boolean[106];
			chunkCounts = new short[106];
			chunkTypes = new byte[106][];
			chunkSpriteIds = new short[106][][];
			chunkSpritePos = new int[106][][];
			chunkLayerCounts = new short[106];
			layerTypes = new byte[106][];
			layerIds = new short[106][][];
			layerPos = new int[106][][];
			levelTable = new short[106];
			overlayTypes = new byte[106][];
			overlayFrames = new short[106][];
			overlayIds = new short[106][][];
			overlayTimes = new int[106][][];
			animCounts = new byte[106];
			animLoaded = new boolean[106][];
			animData = new int[106][][];
			in.close();
		}
		catch (Exception e)
		{
			return;
		}
	}

	private static void loadChunk(int buffer, int index)
	{
		int id = buffer;
		try
		{
			if (!chunkLoaded[id])
			{
				chunkLoaded[id] = true;

				DataInputStream in = new DataInputStream(openAsset(id + 0x3000313));
				short count = in.readShort();
				chunkCounts[id] = count;
				chunkTypes[id] = new byte[count];
				chunkSpriteIds[id] = new short[count][];
				chunkSpritePos[id] = new int[count][];
				for (int i = 0; i < count; i++)
				{
					byte size = in.readByte();
					chunkTypes[id][i] = size;
					chunkSpriteIds[id][i] = new short[size];
					chunkSpritePos[id][i] = new int[size];
					for (int k = 0; k < size; k++)
					{
						chunkSpriteIds[id][i][k] = in.readShort();
						chunkSpritePos[id][i][k] = in.readShort() << 16 | 0xffff & in.readShort();
					}

				}

				count = in.readShort();
				chunkLayerCounts[id] = count;
				layerTypes[id] = new byte[count];
				layerIds[id] = new short[count][];
				layerPos[id] = new int[count][];
				for (int i = 0; i < count; i++)
				{
					byte size = in.readByte();
					layerTypes[id][i] = size;
					layerIds[id][i] = new short[size];
					layerPos[id][i] = new int[size];
					for (int k = 0; k < size; k++)
					{
						layerIds[id][i][k] = in.readShort();
						layerPos[id][i][k] = in.readShort() << 16 | 0xffff & in.readShort();
					}

				}

				count = in.readShort();
				levelTable[id] = count;
				overlayTypes[id] = new byte[count];
				overlayFrames[id] = new short[count];
				overlayIds[id] = new short[count][];
				overlayTimes[id] = new int[count][];
				for (int i = 0; i < count; i++)
				{
					overlayTypes[id][i] = in.readByte();
					byte size = in.readByte();
					overlayFrames[id][i] = (short)size;
					overlayIds[id][i] = new short[size];
					overlayTimes[id][i] = new int[size];
					for (int k = 0; k < size; k++)
					{
						overlayIds[id][i][k] = in.readShort();
						overlayTimes[id][i][k] = 10 * in.readShort();
					}

				}

				byte animCount = in.readByte();
				animCounts[id] = animCount;
				animLoaded[id] = new boolean[animCount];
				animData[id] = new int[animCount][];
				for (int i = 0; i < animCount; i++)
				{
					int[] bits = newBitSet(2932);
					for (int k = 0; k < 92; k++)
						bits[k] = in.readInt();

					animData[id][i] = bits;
				}

				in.close();
			}
		}
		catch (Exception e) { }
		loadAnimFrames(buffer, 0);
		System.gc();
	}

	private static int[] newBitSet(int bits)
	{
		return new int[bits + 31 >> 5];
	}

	private static boolean testBit(int[] set, int bit)
	{
		return (set[bit >> 5] & 1 << (bit & 31)) != 0;
	}

	public static void unloadChunk(int buffer, int index)
	{
		if (!chunkLoaded[buffer])
			return;
		int id = buffer;
		if (!animLoaded[id][0])
			return;
		animLoaded[id][0] = false;
		for (int i = 0; i < 2932; i++)
		{
			GameScreen section = getSection(i);
			if (section == null)
				continue;
			// a section stays if any loaded animation still refers to it
			boolean useful = false;
			for (int j = 0; j < 106 && !useful; j++)
			{
				if (!chunkLoaded[j])
					continue;
				for (int k = 0; k < animCounts[j]; k++)
				{
					if (animLoaded[j][k] && testBit(animData[j][k], i))
					{
						useful = true;
						break;
					}
				}

			}

			if (useful)
				continue;
			byte layer = flagsTable[i];
			section.layerMask &= ~(1 << layer + 24);
			if (!section.hasLoadedLayers())
				section.image = null;
			if (!section.hasLoadedLayers())
				sections[sectionIndex[i]] = null;
		}

		boolean stillUsed = false;
		for (int i = 0; i < animCounts[buffer]; i++)
		{
			if (animLoaded[buffer][i])
			{
				stillUsed = true;
				break;
			}
		}

		if (stillUsed)
			return;

		if (!chunkLoaded[id])
			return;
		chunkLoaded[id] = false;
		chunkTypes[id] = null;
		chunkSpriteIds[id] = null;
		chunkSpritePos[id] = null;
		layerTypes[id] = null;
		layerIds[id] = null;
		layerPos[id] = null;
		overlayTypes[id] = null;
		overlayFrames[id] = null;
		overlayIds[id] = null;
		overlayTimes[id] = null;
		animLoaded[id] = null;
		animData[id] = null;
	}

	private static void loadAnimFrames(int buffer, int index)
	{
		if (animLoaded[buffer][0])
			return;
		animLoaded[buffer][0] = true;
		int[] pending = newBitSet(1067);
		int pendingCount = 0;
		int[] keys = null;
		// first pass collects and reads the sprite data still needed, second pass decodes it
		for (int pass = 0; pass < 2; pass++)
		{
			for (int j = 0; j < 2932; j++)
			{
				if (!testBit(animData[buffer][0], j))
					continue;
				short sprite = groupIds[sectionIndex[j]];
				if (pass == 0 && sections[sectionIndex[j]] == null)
					sections[sectionIndex[j]] = new GameScreen();
				GameScreen section = getSection(j);
				byte layer = flagsTable[j];
				if ((section.layerMask & 1 << layer + 24) != 0)
					continue;
				if (pass == 0)
				{
					if (section.image == null)
					{
						if (!testBit(pending, sprite))
						{
							pendingCount++;
							pending[sprite / 32] |= 1 << sprite % 32;
						}
					} else
					{
						section.load(null, layer);
					}
				} else
				{
					byte[] data = readEntryBytes(spriteKey(sprite));
					if (groupFlags[sectionIndex[j]] != -1)
						swapSegment(data, chunks[groupFlags[sectionIndex[j]]]);
					try
					{
						section.load(data, layer);
					}
					catch (Exception e)
					{
						System.out.println(sprite);
					}
					if (groupFlags[sectionIndex[j]] != -1)
						swapSegment(data, chunks[groupFlags[sectionIndex[j]]]);
					if (j % 3 == 0)
						Thread.yield();
				}
			}

			if (pass == 0)
			{
				keys = new int[pendingCount];
				int n = 0;
				for (int j = 0; j < 1067; j++)
				{
					if (testBit(pending, j))
						keys[n++] = spriteKey(j);
				}

				byte[][] loaded = new byte[keys.length][];
				loadCursor = 0;
				while (loadCursor < keys.length)
				{
					while (isPausedByUser)
					{
						long l = 100L;
						try {Thread.sleep(l);} catch(InterruptedException e) { }
					}
					loaded[loadCursor] = readEntryBytes(keys[loadCursor]);
					loadCursor++;
				}
			} else
			{
				for (int k = 0; k < keys.length; k++)
				{
					boolean keep = (keys[k] & 0x40000000) != 0;
					if (!keep)
						removeCached(keys[k]);
				}

			}
		}
	}

	// maps a sprite number to its resource id: page from stepSizes in bits 16+, plus the number
	private static int spriteKey(int id)
	{
		int page = 0;
		for (int i = id; i >= stepSizes[page]; page++)
			i -= stepSizes[page];
		return 0x2209037d + (page << 16) + id;
	}



    // Set whenever the saved progress changes and has not been written yet.

    // Returns width << 16 | height; ids below 2932 come from the section table,
    // where flag bit 4 swaps width and height.
    static int getPackedSize(int locked) {
        if (locked < 2932) {
            GameScreen j = getSection(locked);
            return ((flagsTable[locked] & 4) == 0) ?
                (j.getWidth() << 16 | j.getHeight()) : (j.getHeight() << 16 | j.getWidth()) ;
        }
        return (firstValues[(locked - 2932)] << 16) | (sceneY[(locked - 2932)]);
    }

    static int getInt(int n) {
        return n < 2932 ? byteTable[n] : extraBytes[n - 2932];
    }
    
    static GameScreen getSection(int n) {
        return sections[sectionIndex[n]];
    }
    
    private static boolean hasUnlocked(final byte n) {
        return (clearedStages & 1L << n) != 0x0L;
    }
    
    private static boolean hasCurrentBonus() {
        return hasMarked(currentLevelIndex);
    }
    
    private static boolean hasMarked(final byte n) {
        return (markedMask & 1L << n) != 0x0L;
    }
    
    public static byte getPhase() {
        return currentStep;
    }
    
    public static byte getLevel() {
        return currentLane;
    }
    
    public static byte getStage() {
        return maxLane;
    }
    
    public static byte getStep() {
        return lastOption;
    }
    
    private static boolean load() {
        boolean load = false;
        if (hasRecordStore(1)) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(loadRecord(1, 1)));
                hasSave = dataInputStream.readBoolean();
                flags = dataInputStream.readLong();
                maxLane = dataInputStream.readByte();
                lastOption = dataInputStream.readByte();
                currentLane = dataInputStream.readByte();
                activeLevel = dataInputStream.readByte();
                clearedStages = dataInputStream.readLong();
                markedMask = dataInputStream.readLong();
                currentStep = dataInputStream.readByte();
                for (int i = 0; i < itemCounts.length; ++i) {
                    itemCounts[i] = dataInputStream.readInt();
                }
                load = true;
            }
            catch (IOException ex) {
                deleteRecordStore(1);
                throw new RuntimeException("SaveGameData:  Could not load saved game");
            }
        }
        if (!load) {
            reset();
            save();
            return false;
        }
        levelCompleted = false;
        return true;
    }
    
    private static boolean save() {
        levelCompleted = false;
        hasSave = true;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(hasSave);
            dataOutputStream.writeLong(flags);
            dataOutputStream.writeByte(maxLane);
            dataOutputStream.writeByte(lastOption);
            dataOutputStream.writeByte(currentLane);
            dataOutputStream.writeByte(activeLevel);
            dataOutputStream.writeLong(clearedStages);
            dataOutputStream.writeLong(markedMask);
            dataOutputStream.writeByte(currentStep);
            for (int i = 0; i < itemCounts.length; ++i) {
                dataOutputStream.writeInt(itemCounts[i]);
            }
            // Pad the record to a fixed size of 512 bytes.
            int n = 512 - byteArrayOutputStream.size();
            while (n-- > 0) {
                byteArrayOutputStream.write(0);
            }
            byteArrayOutputStream.close();
            saveRecord(1, 1, byteArrayOutputStream.toByteArray());
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }
    
    private static void resetScores() {
        for (int i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = 0;
        }
    }
    
    private static void reset() {
        hasSave = false;
        flags = 0L;
        clearedStages = 0L;
        markedMask = 0L;
        currentStep = 0;
        maxLane = (lastOption = 0);
        resetScores();
        levelCompleted = true;
        activeLevel = (currentLane = -1);
    }
    
    private static void setLevel(final byte currentLane) {
        GameScreen.currentLane = currentLane;
        currentStep = 0;
        levelCompleted = true;
    }
    
    private static void setStep(final byte b) {
        if (currentStep != b) {
            currentStep = b;
            levelCompleted = true;
        }
    }
    
    private static void updateProgress(final byte b, final boolean b2, final boolean b3, final int n, final long flags) {
        final long flags2 = GameScreen.flags | flags;
        final long n2 = 1L << b;
        if (b3 && (clearedStages & n2) == 0x0L) {
            clearedStages |= n2;
            levelCompleted = true;
        }
        if (b2 && (markedMask & n2) == 0x0L) {
            markedMask |= n2;
            levelCompleted = true;
        }
        if (n > itemCounts[b]) {
            itemCounts[b] = n;
            levelCompleted = true;
        }
        if (flags2 != GameScreen.flags) {
            GameScreen.flags = flags2;
            levelCompleted = true;
        }
    }
    
    // Splits after each occurrence of the first character of s2, keeping that character.
    private static Vector splitString(final String s, final String s2) {
        final Vector vector = new Vector();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) != s2.charAt(0)) {
                sb.append(s.charAt(i));
            }
            else {
                sb.append(s.charAt(i));
                vector.addElement(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        vector.addElement(sb.toString());
        return vector;
    }
    
    private static Vector wrapText(final String s, final int n) {
        final Vector vector = new Vector();
        final Font font = Font.getFont(0, 1, 0);
        final StringBuffer sb = new StringBuffer(" ");
        if (font.stringWidth(s) < n) {
            vector.addElement(s);
            return vector;
        }
        final Vector splitString = splitString(s, " ");
        for (int i = 0; i < splitString.size(); ++i) {
            if (font.stringWidth(sb.toString() + splitString.elementAt(i)) < n) {
                sb.append((String)splitString.elementAt(i));
            }
            else {
                vector.addElement(sb.toString());
                sb.delete(0, sb.length());
                sb.append((String)splitString.elementAt(i));
            }
        }
        vector.addElement(sb.toString());
        return vector;
    }


  private static void setState(int state)
  {
    switch (currentState)
    {
    case 27:
      writeSaveRecord();
      break;
    case 33:
      dialogText = null;
      dialogNextState = 0;
      dialogReturnState = 1;
      break;
    default:
      break;
    }
    int commands = 0;
    if (state == 55)
    {
      linkScroll = 0;
      if (lines == null)
      {
        lines = new String[fileLines.size()];
        for (int i = 0; i < fileLines.size(); i++)
        {
          lines[i] = (String) fileLines.elementAt(i);
        }
      }
    }
    int repeatCount = 0;
    switch (state)
    {
    case 1:
      {
        // Pop the previous state; the upper 16 bits hold the extra value stored with it
        int entry;
        state = (entry = stateStack[--stateStackSize]) & 0xffff;
        repeatCount = entry >>> 16;
        break;
      }
    case 6:
      if (soundUnsupported)
      {
        soundEnabled = false;
        state = 9;
      }
      break;
    case 35:
      if ("push".equals(null))
      {
        pendingLink = demoUrl;
        dialogText = null;
        dialogNextState = 38;
        dialogReturnState = menuBackTarget;
        state = 33;
        break;
      }
      dialogText = formatString(null, new String[]{demoUrl});
      dialogNextState = 0;
      dialogReturnState = 39;
      state = 33;
      break;
    case 37:
      if ("push".equals(null))
      {
        pendingLink = marketUrl;
        dialogText = null;
        dialogNextState = 38;
        state = 33;
      }
      break;
    case 44:
      queueText(readString(570360083), canvasHeight >> 1);
      isBusy = true;
      startLoading(1);
      break;
    case 48:
    case 49:
      stopSound();
      queueText(readString(570360083), canvasHeight >> 1);
      isBusy = true;
      startLoading(2);
      break;
    default:
      break;
    }
    if (state == 43)
    {
      isPaused = true;
      inputLocked = false;
      stateStackSize = 0;
      currentState = state;
      resetFlags();
      closeMenu();
      layoutPanels();
      menuSelection = 0;
      boolean layoutWasPending = textLayoutPending;
      if (textLayoutPending)
      {
        Rect rect = textRect;
        closeMenu();
        computeLayout(rect);
        int top = canvasHeight / 8;
        rect.y = top;
        rect.h = canvasHeight - (top << 1);
        String text = pendingText;
        int[] result = savedTextState;
        layoutText(text, rect, true, true, false);
        saveA = result[0];
        firstLine = result[1];
        menuTop = result[2];
        textYBase = result[3];
        scrollTimer = result[4];
        charsDisplayed = result[5];
        linesPerPage = result[7];
        isLastPage = result[6] == 1;
        if (result[8] == 0)
        {
          initSlides();
        }
        configureSoftKeys(5);
        layoutPanels();
        textLayoutPending = false;
      }
      if (!layoutWasPending)
      {
        configureSoftKeys(4);
      }
    }
    else if (state == 14)
    {
      resetFlags();
      openMenu();
      pauseCounter = 1000;
    }
    else
    {
      switch (state)
      {
      case 6:
        if (!soundUnsupported)
        {
          String[] choices = {readString(570360110), readString(570360109)};
          menuClosing = true;
          showMenu(choices, null);
          commands = 1;
        }
        break;
      case 9:
        {
          resetFlags();
          int height = currentScreen2.getHeight();
          (panels = new GameScreen[3])[0] = new GameScreen(currentScreen2, 0, 60, height);
          panels[1] = new GameScreen(currentScreen2, 0, 79, height);
          panels[2] = currentScreen2;
          hudScale = 0;
          panelCenterX = canvasWidth + currentScreen2.getWidth() >> 1;
          panelLeft = (canvasHeight - height) / 2;
          hudPosX = (canvasWidth - currentScreen2.getWidth()) / 2;
          hudPosY = panelLeft;
          playSound(184550136, false);
          break;
        }
      case 10:
        hudScale = 0;
        hudX = hudPosX;
        hudY = hudPosY;
        setTimer(250);
        timerPeriods[1] = 250;
        break;
      case 11:
        activeScreen = currentScreen2;
        setTimer(800);
        break;
      case 12:
        queueText(readString(570360083), hudPosY + currentScreen2.getHeight() + lineHeight + 10);
        startLoading(0);
        break;
      case 13:
        hudScale = 0;
        setTimer(1000);
        break;
      case 21:
        stopSound();
        menuItems = new Vector(20);
        if (hasDemo())
        {
          menuItems.addElement(helpText);
          menuItems.addElement(loadingText);
        }
        else
        {
          menuItems.addElement(readString(570360114));
        }
        if (hasSaveData && marketUrl != null)
        {
          menuItems.addElement(readString(570360256));
        }
        if (!soundUnsupported)
        {
          menuItems.addElement(readString(570360116));
        }
        menuItems.addElement(readString(570360119));
        menuItems.addElement(readString(570360113));
        menuItems.addElement(readString(570360117));
        mainMenuItems = toStringArray(menuItems);
        (menuItems = new Vector(5)).addElement(readString(570360115));
        menuItems.addElement(readString(570360107));
        if (!soundUnsupported)
        {
          menuItems.addElement(readString(570360116));
        }
        menuItems.addElement(readString(570360119));
        menuItems.addElement(readString(570360118));
        pauseMenuItems = toStringArray(menuItems);
        break;
      case 22:
        showMenu(mainMenuItems, null);
        isLastPage = true;
        textLayoutPending = false;
        pendingLink = null;
        commands = 5;
        stateStackSize = 0;
        break;
      case 27:
        showMenu(buildOptionsMenu(), null);
        commands = 2;
        break;
      case 28:
        showMessage(readString(570360100));
        break;
      case 29:
        showMessage(new StringBuffer().append(replaceAll(readString(570360099), "%s", version)).append("\n\n")
            .toString());
        removeCached(570360099);
        break;
      case 32:
        inputLocked = false;
        showMenu(pauseMenuItems, null);
        commands = 1;
        break;
      case 33:
        {
          int separator;
          if (dialogText != null && (separator = dialogText.indexOf(124)) != -1)
          {
            dialogText.substring(0, separator);
            dialogText.substring(separator + 1);
          }
          showMessage(dialogText);
          if (dialogNextState != 0)
          {
            commands = 9;
            break;
          }
          commands = 8;
          break;
        }
      case 34:
        {
          String[] args = {String.valueOf(readString(570360249)), String.valueOf(0)};
          String text = formatString(replaceAll(null, "|", "\n"), args);
          showMessage(text);
          commands = 1;
          break;
        }
      case 35:
        {
          String text = replaceAll(null, "|", "\n");
          showMessage(formatString(text, new String[]{demoUrl}));
          stateStackSize = 0;
          commands = 1;
          break;
        }
      case 36:
        {
          String text = replaceAll(null, "|", "\n");
          showMessage(text);
          stateStackSize = 0;
          commands = 1;
          break;
        }
      case 37:
        showMessage(null);
        break;
      case 38:
      case 39:
        resetFlags();
        stateStackSize = 0;
        break;
      case 40:
        showScrollText(readString(570360081));
        closeMenu();
        commands = 1;
        break;
      case 41:
        {
          resetFlags();
          inTitleScreen = true;
          layoutPanels();
          closeMenu();
          mapBackground.setCharIndex(2);
          mapBackground.setCharacter(7, true);
          mapBackground.setOffset(canvasWidth / 2, canvasHeight / 2);
          clearedBadge.setCharIndex(2);
          clearedBadge.setCharacter(3, true);
          leftIcon.setCharIndex(2);
          leftIcon.setCharacter(5, true);
          bonusBadge.setCharIndex(2);
          bonusBadge.setCharacter(4, true);
          rightIcon.setCharIndex(2);
          rightIcon.setCharacter(6, true);
          mapCursor.setCharIndex(2);
          mapCursor.setCharacter(1, true);
          locker.setCharIndex(2);
          locker.setCharacter(0, true);
          border.setCharIndex(2);
          border.reset();
          border.setCharacter(2, true);
          leftIcon.clearFrame();
          rightIconOffset = levelTable[2];
          for (int i = 0; i < 5; i++)
          {
            itemListLayer3[i].setCharIndex(2);
            itemListLayer3[i].setCharacter(i + 8, true);
            itemListLayer3[i].setOffset(monkeySprite[i].posX, monkeySprite[i].posY);
            ScriptData group = levelDefs[(byte) i];
            // Bit 1: every level of the group cleared, bit 2: every level with bonus
            laneBadges[i] = 3;
            for (int j = 0; j < group.stageCount; j++)
            {
              if (!hasUnlocked(group.stages[(byte) j]))
              {
                laneBadges[i] &= ~1;
              }
              if (!hasMarked(group.stages[(byte) j]))
              {
                laneBadges[i] &= ~2;
              }
            }
          }
          int centerX = canvasWidth / 2;
          int centerY = canvasHeight / 2;
          for (int i = 0; i < 5; i++)
          {
            Rect rect = mapTextRect;
            mapBackground.findPartRect(i + 1, rect);
            monkeySprite[i].set(centerX + rect.x + rect.w / 2, centerY + rect.y * 100 / 100 + rect.h / 2);
          }
          selectedLane = -1;
          hitCount = 0;
          lastOpenLane = maxLane;
          byte node = currentLane >= 0 ? currentLane : (byte) 0;
          cursorPos.set(monkeySprite[node].posX << 10, monkeySprite[node].posY << 10);
          mapCursor.setOffset(monkeySprite[node].posX, monkeySprite[node].posY);
          selectLevel(currentLane);
          layoutLevelItems(0, false);
          Rect textRect;
          computeLayout(textRect = mapTextRect);
          textRect.h = 0;
          layoutText(readString(570360121), textRect, false, false, true);
          layout.y = (canvasHeight - layout.h) / 2 - lineHeight;
          commands = 5;
          break;
        }
      case 42:
        showScrollText(readString(570360082));
        closeMenu();
        commands = 1;
        break;
      case 45:
        showMessage(readString(570360137));
        commands = 9;
        break;
      case 47:
        if (finished)
        {
          showMessage(readString(570360084));
        }
        else
        {
          showMessage(readString(570360096));
        }
        commands = 9;
        break;
      case 50:
        {
          save();
          nextLevel = (short) (currentLevelIndex + 1);
          boolean finalUnlocked = false;
          if (nextLevel >= levelCount - 2)
          {
            nextLevel = -1;
            if (currentStep < levelCount - 1 && stageKind == 4)
            {
              finalUnlocked = true;
              currentStep = (byte) (levelCount - 1);
            }
          }
          boolean lastLevels = currentLevelIndex >= levelCount - 2;
          String text = new StringBuffer().append(replaceAll(readString(570360132), "%d", String.valueOf(GameLogic.score)))
              .append("\n\n")
              .append(GameLogic.score >= checkpointB && !lastLevels
                  ? new StringBuffer().append(readString(570360126)).append("\n\n").toString() : "")
              .append(hasCurrentBonus() && !lastLevels ? readString(570360127) : "")
              .append(finalUnlocked ? new StringBuffer().append("\n\n").append(readString(0)).toString() : "")
              .toString();
          showMessage(text);
          commands = 1;
          stateStackSize = 0;
          break;
        }
      case 51:
        {
          String[] levelItems;
          if (hasDemo())
          {
            levelItems = new String[1];
            for (int i = 0; i < 1; i++)
            {
              if (i == levelCount - 1)
              {
                levelItems[i] = readString(570360127);
              }
              else if (i == levelCount - 2)
              {
                levelItems[i] = readString(570360087);
              }
              else
              {
                levelItems[i] = new StringBuffer().append(readString(570360088)).append(" ").append(i + 1)
                    .toString();
              }
            }
          }
          else
          {
            levelItems = new String[currentStep + 1];
            for (int i = 0; i < currentStep + 1; i++)
            {
              if (i == levelCount - 1)
              {
                levelItems[i] = readString(570360127);
              }
              else if (i == levelCount - 2)
              {
                levelItems[i] = readString(570360087);
              }
              else
              {
                levelItems[i] = new StringBuffer().append(readString(570360088)).append(" ").append(i + 1)
                    .toString();
              }
            }
          }
          showMenu(levelItems, null);
          commands = 1;
          break;
        }
      case 52:
        {
          boolean lastLevels = selection >= levelCount - 2;
          StringBuffer buffer = new StringBuffer().append(menuOptions[selection]).append("\n\n");
          String scoreFormat = readString(570360132);
          byte level = (byte) selection;
          String text = buffer.append(replaceAll(scoreFormat, "%d", String.valueOf(itemCounts[level])))
              .append("\n\n")
              .append(hasUnlocked((byte) selection) && !lastLevels
                  ? new StringBuffer().append(readString(570360126)).append("\n\n").toString() : "")
              .append(hasMarked((byte) selection) && !lastLevels ? readString(570360127) : "")
              .toString();
          showMessage(text);
          commands = 1;
          break;
        }
      case 54:
        showMessage(null);
        commands = 4;
        break;
      case 60:
        menuItems.removeAllElements();
        menuItems.addElement(null);
        menuItems.addElement(null);
        showMenu(toStringArray(menuItems), "Upgrade Options");
        commands = 5;
        break;
      case 61:
        {
          if (!messageVisible && !listActive)
          {
            openMenu();
          }
          resetFlags();
          drawLabels = true;
          layoutPanels();
          animateIn(300);
          hudTimer = 0;
          underlineOffset = lineHeight;
          digitWidth = charAdvance('0');
          codeWidth = measureText("0000000000");
          Rect rect;
          computeLayout(rect = entryRect);
          codeY = rect.y + (rect.h >> 1) + (rect.h >> 2);
          rect.set(rect.x, rect.y, rect.w, rect.h >> 1);
          layoutText(null, rect, false, false, true);
          menuTop = hudX2;
          codeEntryVisible = true;
          commands = 5;
          break;
        }
      case 62:
        showMessage(null);
        commands = 4;
        break;
      case 63:
        showMessage(null);
        commands = 4;
        break;
      case 64:
        showMessage(null);
        commands = 4;
        break;
      default:
        break;
      }
      if (stateStackSize > 0 && state != 47 && state != 45 && state != 33 && state != 44)
      {
        commands |= 4;
      }
      configureSoftKeys(commands);
    }
    currentState = state;
    if (listActive && repeatCount != 0)
    {
      for (int i = 0; i < repeatCount; i++)
      {
        advanceSelection();
      }
    }
  }

  private static void changeState(int state)
  {
    if (state != 1)
    {
      pushState();
    }
    setState(state);
  }

  public static void pushState()
  {
    // The selected level is kept in the upper 16 bits
    stateStack[stateStackSize++] = currentState | selection << 16;
  }

  private static void applyOption(int option)
  {
    boolean newVibration;
    if (option == 0)
    {
      soundEnabled = !soundEnabled;
      newVibration = false;
    }
    else
    {
      soundEnabled = false;
      if (!vibrationEnabled)
      {
        newVibration = true;
      }
      else
      {
        newVibration = false;
      }
    }
    vibrationEnabled = newVibration;
    if (soundEnabled)
    {
      isPaused = true;
      playSound(184550138, false);
      return;
    }
    if (vibrationEnabled)
    {
      stopSound();
      vibrate(800);
      return;
    }
    stopSound();
  }

  private static String[] buildOptionsMenu()
  {
    menuItems.removeAllElements();
    menuItems.addElement(soundEnabled ? readString(570360109) : readString(570360110));
    if (!vibrationUnsupported)
    {
      menuItems.addElement(vibrationEnabled ? readString(570360111) : readString(570360112));
    }
    if (currentState == 22 || (stateStack[stateStackSize - 1] & 0xffff) == 22)
    {
      menuItems.addElement(readString(570360136));
    }
    return toStringArray(menuItems);
  }

  private static void initGlobalSprites() {
    int i;
    buffer = new Vec2();
    dragVector = new Vec2();
    shakeTarget = new Vec2();
    currentPos = new Vec2();
    cursorPos = new Vec2();
    cursorTarget = new Vec2();
    fullScreen = new Rect();
    bounds = new Rect();
    sceneRect = new Rect();
    textRect = new Rect();
    hudBox = new Rect();
    entryRect = new Rect();
    mapTextRect = new Rect();
    nextScreen = new Rect();
    textBox = new Rect();
    menuBox = new Rect();
    layout = new Rect();
    frameArea = new Rect();
    outerArea = new Rect();
    pageBox = new Rect();
    rnd = new Random();
    threads = new Thread[6];
    hudImages = new GameScreen[7];
    hudImages[0] = new GameScreen(loadResource(33555199));
    hudImages[1] = new GameScreen(loadResource(33555201));
    hudImages[2] = new GameScreen(loadResource(33555203));
    hudImages[3] = new GameScreen(loadResource(33555204));
    hudImages[4] = new GameScreen(loadResource(33555205));
    hudImages[5] = new GameScreen(loadResource(33555206));
    hudImages[6] = new GameScreen(loadResource(33555209));
    gaugeParts = new GameScreen[4];
    hud = new NumberDisplay();
    currentScreen = new NumberDisplay();
    backgroundPanel = new NumberDisplay();
    messageBox = new CharacterSprite();
    bottomBar = new CharacterSprite();
    alertLabel = new CharacterSprite();
    leftPanel = new Ramp();
    rightPanel = new Ramp();
    activePanel = new Ramp();
    dialog = new Ramp();
    leftBarSegments = new Ramp[3];
    effects = new Ramp[3];
    for (i = 0; i < 3; i++) {
      leftBarSegments[i] = new Ramp();
      effects[i] = new Ramp();
    }
    stageTitleSlide = new Ramp[3];
    objects = new Ramp[3];
    animals = new Camera[8];
    for (i = 0; i < animals.length; i++) {
      animals[i] = new Camera();
    }
    sprites = new Tile[8];
    for (i = 0; i < sprites.length; i++) {
      sprites[i] = new Tile();
      sprites[i].animation.setImage(hudImages[1]);
      sprites[i].animation.useSignGlyph();
    }
    sprites2 = new SpriteView[16];
    for (i = 0; i < sprites2.length; i++) {
      sprites2[i] = new SpriteView();
    }
    keyArrows = new Body[8];
    for (i = 0; i < keyArrows.length; i++) {
      keyArrows[i] = new Body();
    }
    groups = new Layer[5];
    layerAssetIds = new byte[5];
    colorChannels = new int[3];
    frameData = new short[106];
    loadedIds = new short[106];
    assets = new Entity[14][];
    levelDefs = new ScriptData[5];
    savedTextState = new int[9];
    charAdvance = new int[32];
    charY = new int[32];
    charVisible = new boolean[32];
    charBuffer = new char[1];
    mapBackground = new CharacterSprite();
    clearedBadge = new CharacterSprite();
    bonusBadge = new CharacterSprite();
    leftIcon = new CharacterSprite();
    rightIcon = new CharacterSprite();
    mapCursor = new CharacterSprite();
    locker = new CharacterSprite();
    border = new CharacterSprite();
    itemListLayer3 = new CharacterSprite[5];
    monkeySprite = new Vec2[5];
    laneSlides = new Ramp[5][3];
    flag = new Ramp[4];
    descSlide = new Ramp[4];
    stepLabels = new String[10];
    laneBadges = new byte[5];
    timerActive = new boolean[2];
    timerRemaining = new int[2];
    timerPeriods = new int[2];
    codeChars = "          ".toCharArray();
    dotChars = ".".toCharArray();
    panelAvailable = new boolean[106];
    panelAvailable[0] = true;
    buttons = new Ramp[3];
    labels = new String[11];
    leftSlides = new Ramp[3];
    panelsRight = new Ramp[3];
    linkWindow = (canvasHeight - (canvasHeight >> 2) - 16) / 15;
  }

  private static void loadAssets()
  {
    String[] labels = {
        readString(570360065),
        readString(570360064)
    };

    currentScreen2 = new GameScreen(loadResource(33555202));
    removeCached(33555202);

    physicsTable = readString(570360067).toCharArray();
    displayCode = readString(570360068).toCharArray();
    scoreTable = readString(570360066).toCharArray();
    rightTable = readString(570360065).toCharArray();
    char labels2[][] = {physicsTable, scoreTable, displayCode, rightTable};
    symbolTable = new char[][]{"~".toCharArray(), "`".toCharArray(), "{".toCharArray(), "}".toCharArray()};

    loadingText = readString(570360253);

    hintText = formatString(readString(570360249), dictionaryWords);

    helpText = readString(570360251);

    readString(570360256);

    helpLines[0] = readString(570360252);
    helpLines[1] = readString(570360259);
    helpLines[2] = readString(570360068);

    if (menuState == 2)
    {
      fileLines = wrapText(readString(570360247), canvasWidth - (canvasWidth >> 2));
    }
    else
    {
      fileLines = wrapText(readString(570360248), canvasWidth - (canvasWidth >> 2));
    }
    lines = new String[fileLines.size()];
    for (int i = 0; i < fileLines.size(); ++i)
    {
      lines[i] = (String)fileLines.elementAt(i);
    }

    int fontData = 50332414;
    int fontImage = 33555207;

    try
    {
      font = null;
      backdrop = new GameScreen(loadResource(fontImage));
      DataInputStream stream;
      stream = new DataInputStream(openEntryStream(fontData));

      stream.readUnsignedByte();
      stream.readUnsignedByte();
      stream.readUnsignedByte();
      stream.readUnsignedByte();
      stream.readUnsignedByte();

      lineHeight = stream.readUnsignedByte();
      charSpacing = stream.readByte();
      stream.readByte();

      int width = stream.readUnsignedShort(); // glyph count
      int height = stream.readUnsignedShort(); // kerning count

      mapping = new int[charCount = width + height];
      fontWidth = new int[charCount];
      rcX1 = new short[width];
      rcY1 = new short[width];
      kernDelta = new byte[width];
      rcY2 = new byte[width];
      xShift = new byte[width];
      yShift = new byte[width];
      rcX2 = new byte[width];

      ramp = new byte[height];
      kernEnd = new byte[height];

      char[] encoding = stream.readUTF().toCharArray();

      for (int i = 0; i < width; ++i)
      {
        rcX1[i] = stream.readShort();
        rcY1[i] = stream.readShort();

        kernDelta[i] = stream.readByte();
        rcY2[i] = stream.readByte();
        xShift[i] = stream.readByte();
        yShift[i] = stream.readByte();
        rcX2[i] = stream.readByte();
        stream.readByte(); // Padding
      }

      char[] encoding2 = stream.readUTF().toCharArray();

      for (int i = 0; i < height; ++i)
      {
        ramp[i] = stream.readByte();
        kernEnd[i] = stream.readByte();
      }

      // Merge both sorted character lists into one lookup table
      int a = 0;
      int b = 0;
      int c = 0;
      while (a < charCount)
      {
        if (c != height && (b >= width || encoding[b] >= encoding2[c]))
        {
          fontWidth[a] = -c - 1; // Entry from the second list
          mapping[a++] = encoding2[c++];
          continue;
        }
        fontWidth[a] = b + 1; // Entry from the first list
        mapping[a++] = encoding[b++];
      }
      stream.close();
    }
    catch (IOException e)
    {
    }

    initGlobalSprites();

    loadChunkTable();

    initSceneObjects();

    initLabels();

    initMapScreen();

    initItems();
  }


    public static void init()
    {
        readString( 0x21FF0107 );
    }

    private static String buildUpgradeUrl(String phoneNum)
    {
        String ret= null;
        
        if(isReturnToMenu){
            ret = ret+"type="+"mrc"+"&gid="+0;
        }else{
            ret = ret+"type="+"non_mrc"+"&gid="+0;
                }
              
        if(!"".equals(phoneNum))
        {
            ret = ret+"&phNo="+phoneNum;
        }
        if(("push") != null)
        {
            ret = ret+"&placeHolder="+"null";
         }
        
         System.out.println("this is the result of makeUpgradeURL "+ret);
        return ret;

    }
    
    private static boolean callUrl(String nonMrcUrl){
        HttpConnection conn = null;
        InputStream inputs = null;
        int count =0;
        boolean needToTry=true;
        while (needToTry){
            try {
                //declare and use a HTTP connection using the J2ME connection factory
                System.out.println("url call:"+nonMrcUrl);
                conn = (HttpConnection)Connector.open(nonMrcUrl);
                //specify we want to read from the connection 
                conn.setRequestMethod(HttpConnection.GET);
                //build up the connection header to make it a  call
                conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0"); 
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                //Specify the close connection header
                conn.setRequestProperty("Connection", "close");
                //grab the response code to ensure that it is a 200
                int iResponseCode = conn.getResponseCode();
                if(iResponseCode == HttpConnection.HTTP_OK){
                    // the first byte decides: '0' returns true, '1' returns false, anything else is retried
                    inputs = ((InputConnection)conn).openInputStream();
                    byte[] response = new byte[6];
                    inputs.read(response);
                    switch(response[0]){
                        case 48:{
                            return true;
                        }
                        case 49:{
                            return false;
                        }
                        default:{
                            //unexpected error
                            if(++count > 2){
                                System.out.println("failing with response error code:"+response[0]);
                                needToTry = false;
                            }
                            break;
                        }
                    }
                }else{
                    System.out.println("responseCode: "+iResponseCode);
                    if(++count > 2){
                        //unexpected error
                        System.out.println("failing with connection error:"+conn.getResponseCode());
                        needToTry = false;
                    }
                }
            } 
            catch (Exception ex) 
            {
                System.out.println("1. failing trycount "+ count +" with exception:");
                ex.printStackTrace();
                if(++count > 2){
                    //unexpected error
                    needToTry = false;
                }
            }
            finally
            {
                // close the connection and stream; a failure here ends the call unsuccessfully
                try {
                    
                    if(conn != null){
                    conn.close();}
                    if(inputs != null){
                        inputs.close();}
                    }
                    catch (Exception ex) {
                        return false;
                     }
            }
            
        }
       
            return false;
    }

   private static void showScrollText( String text )
    {
        resetFlags();
        creditsActive = true;
        lastStep = canvasHeight << 10;
        scrollTarget = -1;
        atEnd = false;
        scrollSpeed = 40 << 10;
        layoutPanels();
        animateIn( 300 );
        Rect tb = textBox;
        tb.x = 4 + measureChars( symbolTable[1], 0, symbolTable[1].length );
        tb.w = canvasWidth - ( tb.x << 1 );
        tb.y = 0;
        tb.h = 0;
        layoutText( text, tb, false, false, true );               
        textYBase = lastStep >> 10;
    }

    private static void showMenu( String[] options, String instruction )
    {
        instructionalText = instruction;
        if ( !messageVisible && !listActive && !menuClosing )   
        {
            openMenu();
        }
        if ( menuClosing )
        	menuClosing = false;
        resetFlags();
        listActive = true;   
        layoutPanels();
        animateIn( 300 );
        hudTimer = 0;
        menuOptions = options;
        firstVisible = 0;
        selection = 0;

        int rowHgt = lineHeight;
        int spacing = rowHgt / 2;
        computeLayout( menuBox );
        Rect mb = menuBox;
        if (instructionalText != null)
        	mb.set( mb.x, mb.y + (rowHgt * 2), mb.w, mb.h - (rowHgt * 2 )); 
        int boxH = mb.h;
        int totalH = options.length * ( rowHgt + spacing ) - spacing;
        if ( totalH <= mb.h )
        {
            visibleCount = options.length;
        }
        else
        {
            int arrowH = downArrow.getHeight2() + upArrow.getHeight2();
            int arrowPad = ( arrowH / 2 );
            boxH -= arrowH + arrowPad;
            visibleCount = boxH / ( rowHgt + spacing );
            totalH = visibleCount * ( rowHgt + spacing ) - spacing;
            totalH += arrowH + arrowPad;  
        }
        
        listTop = mb.y + ( ( mb.h - totalH ) / 2 );  
    }

     private static void advanceSelection()  
    {
        if ( selection == menuOptions.length - 1 )   
        {
            selection = 0;
            firstVisible = 0;
            return;
        }
        
        selection++;
        if ( selection >= firstVisible + visibleCount )  
            firstVisible = selection - visibleCount + 1;
    }

    // Combines the low three bits of x, with bits 0 and 1 shifted by (y >> 2), and xors the result with y.
     public static int mixBits(int x, int y)
    {
        return y ^ (x & 4 | x << (y >> 2) & 2 | x >> (y >> 2) & 1);
    }
     
     private static void initItems()
    {
        for ( int i = 0; i < buttons.length; i++ )
            buttons[i] = new Ramp();
    }

    private static void layoutText( String text, Rect area, boolean autoScroll, boolean drawFrame, boolean centerJustify )
    {
        hasArrows = false;
        firstLine = 0;
        scrollTimer = 0;
        charsDisplayed = 0;
        isLastPage = !autoScroll;
        menuTop = 0;
        textYBase = 0;
        scrollMode = autoScroll;
        hasFrame = drawFrame;
        centered = centerJustify;
        currentText = text;
        layout.copyFrom( area );
        frameArea.copyFrom( area );
        if ( drawFrame )
        {
            layout.x += 5;
            layout.y += 5;
            layout.w -= 10;
            layout.h -= 10;
            layout.w -= 2;
            layout.h -= 2;
        }
        int w = layout.w;
        int pos = 0;
        int size = 0;
        int lastSpaceX = 0;
        char ch;
        int len = text.length();
        
        StringBuffer positionsBuf = new StringBuffer( 200 );
        StringBuffer lengthsBuf = new StringBuffer( 200 );
        StringBuffer xEndsBuf = new StringBuffer( 200 );
        
        char[] textArray = text.toCharArray();
        
        for ( int i = pos; i < len ; i++ )  
        {
            ch = textArray[i];

            if ( ch == '\n' )
            {
                positionsBuf.append( ( char )pos );
                lengthsBuf.append( ( char )( i - pos ) );
                xEndsBuf.append( ( char )size );
                size = 0;
                pos = i + 1;
                lastSpaceX = pos;
                continue;
            }

            switch ( ch )
            {
                case 11: 
                case 12:
                    // skipped at the start of a line, otherwise a break point like a space
                    if ( size == 0 ) 
                        continue;
                case ' ':
                    lastSpaceX = i;
                    break;
                default:
                    break;
            }

            int oldW = size;
            size += charAdvance( ch );
            if ( size >= w )  
            {
                positionsBuf.append( ( char )pos );
                xEndsBuf.append( ( char )oldW );
                if ( pos == lastSpaceX )  
                {
                    lengthsBuf.append( ( char )( i - pos ) );
                    lastSpaceX = i;
                    size = charAdvance( ch );
                }
                else
                {   
                    lengthsBuf.append( ( char )( lastSpaceX - pos ) );
                    if ( textArray[lastSpaceX] == ' ' )
                        lastSpaceX++;

                    size = measureChars( textArray, lastSpaceX, i -  lastSpaceX + 1 );
                }
                pos = lastSpaceX;
            }
        }

        if ( len - pos > 0 )  
        {
            positionsBuf.append( (char) pos );
            lengthsBuf.append( (char)( len - pos ) );
            xEndsBuf.append( (char) measureChars( textArray, pos, len - pos ) );
        }
        
        wrappedLines = new char[][] { textArray, positionsBuf.toString().toCharArray(), lengthsBuf.toString().toCharArray(), xEndsBuf.toString().toCharArray() };

        int lines = wrappedLines[1].length;
        int textH = lines * lineHeight;
        if ( !autoScroll && textH > layout.h )
        {
            if ( layout.h <= 0 )
            {
                layout.h = textH;
            }
            else
            {
                int padH = upArrow.getHeight2();
                int padV = padH + ( padH / 2 );
                hasArrows = true;
                layout.y += padV;
                layout.h -= ( padV << 1 );
            }
        }
        linesPerPage = Math.min( lines, layout.h / lineHeight );
        if ( autoScroll && linesPerPage * lineHeight < layout.h )  
        {
            int reduce = layout.h - linesPerPage * lineHeight;
            layout.y += reduce / 2;
            layout.h -= reduce;           
            frameArea.y += reduce / 2;
            frameArea.h -= reduce;   
        }
    }

private static void scrollText( int elapsed )
    {
        if ( !buttons[0].isDone() )
        {
            buttons[0].advance( elapsed );
            return;
        }
        
        if ( scrollMode )
        {
            int maxLines = wrappedLines[2].length;
            int paginatedLine = Math.min( maxLines - 1, firstLine + linesPerPage - 1 );
            int maxCharsOnLine = wrappedLines[1][paginatedLine] + wrappedLines[2][paginatedLine];
            scrollTimer += elapsed;
            charsDisplayed += scrollTimer / 20;
            scrollTimer -= ( scrollTimer / 20 ) * 20;
            if ( charsDisplayed > maxCharsOnLine )
                charsDisplayed = maxCharsOnLine;
            boolean requestPage = isActionFired( 16 ) || isActionFired( 4194304 );
            if ( charsDisplayed == maxCharsOnLine )   
            {
                if ( requestPage && !isLastPage )  
                {
                    if ( paginatedLine >= maxLines - 1 )  
                    {
                        isLastPage = true;
                    }
                    else
                    {
                        maxLines = wrappedLines[2].length;
                        firstLine += linesPerPage;
                        while ( firstLine < maxLines - 1 &&
                            wrappedLines[2][firstLine] == 1 && wrappedLines[0][wrappedLines[1][firstLine]] == '\n' )
                        {
                            firstLine++;
                            System.out.println("TextBox.GetNextTextPage( ) - Skipping a line");
                        }
                        if ( firstLine + linesPerPage > maxLines )
                            linesPerPage = maxLines - firstLine;
                    }
                }
            }
            else if ( requestPage && charsDisplayed != maxCharsOnLine )
            {
                charsDisplayed = maxCharsOnLine;
            }
        }
        
        int maxLines = wrappedLines[1].length;
        boolean shiftUp   = isActionFired( 256 );
        boolean shiftDown = isActionFired( 128 );
        if ( !scrollMode )
        {
            if ( shiftUp && firstLine != 0 )
                firstLine--;
            else if ( shiftDown && firstLine + linesPerPage < maxLines )
                firstLine++;
        }    
}
    
private static void drawDialog( Graphics g )
    {
        if ( hasFrame )
        {
            Rect rect = outerArea;
            rect.copyFrom( frameArea );
            if ( !buttons[0].isDone() )
            {
                int a = buttons[0].getValue();
                int newW = ( rect.w * a ) >> 10;
                int newH = ( rect.h * a ) >> 10;
                rect.x += ( rect.w - newW ) / 2;
                rect.y += ( rect.h - newH ) / 2;
                rect.w = newW;
                rect.h = newH;
            }
            g.setColor(0x4C4340);
            g.fillRect( rect.x, rect.y, rect.w -1, rect.h -1 );
            g.setColor( 0x47353B );
            g.drawLine( rect.x + rect.w - 1, rect.y, rect.x + rect.w - 1, rect.y + rect.h - 1 );                  
            g.drawLine( rect.x, rect.y + rect.h - 1, rect.x + rect.w - 1, rect.y + rect.h - 1 );
            g.setColor( 0x290832 );
            g.drawLine( rect.x + rect.w, rect.y + 1, rect.x + rect.w, rect.y + rect.h );                  
            g.drawLine( rect.x + 1, rect.y + rect.h, rect.x + rect.w, rect.y + rect.h );
        }

        int sw = canvasWidth, sh = canvasHeight;
        int lines = wrappedLines[1].length;
        char[] text = wrappedLines[0];
        char[] starts = wrappedLines[1];
        char[] lengths = wrappedLines[2];
        int credits = scrollMode ? charsDisplayed : -1;
        int startY = textYBase + layout.y + ( scrollMode ? 0 : ( ( layout.h - linesPerPage * lineHeight ) / 2 ) );
        int tempX;
        int lineAt;
        for ( int i = 0; i < linesPerPage; i++ )   
        {
            tempX = menuTop + layout.x;  
            lineAt = starts[i + firstLine];
            int width = lengths[i + firstLine];
            if ( credits > -1 && lineAt + width > credits )
                width = credits - lineAt;
            if ( width > 0 )
            {            
                if ( centered )
                {
                    int w = measureSubstring( currentText, lineAt, width );
                    tempX += ( layout.w - w ) / 2;
                }
                drawCharsClipped( g, text, lineAt, width, tempX, startY, 0, 0, sw, sh, 0x14 );
            }
            startY += lineHeight;
        }
            
        if ( hasArrows )
        {
            tempX = menuTop + ( frameArea.w - upArrow.getWidth2() ) / 2;
            int arrowH = upArrow.getHeight2() / 2;
            int ofs = sinScaled( hudTimer / 4, arrowH, true );
            if ( firstLine != 0 )
                upArrow.draw( g, tempX, textYBase + layout.y - upArrow.getHeight2() - ofs );
            if ( firstLine + linesPerPage < lines )
                downArrow.draw( g, tempX, textYBase + layout.y + layout.h + ofs );
        }
    }
    
    private static void initSlides()
    {
        buttons[0].setup( 512, 1200, 3000, 0 );
        buttons[1].setup( 1200, 850, 3200, 0 );
        buttons[2].setup( 850, 1024, 3200, 0 );
        buttons[0].next = buttons[1];
        buttons[1].next = buttons[2];
        buttons[2].next = null;
    }

    private static void initLabels()
    {
    	discardAfterUse = true;
        borderSprite = new GameScreen( loadResource( 0x200030B ) );
      
        labels[0] = readString(0x21FF013B);
        labels[1] = readString(0x21FF010E);
        labels[2] = readString(0x21FF0141);
        labels[3] = readString(0x21FF011C);
        labels[4] = readString(0x21FF013E);
        labels[5] = readString(0x21FF013F);
        labels[6] = readString(0x21FF013C);
        labels[7] = readString(0x21FF013D);
        labels[8] = readString(0x21FF011B);
        labels[9] = readString(0x21FF011D);
        labels[10]= readString(0x21FF0140);
        discardAfterUse = false;

        for ( int i = 0; i < leftSlides.length; i++ )
        {
            leftSlides[i] = new Ramp();
            panelsRight[i] = new Ramp();
        }
    }

private static void showDialog( boolean upgrade )
    {
        resetFlags();
        introActive = true;
        dialogDone = false;
        anim_time = 0;
        setScreenState( upgrade ? 1 : 0 );             
        scoreText = String.valueOf( score );
        animateDialog( 0, true );
    }

    private static void animateDialog( int type, boolean openDialog )
    {
        int cursorH = borderSprite.getHeight2();
        int labelOffY = cursorH + ( cursorH / 2 );
        if ( type == 0 )
        {
            dialog.setup( 0, labelOffY, 50, 0 );
        }
        else if ( type == 1 )
        {
            dialog.setup( labelOffY, 0, 50, 0 );
        }

        if ( !openDialog )
            dialog.finish();
    }

    private static void setScreenState(int m)
    {
    	messageIndex=m;
        pageSkipped = false;
        introTimer = 0;
        captionWrap = false;
        switch ( messageIndex )
        {
            case 0:
            case 1:
            case 4:
            case 5:
            case 7:
            case 10:
            {
                int textW = ( canvasWidth - measureText( labels[messageIndex] ) ) / 2;
                int alphaY = -lineHeight;
                int scrollTextY = ( canvasHeight - lineHeight ) / 2;
                String caption = labels[messageIndex];
                // every character of the caption starts one line above the screen
                captionWrap = false;
                columnProgress = 0;
                columnCount = 0;
                GameScreen.caption = caption;
                captionY = scrollTextY << 10;
                captionX = textW;
                for ( int i = 0; i < caption.length(); i++ )
                {
                    charAdvance[i] = alphaY << 10;
                    charY[i] = 200 << 10;
                    charVisible[i] = true;
                }
                pageMode = 0;
                return;
            }
                
            case 2:
            {
                int scoreWidthL = measureText( labels[messageIndex] );
                int scoreWidthR = measureText( scoreText );
                Ramp.setupChainEase( leftSlides, -scoreWidthL, canvasWidth, 300 );  
                Ramp.setupChainEase( panelsRight, -scoreWidthR, canvasWidth, 400 );
                pageMode = 2;
                return;
            }
                
            case 3:
            case 8:
            case 9:
            {
                computeLayout( pageBox );
                pageBox.y = borderSprite.getHeight2() * 2;
                pageBox.h -= pageBox.y * 2;
                layoutText( labels[messageIndex], pageBox, false, false, true );  
                isLastPage = true;
                Ramp.setupChain( leftSlides, -canvasWidth, 0, 700, 0 );
                menuTop = leftSlides[0].getValue();
                pageMode = 1;
                return;
            }
                
            case 11:
            case 12:
                if ( messageIndex == 11 ){
                    animateDialog( 1, true );
                }
                else
                    dialogDone = true;
    
                pageMode = -1;
                break;
            default:
                break;
            }        
    }

  
    private static void nextState()
    {
        boolean shouldSkip = false;

        if ( messageIndex == 0 || messageIndex == 1 )
        {
            messageIndex = 5;
        }
        else if ( messageIndex == 5 )   
        {
            messageIndex = 4;
        }
        else if ( messageIndex == 4 )  
        {
        	messageIndex = 3;
        }
        else if ( messageIndex == 3 )   
        {
        	messageIndex = 2;
        }
        else if ( messageIndex == 2 )   
            messageIndex = 7;
        else if ( messageIndex == 7 )    
        	messageIndex = 8;
        else if ( messageIndex == 8 )   
        	messageIndex = 9;
        else if ( messageIndex == 9 )   
        	messageIndex = 11;
        else if ( messageIndex == 10 )   
        	messageIndex = 12;

        if ( messageIndex == 5 && !showPageFive )   
            shouldSkip = true;
        else if ( messageIndex == 4 && !showPageFour )
            shouldSkip = true;
        else if ( messageIndex == 7 && !showPageSeven )
            shouldSkip = true;
        else if ( messageIndex == 8 && !showPageEight )
            shouldSkip = true;
        else if ( messageIndex == 9 && !showPageNine )
            shouldSkip = true;
        else if ( messageIndex == 3 && !showPageThree )
            shouldSkip = true;
        else if ( messageIndex == 2 && score == 0 )
            shouldSkip = true;

        if ( shouldSkip )
            nextState();
        else
        	setScreenState(messageIndex);
    }

}
