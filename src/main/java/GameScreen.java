import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private Image image;
	private int count2;
	private static Vec2 cameraPosition = new Vec2();
	private static Vec2 bgPos = new Vec2();
	private static Rect currentScene;
	private static Pose layerList;
	private static int frameTick;
	public static int bgColorUnused;
	private static Actor2[] actors;
	private static boolean isReady;
	private static Rect activeLayer;
	private static int borderColor;
	private static byte currentMode;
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
	private static GameScreen[] stages;
	private static int activeActorMask;
	private static Camera[] animals;
	private static int activeEnemyMask;
	public static Tile[] sprites;
	private static Ramp leftPanel;
	private static Ramp rightPanel;
	private static Ramp activePanel;
	private static int activeTurretMask;
	private static SpriteView[] sprites2;
	private static boolean canPaint;
	private static boolean centerVisible;
	private static Vec2 buffer;
	private static byte currentLevelIndex;
	private static byte mode;
	private static String currentMessage;
	private static int dialogWidth;
	private static int dialogHeight;
	private static boolean isInputEnabled;
	private static Ramp[] countdownBars;
	public static int phase;
	private static int pageCount;
	private static int checkpointA;
	private static int checkpointB;
	private static byte difficulty2;
	private static long collectedFlags;
	private static Layer[] groups;
	private static Rect bounds;
	private static int bgColor;
	private static int[] colorChannels;
	private static int colorBase;
	private static int difficulty;
	public static CharacterSprite messageBox;
	private static CharacterSprite bottomBar;
	private static CharacterSprite alertLabel;
	public static short[] frameData;
	public static short[] loadedIds;
	public static int cursorFrame;
	public static int loadedCount;
	private static boolean busy;
	private static int introTicks;
	private static int killCounter;
	private static Vec2 shipTiltVector;
	private static Vec2 currentPos;
	private static Ramp[] objects;
	private static short selectedItem;
	private static boolean isAutoPlay;
	private static boolean isScrolling;
	private static int[] saveData;
	private static String labelText;
	private static Rect sceneRect;
	private static Rect textRect;
	private static int readyCount;
	private static byte[] levelOrder;
	private static int anchorX;
	private static int anchorY;
	private static boolean isSoundMuted;
	private static GameScreen[] children;
	private static int leftOffset;
	private static int bannerOffset;
	private static byte hudAlpha;
	private static byte energy;
	private static short maxSpawns;
	public static int[] assetOffsets;
	private static Entity[][] assets;
	public static Rect fullScreen;
	private static ScriptData[] levelDefs;
	public static byte lastArgA;
	public static byte lastArgB;
	public static Game_SpaceMonkey game;
	private static boolean paused;
	public static int screenHeight2;
	public static int screenHeight3;
	private static int currentLevel2;
	private static int maxOption;
	private static int inputTick;
	private static int bannerHeight;
	private static int lineHeight;
	private static int bannerWidth;
	private static int rightKeyCode;
	private static int hudScale2;
	private static boolean discardAfterUse;
	static short[] levelTable;
	private static byte currentLane;
	private static byte currentStep;
	private static int assetCount;
	private static String layoutText;
	private static int saveA;
	private static int linesPerPage;
	private static int firstLine;
	private static int menuTop;
	private static int saveE;
	private static int saveF;
	private static int saveG;
	private static boolean atEnd;
	private static Ramp[] buttons;
	private static boolean dialogDone;

	public static void fireGun(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		for (int i = 0; i < sprites2.length; i++) {
			if ((activeTurretMask & 1 << i) == 0) {
				sprites2[i].setAnimation(paramInt1);
				sprites2[i].setFrame(paramInt2, true);
				sprites2[i].setPosition(paramInt3, paramInt4);
				sprites2[i].visible = true;
				activeTurretMask |= 1 << i;
				break;
			}
		}
	}

	private static void setCamera(int paramInt) {
		cameraY = paramInt << 10;
		cameraX2 = (paramInt << 10);
	}

	public static void initLevel(int paramInt) {
		borderColor = paramInt;
		isReady = true;
		delayTicks = 1;
		maxTime = 20;
		delayTimer = 20;
		currentMode = 0;
	}

	public static void spawnAnimal(Sprite paramSprite) {
		for (int i = 0; i < animals.length; i++) {
			if ((activeActorMask & 1 << i) == 0) {
				Camera localCamera;
				(localCamera = animals[i]).target = paramSprite;
				if (((Entity) localCamera.target).entityType == 2) {
					localCamera.facingFront = true;
				} else {
					localCamera.facingFront = false;
				}
				localCamera.backView.setAnimation(((Sprite) localCamera.target).collider.typeId);
				localCamera.backView.setFrame(levelTable[((Sprite) localCamera.target).collider.typeId] - 1, true);
				localCamera.step();
				animals[i].frontView.visible = true;
				animals[i].backView.visible = true;
				activeActorMask |= 1 << i;
				break;
			}
		}
	}

	public static void setFlag(long paramLong) {
		collectedFlags |= 1L << (int) paramLong;
	}

	public static int getPlayerX() {
		return GameLogic.score;
	}

	private static boolean isLevelWon() {
		return (GameLogic.getKillCount() == 0) && (GameLogic.isRunning());
	}

	public static Layer getHudLayer() {
		return groups[4];
	}

	private static void updateState() {
		if ((difficulty2 == 4) && (GameLogic.getKillCount() != 0)) {
			difficulty = 6;
			return;
		}
		if (GameLogic.energy <= 0) {
			if (difficulty2 == 3) {
				difficulty = 5;
				return;
			}
			difficulty = 1;
			return;
		}
		if ((timePercent(GameLogic.score) >= 102400) || (difficulty2 == 2)) {
			difficulty = 4;
			return;
		}
		difficulty = 2;
	}

	public static DataInputStream openAsset(int index) {
		discardAfterUse = true;
		DataInputStream localDataInputStream = openEntryStream(index);
		discardAfterUse = false;
		return localDataInputStream;
	}

	private static void resetLevel() {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] != null) {
				Layer localLayer;
				for (int j = 0; j < (localLayer = groups[i]).count; j++) {
					localLayer.items[j].rewind();
				}
			}
		}
		if ((difficulty2 == 2) || (difficulty2 == 1)) {
			GameLogic.looping = true;
		} else if ((difficulty2 == 3) || (difficulty2 == 4)) {
			GameLogic.bossWave = true;
		}
		GameLogic.restart();
		groups[4].add(GameLogic.player);
		SpriteView.computeBounds(((Sprite) GameLogic.player).collider, sceneRect, 0, 0);
		Math.max(sceneRect.width, sceneRect.height);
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
		hud.setImage(stages[1]);
		hud.setAlign((byte) 6);
		hud.layout();
		currentScreen.setImage(stages[1]);
		currentScreen.setAlign((byte) 3);
		currentScreen.layout();
		backgroundPanel.setImage(stages[0]);
		bonusTimer = screenHeight2 - (backgroundPanel.height + 5);
		backgroundPanel.setPosition(5, bonusTimer);
		Object localObject1 = stages[2];
		Object localObject2 = stages[4];
		Object localObject3 = stages[5];
		Object localObject4 = stages[3];
		Object localObject5 = localObject1;
		Object localObject6 = localObject2;
		Object localObject7 = localObject3;
		Object localObject8 = localObject4;
		if (children[0] != localObject5) {
			children[0] = ((GameScreen) localObject5);
		}
		if (children[1] != localObject6) {
			children[1] = ((GameScreen) localObject6);
		}
		if (children[2] != localObject7) {
			children[2] = ((GameScreen) localObject7);
		}
		if (children[3] != localObject8) {
			children[3] = ((GameScreen) localObject8);
		}
		if (maxSpawns != 6) {
			maxSpawns = ((short) 6);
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
		currentScreen.setPosition(1 + stages[6].getWidth2() + 1, -currentScreen.height);
		int n = screenHeight3;
		int i1 = screenHeight2 - ((short) (children[0].getHeight2() + children[3].getHeight2() + maxSpawns * children[1].getHeight2()) + 5);
		anchorX = n;
		anchorY = i1;
		leftPanel.setup(hud.x, hud.x, 1, 0);
		rightPanel.setup(currentScreen.x, currentScreen.x, 1, 0);
		activePanel.setup(anchorX, anchorX, 1, 0);
		backgroundPanel.visible = false;
		setCamera(GameLogic.score);
		offsetY = (GameLogic.energy << 10);
		atEnd = true;
		int i32 = screenHeight3 / 2;
		int i33 = screenHeight2 / 2;
		messageBox.setCharIndex(1);
		messageBox.currentAnim = -1;
		messageBox.offsetX = i32;
		messageBox.offsetY = i33;
		bottomBar.setCharIndex(1);
		bottomBar.currentAnim = -1;
		bottomBar.offsetX = i32;
		bottomBar.offsetY = i33;
		alertLabel.setCharIndex(1);
		alertLabel.currentAnim = -1;
		alertLabel.offsetX = i32;
		alertLabel.offsetY = i33;
		phase = 5;
		setPhase(0);
		pageCount = 0;
	}

	public static void setLayersActive(boolean paramBoolean) {
		for (int i = 0; i < 5; i++) {
			if (groups[i] != null) {
				groups[i].visible = paramBoolean;
			}
		}
	}

	private static void setPhase(int paramInt) {
		phase = paramInt;
		introTicks = 0;
		if (phase == 0) {
			introTicks = 0;
			GameLogic.player.motion.setPosition(-screenHeight3 << 10, 0);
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
			GameLogic.player.motion.setPosition(-screenHeight3 << 10, 0);
			GameLogic.player.motion.vel.clear();
			GameLogic.player.active = true;
			GameLogic.paused = true;
			GameLogic.finished = true;
			if (difficulty2 == 3) {
				currentMessage = replaceAll(readString(570360089), "%d", new StringBuffer().append("").append(currentLane + 1).toString());
			} else if (difficulty2 == 4) {
				currentMessage = replaceAll(readString(570360090), "%d", new StringBuffer().append("").append(currentLane + 1).toString());
			} else {
				currentMessage = new StringBuffer().append(readString(570360088)).append(" ").append(currentLane + 1).append("-").append(currentStep + 1)
						.toString();
			}
			int i = (screenHeight3 - measureText(currentMessage)) / 2;
			Ramp.setupChain(countdownBars, -measureText(currentMessage), i, 400, 0);
			dialogWidth = countdownBars[0].getValue();
			dialogHeight = (screenHeight2 - lineHeight) / 2;
			isInputEnabled = true;
			return;
		}
		if (phase == 3) {
			if (!busy) {
				if (canPaint) {
					leftPanel.setup(hud.x, -(hud.height + currentScreen.height), 50, 0);
					rightPanel.setup(currentScreen.x, -currentScreen.height, 30, 0);
					if (centerVisible) {
						activePanel.setup(anchorX, screenHeight3, 30, 0);
					}
					hud.visible = true;
					isSoundMuted = true;
				} else {
					hud.visible = false;
					isSoundMuted = false;
					rightPanel.setup(currentScreen.x, -currentScreen.height, 30, 0);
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
				leftPanel.setup(hud.x, 1, 30, 0);
				rightPanel.setup(currentScreen.x, hud.height + 1, 50, 0);
				if (centerVisible) {
					activePanel.setup(anchorX, screenHeight3 - ((short) children[0].getWidth2() + 5), 30, 0);
				}
				hud.visible = true;
				currentScreen.visible = true;
				isSoundMuted = true;
			} else {
				currentScreen.visible = true;
				hud.visible = false;
				isSoundMuted = false;
				rightPanel.setup(currentScreen.x, 1, 50, 0);
			}
			GameLogic.finished = false;
			buffer.set(-40960, 0);
		}
	}

	private static void beginLevelBody() {
		setPhase(3);
		playSound(184550137, false);
		GameLogic.stopAll();
	}

	private static void resumeBody() {
		GameLogic.launch();
		animateIn(500);
		busy = true;
		GameLogic.onDefeat();
		setPhase(3);
	}

	// Progress towards checkpointA as a percentage in 10-bit fixed point (100 << 10 when reached).
	public static int timePercent(int paramInt) {
		if (checkpointA == 0) {
			return 102400;
		}
		if (paramInt >= checkpointA) {
			return 102400;
		}
		return (paramInt != 0) ? (int) (((long) (paramInt << 10) << 10) / (checkpointA << 10) * 100L) : 0;
	}

	public static void initZoom(int paramInt) {
		if (killCounter == 0) {
			killCounter = paramInt;
			shipTiltVector.set(-5120, 5120);
			currentPos = shipTiltVector;
		}
	}

	public static void showMessage(int paramInt) {
		Rect localRect = textRect;
		closeMenu();
		computeLayout(localRect);
		int i = screenHeight2 / 8;
		localRect.y = i;
		localRect.height = (screenHeight2 - (i << 1));
		discardAfterUse = true;
		layoutText(readString(paramInt), localRect, true, true, false);
		discardAfterUse = false;
		initSlides();
		configureSoftKeys(5);
		layoutPanels();
	}

	public static void saveState() {
		if (atEnd) {
			isScrolling = false;
			return;
		}
		labelText = layoutText;
		int[] arrayOfInt;
		(arrayOfInt = saveData)[0] = saveA;
		arrayOfInt[1] = firstLine;
		arrayOfInt[2] = menuTop;
		arrayOfInt[3] = saveE;
		arrayOfInt[4] = saveF;
		arrayOfInt[5] = saveG;
		arrayOfInt[7] = linesPerPage;
		arrayOfInt[6] = (atEnd ? 1 : 0);
		arrayOfInt[8] = (buttons[0].isActive() ? 1 : 0);
		isScrolling = true;
	}

	private static void drawHealthBar(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
		if (paramInt2 == 0) {
			return;
		}
		paramInt2 /= 100;
		int i = maxSpawns * children[1].getHeight2();
		paramInt2 = (i * paramInt2 >> 10);
		paramInt3 = anchorY + paramInt3 + (children[1].getHeight2() * maxSpawns);
		int j = anchorX + children[1].getWidth2();
		paramInt3 -= paramInt2;
		i = children[0].getWidth2() - (children[1].getWidth2() + children[2].getWidth2());
		paramGraphics.setColor(paramInt1);
		paramGraphics.fillRect(j, paramInt3, i, paramInt2);
	}

	private static void setUiState(int paramInt) {
		if (leftOffset != paramInt) {
			leftOffset = paramInt;
		}
	}

	private static void setProgress(int paramInt) {
		byte b;
		hudAlpha = (b = (byte) (paramInt < 0 ? 0 : paramInt > 100 ? 'd' : paramInt));
	}

	private static void setUiMode(int paramInt) {
		if (bannerOffset != paramInt) {
			bannerOffset = paramInt;
		}
	}

	private static void setEnergy(int paramInt) {
		byte b;
		energy = (b = (byte) (paramInt < 0 ? 0 : paramInt > 100 ? 'd' : paramInt));
	}

	private static void loadAssets2() {
		for (int i = 0; i < frameData.length; i++) {
			frameData[i] = -1;
			loadedIds[i] = -1;
		}
		assetOffsets = readIntArray(625214203);
		try {
			DataInputStream localDataInputStream;
			(localDataInputStream = new DataInputStream(openAsset(587268855))).readByte();
			for (int j = 0; j < 14; j++) {
				byte b = localDataInputStream.readByte();
				assets[j] = new Entity[b];
			}
			localDataInputStream.close();
			assetCount = assets[5].length;
			for (int i = 0; i < levelDefs.length; i++) {
				if (levelDefs[i] == null) {
					levelDefs[i] = new ScriptData();
				}
				localDataInputStream = new DataInputStream(openAsset(assetOffsets[3] + i));
				levelDefs[i].readFrom(localDataInputStream);
				localDataInputStream.close();
			}
		} catch (Exception localException) {
		}
		fullScreen.set(0, 0, screenHeight3, screenHeight2);
	}

	private static int setArgs(byte paramByte1, byte paramByte2) {
		lastArgA = paramByte1;
		lastArgB = paramByte2;
		return 44;
	}

	public static void loadStage(byte b1, byte b2) {
		clearCache();
		System.gc();
		mode = b2;
		busy = false;
		collectedFlags = 0L;
		selectedItem = -1;
		isAutoPlay = false;
		killCounter = 0;
		currentPos.clear();
		isInputEnabled = false;
		difficulty = 0;
		buffer.set(-40960, 0);
		bounds.set(0, 0, screenHeight3, screenHeight2);
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				objects[i] = new Ramp();
			}
		}
		for (int i = 0; i < countdownBars.length; i++) {
			if (countdownBars[i] == null) {
				countdownBars[i] = new Ramp();
			}
		}
		cursorY = 0;
		canPaint = true;
		currentMode = 2;
		activeLayer = fullScreen;
		isReady = false;
		leftOffset = 0;
		hudAlpha = -1;
		energy = 0;
		maxSpawns = 0;
		cameraY = 0;
		cameraX2 = 0;
		offsetY = 0;
		levelIndex = 0;
		frameStep = 0;
		frameCount = 0;
		centerVisible = true;
		stopSound();
		currentLevelIndex = b1;
		dialogDone = true;
		cursorFrame = 0;
		System.gc();
		try {
			DataInputStream localDataInputStream1 = new DataInputStream(openAsset(587268795 + currentLevelIndex));
			try {
				DataInputStream localDataInputStream2 = new DataInputStream(openAsset(assetOffsets[7]));
				GameLogic.reset();
				GameLogic.load(localDataInputStream2);
				GameLogic.refresh();
				localDataInputStream2.close();
				assets[7][0] = GameLogic.player;
			} catch (Exception localException2) {
			}
			byte b3 = localDataInputStream1.readByte();
			for (int i1 = 0; i1 < b3; i1++) {
				short s1 = readShortValue(localDataInputStream1);
				short s2 = readShortValue(localDataInputStream1);
				for (int i4 = 0; i4 < s2; i4++) {
					byte b6 = (byte) readShortValue(localDataInputStream1);
					if (b6 == -1) {
						continue;
					}
					if (s1 == 6) {
						levelOrder[i4] = b6;
						readyCount = s2;
					} else {
						loadAsset(s1, b6);
					}
				}
			}
			for (int i1 = 0; i1 < groups.length; i1++) {
				if (i1 < readyCount) {
					try {
						DataInputStream localDataInputStream;
						localDataInputStream = new DataInputStream(openAsset(assetOffsets[6] + levelOrder[i1]));
						Layer localLayer1;
						(localLayer1 = groups[i1] = new Layer(false)).posX = localDataInputStream.readShort();
						localLayer1.posY = localDataInputStream.readShort();
						if (!localLayer1.grounded) {
							localLayer1.load(localDataInputStream);
						}
						localDataInputStream.close();
					} catch (Exception localException5) {
					}
				} else if (i1 == 4) {
					groups[i1] = new Layer(true);
				}
			}
			localDataInputStream1.close();
		} catch (Exception localException6) {
		}
		// Load any previously used asset that this stage does not list again
		for (int i1 = 0; i1 < loadedCount; i1++) {
			int i2;
			for (i2 = 0; (i2 < cursorFrame) && (loadedIds[i1] != frameData[i2]); i2++) {
			}
			if ((i2 == cursorFrame) && (loadedIds[i1] != 5)) {
				loadAsset(loadedIds[i1], (byte) 0);
			}
		}
		System.gc();
		try {
			DataInputStream localDataInputStream3 = new DataInputStream(openAsset(assetOffsets[5] + b1));
			canPaint = ((difficulty2 = (byte) readShortValue(localDataInputStream3)) != 2);
			if ((difficulty2 == 3) || (difficulty2 == 4)) {
				centerVisible = false;
			}
			checkpointA = localDataInputStream3.readInt();
			checkpointB = localDataInputStream3.readInt();
			short s2 = readShortValue(localDataInputStream3);
			for (int i6 = 0; i6 < groups.length; i6++) {
				if (i6 < s2) {
					readShortValue(localDataInputStream3);
				}
			}
			if (groups[0] != null) {
				groups[0].rect.y = 204;
			}
			if (groups[0] != null) {
				groups[0].rect.x = 204;
			}
			if (groups[1] != null) {
				groups[1].rect.y = 512;
			}
			if (groups[1] != null) {
				groups[1].rect.x = 512;
			}
			if (groups[2] != null) {
				groups[2].rect.y = 1228;
			}
			if (groups[2] != null) {
				groups[2].rect.x = 1228;
			}
			if (groups[3] != null) {
				groups[3].rect.y = 1433;
			}
			if (groups[3] != null) {
				groups[3].rect.x = 1433;
			}
			groups[4].rect.y = 1024;
			groups[4].rect.x = 1024;
			byte b7 = (byte) readShortValue(localDataInputStream3);
			try {
				DataInputStream localDataInputStream;
				localDataInputStream = new DataInputStream(openAsset(assetOffsets[8] + b7));
				GameLogic.initLevel();
				GameLogic.loadLevel(localDataInputStream);
				localDataInputStream.close();
			} catch (Exception localException7) {
			}
			short i_19 = readShortValue(localDataInputStream3);
			short i_20 = readShortValue(localDataInputStream3);
			short i_21 = readShortValue(localDataInputStream3);
			colorChannels[0] = (i_19 << 10);
			colorChannels[1] = (i_20 << 10);
			colorChannels[2] = (i_21 << 10);
			bgColor = colorBase = ((i_19 << 16) + (i_20 << 8) + i_21);
			bgPos.clear();
			cameraPosition.clear();
			localDataInputStream3.close();
			for (int i1 = 0; i1 < cursorFrame; i1++) {
				setFlagAt(frameData[i1], 0);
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

	private static Entity loadAsset(int i1, byte b1) {
		Entity localEntity1;
		if (b1 == -1) {
			System.out.println(new StringBuffer().append("type: ").append(i1).append(" id: ").append(b1).toString());
		}
		try {
			if (assets[i1][b1] != null) {
				localEntity1 = assets[i1][b1];
				return localEntity1;
			}
		} catch (Exception localException) {
		}
		if ((localEntity1 = createAssetType(i1)) == null) {
			return localEntity1;
		}
		try {
			DataInputStream localDataInputStream = new DataInputStream(openAsset(assetOffsets[i1] + b1));
			localEntity1.load(localDataInputStream);
			localEntity1.step();
			localDataInputStream.close();
			assets[i1][b1] = localEntity1;
		} catch (Exception localException2) {
		}
		return localEntity1;
	}

	// Types 5 to 8 are shared; every other type gets a fresh copy of the cached entity.
	public static Entity getAsset(int type, byte b1) {
		if ((type == 7) || (type == 5) || (type == 6) || (type == 8)) {
			return assets[type][b1];
		}
		Entity localEntity;
		(localEntity = createAssetType(type)).setParent(assets[type][b1]);
		return localEntity;
	}

	public static Entity getAssetAt(int i1, int i2) {
		return assets[i1][i2];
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

	private static Entity createAssetType(int paramInt) {
		if (paramInt == 2) {
			return new Walker();
		}
		if (paramInt == 4) {
			return new Unit();
		}
		if (paramInt == 10) {
			return new FlaggedSprite();
		}
		if (paramInt == 9) {
			return new Level();
		}
		if (paramInt == 12) {
			return new Pickup();
		}
		if (paramInt == 1) {
			return new BossSprite();
		}
		if (paramInt == 0) {
			return new Menu();
		}
		if (paramInt == 13) {
			return new Bullet();
		}
		return null;
	}
}
