import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen {
   private Image image;
   private int count2;
   private static Vec2 cameraPosition = new Vec2();
   private static Vec2 bgPos = new Vec2();
   private static Rect currentScene;
   private static Pose layerList;
   private static int frameTick;
   public static int currentLevel;
   public static int screenHeight;
   private static Actor2[] actors;
   private static boolean isReady;
   private static Rect activeLayer;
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
   public static int cursorFrame;
   public static int loadedCount;
   public static int timerSeconds;
   private static boolean busy;
   private static int introTicks;
   private static int killCounter;
   private static Vec2 shipTiltVector;
   private static Vec2 currentPos;
   private static short count;
   private static boolean isAutoPlay;
   private static boolean isScrolling;
   private static int anchorX;
   private static boolean isSoundMuted;
   private static Entity[][] assets;
   public static Rect fullScreen;
   private static ScriptData[] levelDefs;
   public static byte lastArgB;
   private static GameCanvas canvas;
   public static Game_SpaceMonkey game;
   private static int idleThreshold;
   public static Thread[] threads;
   private static boolean paused;
   private static boolean isSkipFrames;
   public static boolean isHidden;
   public static int screenHeight2;
   public static int screenHeight3;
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
   private static boolean hideOptions;
   private static boolean demoMode;
   public static boolean ignoreNotify;
   private static String version;
   private static int menuState;
   private static boolean soundEnabled;
   private static boolean dataFlag;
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
   private static CharacterSprite arrow;
   private static CharacterSprite[] actorSprites;
   private static Vec2[] levelPositions;
   private static Ramp[][] grid;
   private static Ramp[] laneBars;
   private static String[] commandLabels;
   private static int currentLevel2;
   private static int maxOption;
   private static int hitCount;
   private static int inputTick;
   private static int queuedCommand;
   private static boolean inTitleScreen;
   private static Font font;
   private static int bannerHeight;
   private static int lineHeight;
   private static int lastFrameMillis;
   private static int pendingFrameMillis;
   private static int leftKeyCode;
   private static int rightKeyCode;
   private static int backKeyCode;
   private static boolean isSoftkeyReversed;
   private static Command leftCommand;
   private static Command rightCommand;
   private static char[] charsetD;
   private static int leftPriority;
   private static int hudScale2;
   private static boolean drawLabels;
   private static char[] codeChars;
   private static int codeCharWidth;
   private static Ramp[] leftRailBars;
   private static Ramp[] rightRailBars;
   private static Ramp[] bottomMenus;
   private static Ramp[] bottomRailBars;
   private static int hudX2;
   private static String[] menuItems;
   private static int menuCursor;
   private static int bobOffset;
   private static int animFrame;
   private static int animTimer;
   private static boolean flagH;
   private static boolean flagI;
   private static boolean isLocalized;
   private static String[] itemNames;
   private static String[] itemValues;
   private static int[] itemIds;
   private static int[] itemOffsets;
   private static int continueIndex;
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
   private static int nextState;
   private static int fallbackMenu;
   private static String messageText;
   private static int menuBackTarget;
   private static String pendingText2;
   private static int pendingCount;
   private static int animTarget;
   private static int menuCursor2;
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
   private static int assetCount;
   public static boolean isBusy;
   private static String[] lines;
   public static int nextMenuState;
   private static String[] commandLabels2;
   private static int linkScroll;
   private static int linkWindow;
   private static int lastStep;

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
                  lastFrameMillis = pendingFrameMillis;
                  pendingFrameMillis = 0;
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

                  if (flagH && (animTimer += delta) >= 200) {
                     animTimer = 0;
                     animFrame = (animFrame + 1) % 4;
                  }

                  if (flagI) {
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
                           firstVisible = (selection = menuLabels.length - 1) - visibleCount + 1;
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
                     saveE = (lastStep += distance * scrollTarget) >> 10;
                     if (scrollTarget == -1) {
                        if (saveE + creditsBox.height < 0) {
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
                     } else if (scrollTarget == 1 && saveE > screenHeight2) {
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
                           if (grid[currentLevel2][0].isDone() && laneBars[0].isDone()) {
                              ++inputTick;
                              layoutLevelItems(0, true);
                           }
                        } else if (inputTick == 1) {
                           updateScene(delta);
                           if (grid[4][0].isDone()) {
                              setMode(0);
                           }
                        }

                        arrow.setPosition(actorSprites[currentLevel2].x, actorSprites[currentLevel2].y);
                     } else if (hitCount == 2) {
                        if (inputTick == 0) {
                           updateScene(delta);
                           if (grid[4][0].isDone()) {
                              ++inputTick;
                              slideLevelItems(0, true);
                              slideMenuPanels(0);
                              animateIn(700);
                           }
                        } else if (inputTick == 1) {
                           updateCursor(delta);
                           if (grid[currentLevel2][0].isDone() && laneBars[0].isDone()) {
                              setMode(1);
                           }
                        }

                        arrow.setPosition(actorSprites[currentLevel2].x, actorSprites[currentLevel2].y);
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
                           menuCursor = menuItems.length - 1;
                           bobOffset = 0;
                        }
                     } else if (isActionFired(128) && ++menuCursor > menuItems.length - 1) {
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
                              GameLogic.award(checkpointB, 8);
                              GameLogic.refresh();
                           } else if (isActionFired(131072)) {
                              GameLogic.health = 0;
                           }
                        }

                        if (!dialogOpen) {
                           scrollText(frameTime);
                           if (dialogOpen) {
                              configureSoftKeys(4);
                              layoutPanels();
                           }
                        } else if (!dialogDone) {
                           if (introActive) {
                              introTime += frameTime;
                              if (!dialog.isDone()) {
                                 dialog.update(frameTime);
                              } else {
                                 boolean skipPressed = isActionFired(16);
                                 boolean advance = false;
                                 if (introMode == 0) {
                                    if (!isSkipFrames2 && skipPressed) {
                                       isSkipFrames2 = true;
                                       advance = true;
                                    } else if (captionWrap) {
                                       if (introTimer < 700 && introTimer + frameTime >= 700) {
                                          Ramp.setupChainTwo(introBars, captionX, screenHeight3, 700, 0);
                                       } else if (introTimer >= 700) {
                                          if (introBars[0].isDone()) {
                                             advance = true;
                                          } else {
                                             introBars[0].update(frameTime);
                                             captionX = introBars[0].value();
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
                                 } else if (introMode == 1) {
                                    scrollText(frameTime);
                                    if (!isSkipFrames2) {
                                       introTimer += frameTime;
                                       if (skipPressed || introTimer > 15000) {
                                          isSkipFrames2 = true;
                                          Ramp.setupChainTwo(introBars, 0, screenHeight3, 700, 0);
                                       }
                                    } else if (skipPressed || introBars[0].isDone()) {
                                       advance = true;
                                    }
                                 } else if (introMode == 2) {
                                    if (!isSkipFrames2 && (skipPressed || introBars[0].isDone() && introBars2[0].isDone())) {
                                       advance = true;
                                    }

                                    introBars[0].update(frameTime);
                                    introBars2[0].update(frameTime);
                                 } else if (introStage == 11) {
                                    dialogDone = true;
                                 }

                                 if (advance) {
                                    advanceIntro();
                                 } else {
                                    introBars[0].update(frameTime);
                                    menuTop = introBars[0].value();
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

                           if (messageBox.animId != -1) {
                              messageBox.update(frameTime);
                              if (messageBox.isFinished()) {
                                 messageBox.animId = -1;
                                 messageBox.reset();
                              }
                           }

                           if (bottomBar.animId != -1) {
                              bottomBar.update(frameTime);
                              if (bottomBar.isFinished()) {
                                 bottomBar.animId = -1;
                                 bottomBar.reset();
                              }
                           }

                           if (alertLabel.animId != -1) {
                              alertLabel.update(frameTime);
                              if (alertLabel.isFinished()) {
                                 alertLabel.animId = -1;
                                 alertLabel.reset();
                              }
                           }

                           leftPanel.update(frameTime);
                           rightPanel.update(frameTime);
                           activePanel.update(frameTime);
                           cameraX2 = approach(cameraX2, frameTime * 350, cameraY);
                           hud.setValue(cameraX2 >> 10);
                           hud.yOffset = leftPanel.value();
                           levelIndex = approach(levelIndex, frameTime * 100, offsetY);
                           currentScreen.setValue(levelIndex >> 10);
                           currentScreen.yOffset = rightPanel.value();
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
                           anchorX = activePanel.value();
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
                                 leftBarSegments[0].update(frameTime);
                              } else {
                                 effects[0].update(frameTime);
                              }

                              if (effects[0].isDone()) {
                                 backgroundPanel.visible = false;
                              }

                              backgroundPanel.setPosition(effects[0].value(), leftBarSegments[0].value());
                           }

                           for(int index = 0; index < sprites.length; ++index) {
                              if ((activeEnemyMask & 1 << index) != 0) {
                                 sprites[index].update(frameTime);
                                 if (sprites[index].animation.finished) {
                                    activeEnemyMask &= ~(1 << index);
                                    sprites[index].animation.visible = false;
                                 }
                              }
                           }

                           for(int index = 0; index < animals.length; ++index) {
                              if ((activeActorMask & 1 << index) != 0) {
                                 if (!animals[index].primary.active) {
                                    activeActorMask &= ~(1 << index);
                                 } else {
                                    Camera camera = animals[index];
                                    camera.primary.update(frameTime);
                                    camera.update();
                                    if (!animals[index].target.wrapAround) {
                                       dragVector.set(animals[index].primary.anchor.x << 10, animals[index].primary.anchor.y << 10);
                                       dragVector.x -= screenHeight3 / 2 << 10;
                                       dragVector.y -= screenHeight2 / 2 << 10;
                                       int larger = Math.max(screenHeight3, screenHeight2);
                                       int radius = larger / 2;
                                       if (dragVector.lengthSquared() <= radius * radius << 10) {
                                          animals[index].primary.active = false;
                                          animals[index].secondary.active = false;
                                       }
                                    }
                                 }
                              }
                           }

                           for(int index = 0; index < sprites2.length; ++index) {
                              if ((activeTurretMask & 1 << index) != 0) {
                                 sprites2[index].update(frameTime);
                                 if (sprites2[index].animation().isDone()) {
                                    if (!sprites2[index].replay) {
                                       activeTurretMask &= ~(1 << index);
                                    } else {
                                       sprites2[index].replay = false;
                                    }
                                 }
                              }
                           }

                           difficulty = 0;
                           if (phase == 0) {
                              colorChannels[0] = approach(colorChannels[0], frameTime * 10, (colorBase >> 16 & 255) << 10);
                              colorChannels[1] = approach(colorChannels[1], frameTime * 10, (colorBase >> 8 & 255) << 10);
                              colorChannels[2] = approach(colorChannels[2], frameTime * 10, (colorBase & 255) << 10);
                              bgColor = (colorChannels[0] >> 10 << 16) + (colorChannels[1] >> 10 << 8) + (colorChannels[2] >> 10);
                              buffer.x = approach(buffer.x, frameTime * 409600 >> 10, -40960);
                              boolean faded = true;
                              if (colorChannels[0] >> 10 != (colorBase >> 16 & 255)) {
                                 faded = false;
                              } else if (colorChannels[1] >> 10 != (colorBase >> 8 & 255)) {
                                 faded = false;
                              } else if (colorChannels[2] >> 10 != (colorBase & 255)) {
                                 faded = false;
                              } else if (buffer.x != -40960) {
                                 faded = false;
                              }

                              if (faded) {
                                 setPhase(1);
                              }
                           } else if (phase == 1) {
                              buffer.x = approach(buffer.x, frameTime * 102400 >> 10, -40960);
                              if (introTicks >= 13000 && buffer.x == -40960) {
                                 GameLogic.setState((short)0);
                                 isInputEnabled = false;
                                 GameLogic.active = false;
                                 int messageId = -1;
                                 if (difficulty2 == 3) {
                                    messageId = 570360076;
                                 } else if (difficulty2 == 4) {
                                    messageId = 570360077;
                                 }

                                 if (messageId != -1) {
                                    showMessage(messageId);
                                 }

                                 setPhase(2);
                              } else if (!countdownBars[0].isDone()) {
                                 countdownBars[0].update(frameTime);
                                 dialogWidth = countdownBars[0].value();
                              } else if (countdownBars[0].velocity >> 10 < 0) {
                                 Ramp.setupChainTwo(countdownBars, dialogWidth, screenHeight3, 400, 1500);
                                 dialogWidth = countdownBars[0].value();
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
                                       GameLogic.player.body.stop();
                                       GameLogic.setScroll(0);
                                       GameLogic.setGameMode((byte)9);
                                    } else {
                                       int travel = screenHeight3 + screenHeight3 / 2;
                                       int scroll = after * 720;
                                       int startX = -(travel << 10) + travel * after;
                                       GameLogic.player.body.velocity.x = 0;
                                       GameLogic.player.body.moveTo(startX, GameLogic.player.body.position.y);
                                       GameLogic.setScroll((scroll >> 10) / CharacterSprite.cellSize * CharacterSprite.cellSize << 10);
                                    }
                                 }
                              }
                           } else if (phase == 3) {
                              boolean phaseDone = false;
                              if (introTicks < 1000) {
                                 introTicks += frameTime;
                              } else if (!GameLogic.player.ready) {
                                 buffer.clear();
                                 GameLogic.player.body.velocity.x = 61440;
                              } else if (busy) {
                                 phaseDone = true;
                              } else {
                                 phaseDone = true;
                                 buffer.x = approach(buffer.x, frameTime * 409600 >> 10, -1638400);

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
                                    } else if (!GameLogic.player.ready) {
                                       phaseDone = false;
                                    }
                                 }
                              }

                              if (phaseDone) {
                                 if (busy) {
                                    startEnding();
                                    introActive = true;
                                    dialogDone = false;
                                    introTime = 0;
                                    setScreenState(10);
                                    slideTitle(1, false);
                                 } else {
                                    if (difficulty2 != 3 && difficulty2 != 4) {
                                       byte lane = currentLane;
                                       ScriptData laneDef = levelDefs[lane];
                                       boolean practice = difficulty2 == 2 || difficulty2 == 1;
                                       boolean lastOfLane = currentStep == laneDef.stageCount - 1 && maxLane <= lane;
                                       isPlayerDone = GameLogic.score >= checkpointB && !practice;
                                       isTargetSet = isLevelWon() && !practice;
                                       isLastStepFlag = lastOfLane;
                                       bobOffsetCopy = practice ? 0 : GameLogic.score;
                                       isLastStepFlag2 = lastOfLane;
                                       isTargetSet2 = isLevelWon() || practice;
                                       int score = GameLogic.score;
                                       byte level = currentLevelIndex;
                                       isBestScore = score > itemCounts[level] && itemCounts[level] != 0;

                                       for(int index = 0; index < laneDef.stageCount; ++index) {
                                          byte stage = laneDef.stages[(byte)index];
                                          if (currentLevelIndex == stage) {
                                             if (hasUnlocked(stage)) {
                                                isTargetSet2 = false;
                                             }
                                          } else if (!hasUnlocked(stage)) {
                                             isTargetSet2 = false;
                                          }
                                       }

                                       showDialog(false);
                                    } else {
                                       isPlayerDone = false;
                                       isTargetSet = false;
                                       isLastStepFlag = false;
                                       bobOffsetCopy = GameLogic.score;
                                       isLastStepFlag2 = false;
                                       isTargetSet2 = false;
                                       isBestScore = GameLogic.score > itemCounts[currentLevelIndex];
                                       showDialog(true);
                                    }

                                    if (difficulty2 != 3 && difficulty2 != 4) {
                                       byte stepIndex = currentStep;
                                       byte lane = currentLane;
                                       byte unlockedStep = lastOption;
                                       byte unlockedLane = maxLane;
                                       int score = GameLogic.score;
                                       boolean won = isLevelWon();
                                       boolean passed = score >= checkpointB;
                                       ScriptData finalLane = levelDefs[4];
                                       if (difficulty2 == 2 || difficulty2 == 1) {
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
                                             setCurrentStep((byte)(stepIndex + 1));
                                             count = (short)levelDefs[lane].stages[(byte)(stepIndex + 1)];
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
                              if (GameLogic.status != 3) {
                                 GameLogic.updateSpawns(frameTime);
                              }

                              if ((difficulty2 == 1 || difficulty2 == 0) && timePercent(GameLogic.score) >= 102400) {
                                 GameLogic.setBossFlag();
                              }

                              if (difficulty2 == 4) {
                                 if (GameLogic.getKillCount() != 0 || GameLogic.health != 100) {
                                    GameLogic.pauseGame();
                                    beginLevel();
                                 }
                              } else if (difficulty2 == 3) {
                                 if (GameLogic.health <= 0) {
                                    GameLogic.pauseGame();
                                    beginLevel();
                                 }
                              } else if (GameLogic.health <= 0) {
                                 GameLogic.pauseGame();
                                 resumeGame();
                              } else if (GameLogic.isWaveDone()) {
                                 Layer playerLayer = groups[4];
                                 if (playerLayer.count == 1) {
                                    GameLogic.pauseGame();
                                    if (difficulty2 != 2 && timePercent(GameLogic.score) < 102400) {
                                       resumeGame();
                                    } else {
                                       beginLevel();
                                    }
                                 }
                              }

                              if (pageCount < checkpointA && GameLogic.score >= checkpointA) {
                                 bottomBar.play(10, false);
                              }

                              if (pageCount < checkpointB && GameLogic.score >= checkpointB) {
                                 alertLabel.play(11, false);
                              }

                              pageCount = GameLogic.score;
                           }

                           if (GameLogic.status != 3) {
                              int targetSpeed;
                              if ((targetSpeed = (int)(-((Sprite)GameLogic.player).speed * 2048000L / GameLogic.getSpeedLimit())) != 0) {
                                 buffer.y = approach(buffer.y, frameTime * 40960 >> 10, targetSpeed);
                              } else {
                                 buffer.y = approach(buffer.y, frameTime * 20480 >> 10, targetSpeed);
                              }

                              if (buffer.y > 204800) {
                                 buffer.y = 204800;
                              } else if (buffer.y < -204800) {
                                 buffer.y = -204800;
                              }

                              for(int index = 0; index < 5; ++index) {
                                 if (index != 4 && groups[index] != null) {
                                    multiplyVectors(groups[index].velocity, buffer, groups[index].parallax);
                                 }
                              }
                           }

                           // Screen shake: drift towards a random offset until the timer runs out.
                           if ((killCounter = frameTime >= killCounter ? 0 : killCounter - frameTime) == 0) {
                              currentPos.clear();
                           } else {
                              int rate = frameTime * 100;
                              currentPos.x = approach(currentPos.x, rate, shipTiltVector.x);
                              currentPos.y = approach(currentPos.y, rate, shipTiltVector.y);
                              if (shipTiltVector.x == currentPos.x) {
                                 int amount = -sign(shipTiltVector.x) * randomRange(2, 5);
                                 shipTiltVector.x = amount << 10;
                              }

                              if (shipTiltVector.y == currentPos.y) {
                                 int amount = -sign(shipTiltVector.y) * randomRange(2, 5);
                                 shipTiltVector.y = amount << 10;
                              }

                              if (Math.abs(shipTiltVector.x) <= 512 || Math.abs(shipTiltVector.y) <= 512) {
                                 shipTiltVector.clear();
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
                                       layer.scroll.x = layer.scroll.x + (int)((long)layer.velocity.x * frameTime >> 10);
                                       layer.scroll.y = layer.scroll.y + (int)((long)layer.velocity.y * frameTime >> 10);

                                       for(int item = 0; item < layer.count; ++item) {
                                          layer.items[item].step(frameTime);
                                       }

                                       for(int item = 0; item < layer.count; ++item) {
                                          Sprite sprite = layer.items[item];
                                          if (sprite.wrapAround) {
                                             int x = ((Entity)sprite).screenX;
                                             int y = ((Entity)sprite).screenY;
                                             int shiftX = 0;
                                             int shiftY = 0;
                                             if (x < 0 && layer.velocity.x < 0) {
                                                shiftX = layer.width;
                                             } else if (x > layer.width && layer.velocity.x > 0) {
                                                shiftX = -layer.width;
                                             }

                                             if (y < 0 && layer.velocity.y < 0) {
                                                shiftY = layer.height;
                                             } else if (y > layer.height && layer.velocity.y > 0) {
                                                shiftY = -layer.height;
                                             }

                                             sprite.body.position.x += shiftX << 10;
                                             sprite.body.position.y += shiftY << 10;
                                             if (shiftX != 0 && layer.recycle) {
                                                sprite.state = 1;
                                             }
                                          }

                                          ((Entity)sprite).screenX = sprite.body.position.x + layer.scroll.x + layer.offset.x >> 10;
                                          ((Entity)sprite).screenY = sprite.body.position.y + layer.scroll.y + layer.offset.y >> 10;
                                       }
                                    }
                                 } else if (!layer.frozen) {
                                    for(int item = 0; item < layer.count; ++item) {
                                       if (((Entity)layer.items[item]).type == 7) {
                                          GameLogic.tick(frameTime);
                                       } else {
                                          layer.items[item].step(frameTime);
                                       }

                                       if (((Sprite)layer.items[item]).state == 1) {
                                          layer.items[item].alive = false;
                                       }
                                    }

                                    if (layer.collides) {
                                       for(int item = 0; item < layer.count; ++item) {
                                          if (((Entity)layer.items[item]).type == 7) {
                                             for(int other = 0; other < layer.count; ++other) {
                                                if (other != item) {
                                                   layer.contact.second = layer.items[other];
                                                   layer.contact.first = layer.items[item];
                                                   layer.contact.hit = false;
                                                   GameLogic.aimAt(layer.items[other], layer.contact);
                                                   if (layer.contact.hit) {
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
                                       ((Entity)sprite).screenX = (sprite.body.position.x + layer.offset.x >> 10) + layer.originX;
                                       ((Entity)sprite).screenY = (sprite.body.position.y + layer.offset.y >> 10) + layer.originY;
                                    }
                                 } else if (layer.interactive) {
                                    GameLogic.tick(frameTime);
                                 }
                              }
                           }

                           bgPos = GameLogic.cameraPos;
                           setCamera(GameLogic.score);
                           short health = GameLogic.health;
                           offsetY = health << 10;
                           short combo = GameLogic.combo;
                           if (canPaint) {
                              if (combo != backgroundPanel.value) {
                                 backgroundPanel.setValue(combo);
                                 short height = backgroundPanel.height;
                                 short bounce = backgroundPanel.bounce();
                                 leftBarSegments[0].set(screenHeight2 + height, screenHeight2 - (height + 13), 200, 0);
                                 leftBarSegments[0].next = leftBarSegments[1];
                                 leftBarSegments[1].set(screenHeight2 - (height + 13), screenHeight2 - (height - 4), 150, 0);
                                 leftBarSegments[1].next = leftBarSegments[2];
                                 leftBarSegments[2].set(screenHeight2 - (height - 4), screenHeight2 - (height + 5), 100, 400);
                                 effects[0].set(5, 16, 100, 0);
                                 effects[0].next = effects[1];
                                 effects[1].set(16, 20, 50, 100);
                                 effects[1].next = effects[2];
                                 effects[2].set(20, -bounce, 500, 0);
                                 backgroundPanel.setPosition(effects[0].value(), leftBarSegments[0].value());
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
                              beginLevel();
                           }
                        }

                        byte code;
                        nextMenuState = currentState != 50 ? (code = (byte)difficulty) != 0 ? codeToValue(code) : 0 : 0;
                        if (leftRailBars != null && (!leftRailBars[0].isDone() || !rightRailBars[0].isDone() || !bottomRailBars[0].isDone() || !bottomMenus[0].isDone())) {
                           updateScroll(delta);
                        } else if (dialogOpen && (leftRailBars[0].value() < screenHeight2 || rightRailBars[0].value() < screenHeight2) && (menuCursor2 += delta) >= animTarget) {
                           int barHeight = lineHeight;
                           int bottom = screenHeight2;
                           int quarter = barHeight / 4;
                           int top = screenHeight2 - (barHeight + quarter);
                           leftRailBars[0].set(top, top - barHeight / 2, 100, 0);
                           leftRailBars[1].set(leftRailBars[0].end >> 10, top - barHeight, 40, 100);
                           leftRailBars[2].set(leftRailBars[1].end >> 10, top, 120, 0);
                           leftRailBars[3].set(leftRailBars[2].end >> 10, bottom, 220, 0);
                           leftRailBars[0].next = leftRailBars[1];
                           leftRailBars[1].next = leftRailBars[2];
                           leftRailBars[2].next = leftRailBars[3];
                           leftRailBars[3].next = null;
                           rightRailBars[0].set(top, bottom, 150, 0);
                           rightRailBars[0].next = null;
                        }
                     } else {
                        suspendPlay();
                        clearKeys();
                        nextMenuState = 32;
                     }

                     if (hasPromo() && currentLevelIndex > 0) {
                        nextMenuState = 55;
                        linkScroll = 0;
                        flagH = false;
                        flagI = false;
                        listActive = false;
                        creditsActive = false;
                        inTitleScreen = false;
                     }
                  } else if (currentState == 14) {
                     int remaining = pauseCounter;
                     if ((pauseCounter = delta >= remaining ? 0 : remaining - delta) != 0 && !hadInput) {
                        updateScroll(delta);
                     } else {
                        loadResources();
                        setSoftKeys(0, 0);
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
                        if (hasPromo()) {
                           nextMenuState = 55;
                           linkScroll = 0;
                           flagH = false;
                           flagI = false;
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
                           if (hasPromo()) {
                              if (queuedCommand > 0) {
                                 nextMenuState = 55;
                                 linkScroll = 0;
                                 flagH = false;
                                 flagI = false;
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
                           } else if (pendingCount > 0) {
                              nextMenuState = 1;
                           }
                        } else if (selectPressed) {
                           isScrolling = false;
                           dialogOpen = true;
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

                              if (laneDef.bonusStage == level) {
                                 laneIndex = lane;
                                 stepIndex = laneDef.stageCount;
                                 break;
                              }

                              if (laneDef.secretStage == level) {
                                 laneIndex = lane;
                                 stepIndex = laneDef.stageCount + 1;
                                 break;
                              }
                           }

                           setCurrentLane((byte)laneIndex);
                           if (levelMode == 0) {
                              setCurrentStep((byte)stepIndex);
                           }

                           nextMenuState = startLevel(level, levelMode);
                        }
                     } else if (backPressed) {
                        if (currentState == 22) {
                           messageText = getText(570360095);
                           nextState = 39;
                           nextMenuState = 33;
                           clearKeys();
                        } else if (currentState != 63 && currentState != 64) {
                           if (currentState == 60 && pendingCount == 0) {
                              nextMenuState = 36;
                           } else if (currentState == 33 && pendingCount <= 0 && fallbackMenu != 0) {
                              nextMenuState = fallbackMenu;
                           } else if (pendingCount > 0) {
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
                        String label = menuLabels != null ? menuLabels[selection] : "";
                        switch (currentState) {
                           case 6:
                              if (soundEnabled = selection == 1) {
                                 dataFlag = false;
                              }

                              nextMenuState = 9;
                              pendingCount = 0;
                              break;
                           case 22:
                              if (label.equals(getText(570360114))) {
                                 if (maxLane <= 0 && lastOption <= 0) {
                                    nextMenuState = 40;
                                    break;
                                 }

                                 nextMenuState = 41;
                                 break;
                              }

                              if (label.equals(getText(570360122))) {
                                 nextMenuState = 46;
                                 break;
                              }

                              if (label.equals(getText(570360253))) {
                                 if (hasPromo()) {
                                    nextMenuState = 56;
                                    flagH = false;
                                    flagI = false;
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

                              if (label.equals(getText(570360251))) {
                                 if (menuState == 2) {
                                    try {
                                       ((MIDlet)game).platformRequest(demoUrl);
                                    } catch (Exception error) {
                                       ((MIDlet)game).notifyDestroyed();
                                    }
                                 }
                                 break;
                              }

                              if (label.equals(getText(570360256))) {
                                 if (menuState == 2) {
                                    try {
                                       ((MIDlet)game).platformRequest(marketUrl);
                                    } catch (Exception error) {
                                       ((MIDlet)game).notifyDestroyed();
                                    }
                                 }
                                 break;
                              }

                              if (label.equals(getText(570360116))) {
                                 nextMenuState = 27;
                                 break;
                              }

                              if (label.equals(getText(570360119))) {
                                 nextMenuState = 28;
                                 break;
                              }

                              if (label.equals(getText(570360113))) {
                                 nextMenuState = 29;
                                 break;
                              }

                              if (label.equals(null)) {
                                 nextMenuState = 37;
                                 break;
                              }

                              messageText = getText(570360095);
                              nextState = 39;
                              nextMenuState = 33;
                              break;
                           case 27:
                              if (!label.equals(getText(570360109)) && !label.equals(getText(570360110))) {
                                 if (!label.equals(getText(570360111)) && !label.equals(getText(570360112))) {
                                    if (label.equals(getText(570360136))) {
                                       nextMenuState = 45;
                                    }
                                 } else {
                                    applyOption(1);
                                 }
                              } else {
                                 applyOption(0);
                              }

                              menuLabels = buildMenuItems();
                              break;
                           case 32:
                              inputLocked = false;
                              if (label.equals(getText(570360107))) {
                                 finished = false;
                                 nextMenuState = 47;
                              } else if (label.equals(getText(570360119))) {
                                 nextMenuState = 28;
                              } else if (label.equals(getText(570360116))) {
                                 nextMenuState = 27;
                              } else if (label.equals(getText(570360118))) {
                                 messageText = getText(570360097);
                                 nextState = 48;
                                 nextMenuState = 33;
                              } else {
                                 nextMenuState = 43;
                                 playSound(0, true);
                              }

                              resetPauseMenu(-1);
                              break;
                           case 50: {
                              byte code;
                              if ((nextMenuState = codeToValue(code = (byte)difficulty)) != 47) {
                                 if (code != 5 && code != 6) {
                                    updateProgress(currentLevelIndex, GameLogic.score >= checkpointB, isLevelWon(), GameLogic.score, 0L);
                                 } else {
                                    updateProgress(currentLevelIndex, false, false, GameLogic.score, 0L);
                                 }

                                 if (currentStep < count) {
                                    currentStep = count != -1 ? (byte)count : currentStep;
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
                              if (selection == assetCount - 1) {
                                 levelMode = 2;
                              } else if (selection == assetCount - 2) {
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
                                 pendingText2 = normalizeCode("");
                                 nextMenuState = 38;
                                 break;
                              }

                              nextMenuState = 61;
                              break;
                           case 61:
                              if (codeCharWidth == 9) {
                                 if (checkCode(normalizeCode(String.valueOf(codeChars).trim()))) {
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
                              setLocale(commandLabels2[menuCursor]);
                              menuCursor = 0;
                              nextMenuState = 5;
                              break;
                           case 24:
                              nextMenuState = 22;
                              break;
                           case 33:
                              nextMenuState = nextState;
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
                              resetRecord(1);
                              resetProgress();
                              applySettings();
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
                              itemOffsets = new int[(stream = openResource(541328124)).readInt()];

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

                           version = game.getProperty("MIDlet-Version", "0.0.0");
                           leftKeyCode = Integer.parseInt(game.getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
                           rightKeyCode = Integer.parseInt(game.getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
                           backKeyCode = Integer.parseInt(game.getProperty("Glu-Back-Key-Code", String.valueOf(255)));
                           if (isSoftkeyReversed = parseFlag(game.getProperty("Glu-Softkey-Reverse", "false"))) {
                              leftPriority = 2;
                              hudScale2 = 1;
                           } else {
                              leftPriority = 1;
                              hudScale2 = 2;
                           }

                           charsetD = "OK".toCharArray();
                           leftCommand = new Command("+", 1, leftPriority);
                           rightCommand = new Command("-", 1, hudScale2);
                           ignoreNotify = parseFlag(game.getProperty("Glu-Ignore-Notify", null));
                           hideOptions = parseFlag(game.getProperty("Glu-No-Vibration", null));
                           demoMode = parseFlag(game.getProperty("Glu-No-Settings", null));
                           useBackBuffer = parseFlag(game.getProperty("Glu-Use-Double-Buffer", null));
                           cheatsEnabled = parseFlag(game.getProperty("Glu-Cheats-Enable", null));
                           isLocalized = parseFlag(game.getProperty("Glu-Test-Localisation", null));
                           idleThreshold = Integer.parseInt(game.getProperty("Glu-Idle-Threshold", "0"));
                           setLocale(game.getProperty("Glu-Locale", null));
                           setScreenSize(((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());
                           boolean settingsLoaded = false;
                           if (hasRecord(0)) {
                              try {
                                 byte[] data = loadRecord(0, 1);
                                 dataFlag = new DataInputStream(new ByteArrayInputStream(data)).readBoolean();
                                 settingsLoaded = true;
                              } catch (IOException error) {
                                 resetRecord(0);
                                 throw new RuntimeException("Control:  Could not load settings");
                              }
                           }

                           if (!settingsLoaded) {
                              dataFlag = false;
                           }

                           reset();
                           levelCompleted = false;
                           applySettings();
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
                           loadTitle();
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
                           hudX = screenHeight3 - panelCenterX + panelCenterX * (1500 - hudScale) / 1500;
                           activeScreen = panels[0];
                           break;
                        }
                        case 10:
                           if (loadStep(1, delta)) {
                              ++hudScale;
                           }

                           if (hudScale < panels.length) {
                              activeScreen = panels[hudScale];
                              break;
                           }

                           nextMenuState = 11;
                           break;
                        case 11:
                           if (loadStep(1, delta)) {
                              nextMenuState = 12;
                           }
                           break;
                        case 12:
                           if (threads[0] == null) {
                              nextMenuState = 13;
                           }
                           break;
                        case 13:
                           if (loadStep(1, delta)) {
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
                           pendingMidlet = pendingText2;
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
}
