import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen {

    private Image image;

    private int index;

    private static Vector3 workVector = new Vector3();

    private static Vector3 resultVector = new Vector3();

    private static MarkerSet markerSet;

    public static int counter;

    private static Marker[] markers;

    private static boolean overlayVisible;

    private static Rect overlayRect;

    private static int overlayColor;

    private static byte currentMode;

    private static short step;

    private static int phase;

    private static MapLayer backLayer;

    private static int layerScroll;

    private static MapLayer frontLayer;

    private static MapLayer topLayer;

    private static int offsetX;

    private static GameScreen[] sprites;

    private static int actorPairMask;

    private static ActorPair[] actorPairs;

    private static int actorMask;

    public static Actor[] actors;

    private static Anchor mainAnchor;

    private static Anchor statusAnchor;

    private static int particleMask;

    private static Particle[] particles;

    private static boolean active;

    private static boolean shown;

    private static byte selection;

    private static String messageText;

    private static int messageX;

    private static int messageY;

    private static boolean messageVisible;

    private static ObjectGroup[] objectGroups;

    private static Rect playfieldRect;

    private static int backgroundColor;

    public static NumberDisplay hud;

    private static NumberDisplay secondaryHud;

    private static NumberDisplay tertiaryHud;

    public static int status;

    private static boolean loaded;

    private static int panelX;

    private static int panelY;

    private static boolean panelVisible;

    private static GameScreen[] panelSprites;

    private static int leftGauge;

    private static int rightGauge;

    private static byte leftGaugeScale;

    private static byte rightGaugeScale;

    private static short panelRows;

    private static Rect hudBox;

    public static Rect fullScreen;

    private static GameCanvas canvas;

    public static Game_SpaceMonkey game;

    public static Thread[] threads;

    public static int currentThreadIndex;

    private static boolean paused;

    private static boolean isSkipFrames;

    public static boolean isHidden;

    public static Display display;

    public static int screenHeight;

    public static int screenWidth;

    private static boolean useBackBuffer;

    private static Image backBufferImage;

    private static long lastTime;

    private static long frameDelay;

    private static Thread gameThread;

    private static int menuState;

    private static boolean soundEnabled;

    private static boolean vibrationEnabled;

    private static Player currentPlayer;

    private static int volumeLevel;

    private static int[] captionCharY;

    private static char[] charBuffer;

    private static String caption;

    private static int captionY;

    private static int captionX;

    private static boolean captionWrap;

    private static int promptLayout;

    private static int promptSelection;

    private static boolean promptVisible;

    private static int lineHeight;

    private static int textGap;

    private static boolean isSoftkeyReversed;

    private static boolean codeEntryVisible;

    private static char[] codeChars;

    private static int codeX;

    private static int codeY;

    private static int codeCursor;

    private static int underlineOffset;

    private static int codeCharWidth;

    private static int codeWidth;

    private static int menuLeft;

    private static int animFrame;

    private static GameScreen upArrow;

    private static GameScreen downArrow;

    private static GameScreen selector;

    private static String[] menuItems;

    private static int menuCursor;

    private static int bobOffset;

    private static boolean bobDirection;

    private static int dotCount;

    private static String loadingLabel;

    private static boolean loadingVisible;

    private static int loadingY;

    private static char[] dotChars;

    private static boolean dialogVisible;

    private static boolean isPausedByUser;

    private static boolean isPaused;

    public static int currentState;

    public static boolean inputLocked;

    private static int hudX;

    private static int hudY;

    private static int hudScale;

    private static int hudPosX;

    private static int hudPosY;

    private static GameScreen currentScreen2;

    private static GameScreen activeScreen;

    private static String[] helpLines;

    private static String[] lines;

    private static String hintText;

    private static String loadingText;

    private static String[] dictionaryWords;

    private static int scrollOffset;

    private static int visibleLines;

    private static boolean infoVisible;

    private static String[] menuOptions;

    private static int firstVisibleOption;

    private static int visibleOptionCount;

    private static int menuTop;

    private static int selectedOption;

    private static boolean menuVisible;

    private static String menuTitle;

    private static int blinkTimer;

    private static boolean overlayHidden;

    private static GameScreen borderSprite;

    private static String[] transitionTitles;

    private static int transitionIndex;

    private static String transitionSubtitle;

    private static int transitionMode;

    private static int transitionTimer;

    private static boolean transitionHidden;

    private static Anchor[] titleAnchors;

    private static Anchor[] subtitleAnchors;

    private static Anchor borderAnchor;

    private static boolean transitionActive;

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
                    buffer.setColor(backgroundColor);
                    buffer.fillRect(playfieldRect.x, playfieldRect.y, playfieldRect.width, playfieldRect.height);
                    if (hud.value != -1) {
                        hud.draw(buffer);
                    }
                    if (secondaryHud.value != -1) {
                        secondaryHud.draw(buffer);
                    }
                    if (tertiaryHud.value != -1) {
                        tertiaryHud.draw(buffer);
                    }
                    for (int i = 0; i < objectGroups.length; i++) {
                        if (objectGroups[i] != null) {
                            ObjectGroup group = objectGroups[i];
                            for (int j = 0; j < group.count; j++) {
                                // objects of type 7 are drawn by the level itself
                                if (((GameObject) group.objects[j]).type == 7) {
                                    Level.drawSpecial(buffer);
                                } else {
                                    group.objects[j].draw(buffer);
                                }
                            }
                        }
                    }
                    if (panelVisible) {
                        if (panelSprites[0] != null && panelSprites[1] != null && panelSprites[3] != null) {
                            int width = panelSprites[0].getWidth();
                            int topHeight = panelSprites[0].getHeight();
                            int height = topHeight + panelRows * panelSprites[1].getHeight() + panelSprites[3].getHeight();
                            hudBox.set(panelX, panelY, width, height);
                        }
                        if (hudBox.width != 0 && hudBox.height != 0 && hudBox.intersects(fullScreen)) {
                            int rightX = panelSprites[0].getWidth() - panelSprites[2].getWidth();
                            int topHeight = panelSprites[0].getHeight();
                            panelSprites[0].drawImage(buffer, panelX, panelY);
                            panelSprites[3].drawImage(buffer, panelX, panelY + topHeight + panelSprites[1].getHeight() * panelRows);
                            for (int row = 0; row < panelRows; row++) {
                                panelSprites[1].drawImage(buffer, panelX, panelY + topHeight + row * panelSprites[1].getHeight());
                                panelSprites[2].drawImage(buffer, panelX + rightX, panelY + topHeight + row * panelSprites[2].getHeight());
                            }
                            drawGauge(buffer, leftGauge, leftGaugeScale << 10, topHeight);
                            drawGauge(buffer, rightGauge, rightGaugeScale << 10, topHeight);
                        }
                    }
                    backLayer.drawLayer(buffer, 0);
                    sprites[6].drawImage(buffer, 1, statusAnchor.getOffset() - 1);
                    frontLayer.drawLayer(buffer, 0);
                    topLayer.draw(buffer);
                    for (int i = 0; i < actors.length; i++) {
                        if ((actorMask & 1 << i) != 0) {
                            actors[i].draw(buffer);
                        }
                    }
                    for (int i = 0; i < actorPairs.length; i++) {
                        if ((actorPairMask & 1 << i) != 0) {
                            ActorPair pair = actorPairs[i];
                            pair.first.draw(buffer);
                            pair.second.draw(buffer);
                        }
                    }
                    for (int i = 0; i < particles.length; i++) {
                        if ((particleMask & 1 << i) != 0) {
                            particles[i].draw(buffer);
                        }
                    }
                    if (overlayVisible) {
                        buffer.setColor(overlayColor);
                        buffer.fillRect(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
                    }
                    if (Level.mode == 3) {
                        for (int i = 0; i < markerSet.count; i++) {
                            markers[i].sprite.draw(buffer);
                        }
                    }
                    if (!overlayHidden) {
                        drawDialog(buffer);
                    }
                    if (!transitionHidden) {
                        if (transitionActive) {
                            buffer.setColor(0, 0, 0);
                            buffer.fillRect(0, 0, screenWidth, screenHeight);
                            if (transitionMode == 0) {
                                // positions are fixed-point values with 10 fractional bits
                                if (captionWrap) {
                                    if (caption.length() * 10 > screenWidth) {
                                        String[] parts = new String[2];
                                        for (int i = 0; i < caption.length(); i++) {
                                            if (caption.charAt(i) == ' ') {
                                                parts[0] = caption.substring(0, i);
                                                parts[1] = caption.substring(i + 1, caption.length());
                                                break;
                                            }
                                        }
                                        for (int i = 0; i < parts.length; i++) {
                                            int textX = screenWidth - measureText(parts[i]) >> 1;
                                            drawText(buffer, parts[i], textX, (captionY >> 10) + i * 12);
                                        }
                                    } else {
                                        drawText(buffer, caption, captionX, captionY >> 10);
                                    }
                                } else if (caption.length() * 10 > screenWidth) {
                                    String[] parts = new String[2];
                                    for (int i = 0; i < caption.length(); i++) {
                                        if (caption.charAt(i) == ' ') {
                                            parts[0] = caption.substring(0, i);
                                            parts[1] = caption.substring(i + 1, caption.length());
                                            break;
                                        }
                                    }
                                    for (int i = 0; i < parts.length; i++) {
                                        int textX = screenWidth - measureText(parts[i]) >> 1;
                                        drawText(buffer, parts[i], textX, (captionY >> 10) + i * 12);
                                    }
                                } else {
                                    int length = caption.length();
                                    int textX = captionX;
                                    for (int i = 0; i < length; i++) {
                                        charBuffer[0] = caption.charAt(i);
                                        drawChars(buffer, charBuffer, textX, captionCharY[i] >> 10);
                                        textX += measureChars(charBuffer, 0, charBuffer.length);
                                    }
                                }
                            } else if (transitionMode == 1) {
                                drawDialog(buffer);
                            } else if (transitionMode == 2) {
                                int textY = (screenHeight - (lineHeight << 1)) / 2;
                                int subtitleX = subtitleAnchors[0].getOffset();
                                int titleX = titleAnchors[0].getOffset();
                                drawText(buffer, transitionTitles[transitionIndex], titleX, textY);
                                int subtitleY = textY + lineHeight;
                                drawText(buffer, transitionSubtitle, subtitleX, subtitleY);
                            }
                            // scrolling border tiles along the top and bottom edges
                            int borderWidth = borderSprite.getWidth();
                            int borderHeight = borderSprite.getHeight();
                            int tileCount = screenWidth / borderWidth + 1;
                            int inset = borderAnchor.getOffset();
                            int scroll = transitionTimer * 50 >> 10;
                            int shift = scroll % (borderWidth + borderWidth / 2);
                            int tileX = borderWidth / -2;
                            int topY = -borderHeight;
                            int bottomY = screenHeight;
                            for (int i = 0; i < tileCount; i++) {
                                borderSprite.drawImage(buffer, shift + -borderWidth / 2 + tileX, topY + inset);
                                borderSprite.drawImage(buffer, -shift - borderWidth + tileX, bottomY - inset);
                                tileX += borderWidth + borderWidth / 2;
                            }
                        }
                    }
                    if (messageVisible) {
                        drawTextAligned(buffer, messageText, messageX, messageY, 20);
                    }
                    drawSoftKeys(buffer);
                } else if (currentState == 4) {
                    buffer.setColor(0);
                    buffer.fillRect(0, 0, screenWidth, screenHeight);
                    if (bobDirection) {
                        if (--bobOffset < -10) {
                            bobDirection = false;
                        }
                    } else if (++bobOffset > 10) {
                        bobDirection = true;
                    }
                    for (int i = 0; i < menuItems.length; i++) {
                        int textX = screenWidth - measureText(menuItems[i]) >> 1;
                        if (menuCursor == i) {
                            drawTextAligned(buffer, menuItems[i], textX + bobOffset,
                                    (screenHeight >> 1) - 3 * lineHeight + (lineHeight + 2 * screenHeight / 320) * i, 0);
                        } else {
                            drawTextAligned(buffer, menuItems[i], textX,
                                    (screenHeight >> 1) - 3 * lineHeight + (lineHeight + 2 * screenHeight / 320) * i, 0);
                        }
                    }
                } else if (currentState == 56) {
                    clearScreen(buffer);
                    configureSoftKeys(5);
                    if (hintText == null) {
                        loadingText = readString(570360253);
                        hintText = formatString(readString(570360249), dictionaryWords);
                    } else {
                        int textX = screenWidth - measureText(loadingText) >> 1;
                        drawTextAligned(buffer, loadingText, textX - 5, (screenHeight >> 1) - 35, 0);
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
                            int firstX = screenWidth - measureText(parts[0]) >> 1;
                            drawTextAligned(buffer, parts[0], firstX, (screenHeight >> 1) - 10, 0);
                            int secondX = screenWidth - measureText(parts[1]) >> 1;
                            drawTextAligned(buffer, parts[1], secondX, screenHeight >> 1, 0);
                        } else {
                            int hintX = screenWidth - measureText(hintText) >> 1;
                            drawTextAligned(buffer, hintText, hintX, (screenHeight >> 1) - 10, 0);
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
                            buffer.setClip(0, 0, screenWidth, screenHeight);
                            clearScreen(buffer);
                            buffer.setColor(0xffffff);
                            buffer.drawString("...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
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
                            drawTextAligned(buffer, helpLines[0], screenWidth - measureText(helpLines[0]) >> 1, screenHeight >> 3, 0);
                            if (lines != null) {
                                int lineCount;
                                if (lines.length > visibleLines) {
                                    lineCount = visibleLines;
                                } else {
                                    lineCount = lines.length;
                                }
                                for (int i = 0; i < lineCount; i++) {
                                    int textX = screenWidth - measureText(lines[scrollOffset + i]) >> 1;
                                    drawTextAligned(buffer, lines[scrollOffset + i], textX, (screenHeight >> 2) + i * 15, 0);
                                }
                            }
                            if (menuState == 2) {
                                if (isSoftkeyReversed) {
                                    drawTextAligned(buffer, helpLines[1], screenWidth - 2 - measureText(helpLines[1]), screenHeight - 16, 0);
                                } else {
                                    drawTextAligned(buffer, helpLines[1], 2, screenHeight - 16, 0);
                                }
                            }
                            if (isSoftkeyReversed) {
                                drawTextAligned(buffer, helpLines[2], 2, screenHeight - 16, 0);
                                break;
                            }
                            drawTextAligned(buffer, helpLines[2], screenWidth - 2 - measureText(helpLines[2]), screenHeight - 16, 0);
                            break;
                        default:
                            break;
                    }
                }
                if (loadingVisible || dialogVisible || menuVisible || codeEntryVisible || infoVisible || promptVisible) {
                    buffer.setColor(0);
                    buffer.fillRect(0, 0, screenWidth, screenHeight);
                    if (loadingVisible) {
                        int labelWidth = measureText(loadingLabel);
                        int dotWidth = measureChars(dotChars, 0, dotChars.length);
                        int textX = screenWidth - measureText(loadingLabel) >> 1;
                        int textY = loadingY;
                        drawTextAligned(buffer, loadingLabel, textX, textY, 20);
                        int dotX = textX + (labelWidth + 1);
                        for (int i = 0; i < dotCount; i++) {
                            drawChars(buffer, dotChars, dotX, textY);
                            dotX += dotWidth + 2;
                        }
                        if (isLoadingComplete()) {
                            if (loadingText == null) {
                                loadingText = readString(570360253);
                                hintText = formatString(readString(570360249), dictionaryWords);
                            } else {
                                int loadedX = screenWidth - measureText(loadingText) >> 1;
                                drawTextAligned(buffer, loadingText, loadedX, textY + 15, 20);
                            }
                        }
                    }
                    if (dialogVisible) {
                        drawSoftKeys(buffer);
                        drawDialog(buffer);
                    }
                    if (menuVisible) {
                        drawSoftKeys(buffer);
                        int rowHeight = lineHeight;
                        int rowGap = rowHeight / 2;
                        int width = screenWidth;
                        if (menuTitle != null) {
                            drawText(buffer, menuTitle, menuLeft + (screenWidth - measureText(menuTitle)) / 2, menuTop - (rowHeight << 1));
                        }
                        boolean scrollable = menuOptions.length > visibleOptionCount;
                        int rowY = menuTop;
                        int arrowGap = upArrow.getHeight() / 2;
                        if (scrollable) {
                            rowY += upArrow.getHeight() + arrowGap;
                        }
                        for (int option = firstVisibleOption; option < firstVisibleOption + visibleOptionCount; option++) {
                            int textX = menuLeft + (screenWidth - measureText(menuOptions[option])) / 2;
                            if (option == selectedOption) {
                                int selectorGap = selector.getWidth() / 4;
                                int pulse = pulseOffset(animFrame / 2, selectorGap, false);
                                selector.drawImage(buffer, textX - selectorGap - selector.getWidth(), rowY + (rowHeight - selector.getHeight()) / 2);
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
                            int pulse = pulseOffset(animFrame / 6, arrowGap, true);
                            int arrowX = menuLeft + (width - upArrow.getWidth()) / 2;
                            int lastRowBottom = rowY - rowGap;
                            upArrow.drawImage(buffer, arrowX, menuTop - pulse);
                            downArrow.drawImage(buffer, arrowX, lastRowBottom + arrowGap + pulse);
                        }
                    }
                    if (codeEntryVisible) {
                        drawSoftKeys(buffer);
                        drawDialog(buffer);
                        codeX = menuLeft + (screenWidth - codeWidth) / 2;
                        drawText(buffer, String.valueOf(codeChars), codeX, codeY);
                        // underline under the character being edited
                        buffer.setColor(0xF2B700);
                        buffer.drawLine(codeX + measureSubstring(String.valueOf(codeChars), 0, codeCursor), codeY + underlineOffset,
                                codeX + measureSubstring(String.valueOf(codeChars), 0, codeCursor) + codeCharWidth, codeY + underlineOffset);
                    }
                    if (infoVisible) {
                        drawSoftKeys(buffer);
                        drawDialog(buffer);
                    }
                    if (promptVisible) {
                        if (promptLayout == 0) {
                            drawPromptPrimary(buffer);
                        } else if (promptLayout == 1) {
                            drawPromptSecondary(buffer);
                        } else if (promptLayout == 3) {
                            if (promptSelection == 0) {
                                drawPromptSecondary(buffer);
                            } else if (promptSelection == 1) {
                                drawPromptPrimary(buffer);
                            }
                        } else if (promptLayout == 2) {
                            if (promptSelection == 0) {
                                drawPromptPrimary(buffer);
                            } else if (promptSelection == 1) {
                                drawPromptSecondary(buffer);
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

    private static void startThread(int threadIndex) {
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
}
