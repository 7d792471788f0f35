import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
    private Image image;
    private static Vec2 bgPos = new Vec2(); // background position
    private static int timerCoef;
    private static byte gameState;
    private static short physY;
    private static int levelTime;
    private static int levelFrame;
    private static int activeLevels;
    private static int colourSprite;
    private static int paletteLength;
    private static Ramp[] cave;
    private static Ramp menuRamp;
    private static ItemLayer[] itemLayers;
    private static boolean altHall;
    private static Vec2 hard2;
    private static Vec2 jump;
    private static String config;
    private static long debugTime;
    private static Segment[] segments;
    public static CharacterSprite flyFont;
    private static CharacterSprite exitHero;
    public static short[] portalVect;
    private static String lang;
    private static ScriptData[] itemProgamBg;
    private static boolean sysTimerVisible;
    public static int nicknameHext;
    public static int mainProgram;
    private static char[] textChars;
    private static CharacterSprite expanse;
    private static CharacterSprite powel;
    private static CharacterSprite caveg;
    private static CharacterSprite leftIcon;
    private static CharacterSprite rightIcon;
    private static CharacterSprite fly;
    private static CharacterSprite locker;
    private static CharacterSprite border;
    private static CharacterSprite[] itemListLayer3;
    private static Vec2[] monkeySprite;
    private static Ramp[][] matrPh;
    private static Ramp[] flag;
    private static Ramp[] soundBtn;
    private static String[] num;
    private static byte[] keylessCyp;
    private static String sound;
    private static String textSoundBtn;
    private static String descLabel;
    private static boolean showLeftIcon;
    private static boolean showRightIcon;
    private static boolean caveman;
    private static int rightIconOffset;
    private static Vec2 camera;
    private static int render;
    private static int scrhat;
    private static int menuRamps;
    private static int hardl;
    private static int appTime;
    private static int girlI;
    private static Vec2 prints;
    private static Font font;
    private static int bannerHeight;
    private static GameScreen instance;
    private static int lineHeight;
    private static int baseline;
    private static int fontsGirl;
    private static int[] charPoint;
    private static int[] fontsCoordEgde;
    private static short[] vectorX;
    private static short[] vectorB;
    private static byte[] vectorW;
    private static byte[] vectorH;
    private static byte[] glyphOffsetX;
    private static byte[] leftAn;
    private static byte[] vectorD;
    private static byte[] ramp;
    private static Random rnd;
    private static boolean[] msecTime;
    private static int[] msecTimes;
    private static int[] taskEgg;
    private static int mainFrame;
    private static int frameCursor;
    private static GameScreen saveBtn;
    private static GameScreen prevBtn;
    private static boolean readingResource;
    private static int[] itemOffsets;
    private static byte lastLevel;
    private static byte lastLevelItem;
    private static byte maxLevelItem;
    private static byte matrb;
    private static int[] itemProgam;
    private static boolean levelI;
    private static int menuBulCur;
    private static Layout layout;

    private static void initSprites2() {
        int i = 0;
        for (i = 0; i < 5; i++) {
            itemListLayer3[i] = new CharacterSprite();
            monkeySprite[i] = new Vec2();
            for (int j = 0; j < matrPh[i].length; j++) {
                matrPh[i][j] = new Ramp();
            }
        }
        for (i = 0; i < 4; i++) {
            soundBtn[i] = new Ramp();
            flag[i] = new Ramp();
        }
        for (i = 0; i < 10; i++) {
            num[i] = String.valueOf(i + 1);
        }
        sound = readString(570360127);
        textSoundBtn = readString(570360087);
    }

    private static void setMode(int insets) {
        if (insets == 2) {
            girlI = 0;
            appTime = 0;
            layoutLevelItems(1, true);
            if (scrhat < render) {
                byte m = (byte) scrhat;
                ScriptData listData = itemProgamBg[m];
                boolean sp = true;
                for (int i = 0; i < listData.count; i++) {
                    if (!hasUnlocked(listData.data[(byte) i])) {
                        sp = false;
                        break;
                    }
                }
                caveman = sp;
                byte caret = (byte) scrhat;
                menuRamps = itemProgamBg[caret].count;
                if (caveman) {
                    menuRamps++;
                }
            } else {
                menuRamps = maxLevelItem;
            }
        } else if (insets == 3) {
            appTime = 0;
            slideLevelItems(1, true);
            slideMenuPanels(1);
        }

        hardl = insets;
    }

    private static void updateScene(int i) {
        Vec2 p = prints;
        p.set(monkeySprite[scrhat].posX << 10, monkeySprite[scrhat].posY << 10);
        camera.clampTo(p, 60 * 7 * i);

        fly.setOffset(
                camera.posX >> 10,
                camera.posY >> 10);

        caveg.updateFrame(i);
        powel.updateFrame(i);
        expanse.updateFrame(i);

        if (matrb != -1) {
            border.updateFrame(i);
            if (border.isFinished() && matrb != -1) {
                matrb = -1;
                levelI = true;
            }
        }

        for (int j = 0; j < 5; j++) {
            matrPh[j][0].advance(i);
            itemListLayer3[j].updateFrame(i);
            itemListLayer3[j].offsetX = matrPh[j][0].getValue();
        }

        fly.updateFrame(i);
        handleInput();
    }

    private static void drawScene(Graphics g) {
        expanse.render(g);

        for (int i = 0; i < 5; i++) {
            if (render >= 4 || i != 4) {
                itemListLayer3[i].render(g);
                int levelX = matrPh[i][0].getValue();
                int levelY = monkeySprite[i].posY;
                if ((keylessCyp[i] & 2) == 2) {
                    caveg.setOffset(levelX, levelY);
                    caveg.render(g);
                }
                if ((keylessCyp[i] & 1) == 1) {
                    powel.setOffset(levelX, levelY);
                    powel.render(g);
                }
                if (i > render) {
                    locker.setOffset(levelX, levelY);
                    locker.render(g);
                }
            }
        }

        if (matrb != -1) {
            int levelX = matrPh[matrb][0].getValue();
            int levelY = monkeySprite[matrb].posY;
            border.setOffset(levelX, levelY);
            border.render(g);
        } else {
            fly.render(g);
        }
    }

    private static void updateCursor(int i) {
        matrPh[scrhat][0].advance(i);
        itemListLayer3[scrhat].updateFrame(i);
        itemListLayer3[scrhat].offsetY = matrPh[scrhat][0].getValue();

        soundBtn[0].advance(i);
        flag[0].advance(i);

        menuBulCur = flag[0].getValue();

        handleInput();
    }

    private static void drawLevelInfo(Graphics g) {
        expanse.render(g);
        itemListLayer3[scrhat].render(g);
        drawOverlay(g);
        String prevOfPercent = null;

        if (girlI < itemProgamBg[(byte) scrhat].count) {
            prevOfPercent = num[girlI];
        } else if (canAdvance(girlI)) {
            prevOfPercent = textSoundBtn;
        } else if (isNextStep(girlI)) {
            prevOfPercent = sound;
        }

        int offs = 0;
        int lName = 0;
        int rName = 0;

        int tType = saveBtn.getWidth2() / 2;
        offs = sinScaled(frameCursor / 5, tType, true);
        lName = measureText(prevOfPercent);
        rName = tType * 2 * 2 + saveBtn.getWidth2() + lName + prevBtn.getWidth2();
        int stringY = layout.y + layout.h;
        int stringX = flag[0].getValue() + (mainProgram - rName) / 2;

        saveBtn.draw(g, stringX + (tType - (girlI == 0 ? 0 : offs)), stringY);

        stringX = stringX + (saveBtn.getWidth2() + tType * 2);

        drawText(g, prevOfPercent, stringX, stringY);

        prevBtn.draw(g, stringX + (lName + tType) + (girlI == menuRamps ? 0 : offs), stringY);

        if (descLabel != null) {
            stringX = soundBtn[0].getValue();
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

            int myHeight = mainProgram - CharacterSprite.bounds[0];
            int myWidth = monkeySprite[i].posX;

            if (active == 1) {
                matrPh[i][0].setup(myWidth, myWidth, 1000, i * 50);
                matrPh[i][1].setup(myWidth, myHeight, 600 + i * 50, 0);

                matrPh[i][0].next = matrPh[i][1];
                matrPh[i][1].next = null;
            } else if (active == 0) {
                final int spiral = mainProgram / 8;

                matrPh[i][0].setup(myHeight, myHeight, 1000, i * 50);
                matrPh[i][1].setup(myHeight, myWidth - spiral, 600 + i * 20, 0);
                matrPh[i][2].setup(myWidth - spiral, myWidth, 400 + i * 20, 0);

                matrPh[i][0].next = matrPh[i][1];
                matrPh[i][1].next = matrPh[i][2];
                matrPh[i][2].next = null;
            }

            if (!first) {
                matrPh[i][0].finish();
            }

            itemListLayer3[i].setOffset(matrPh[i][0].getValue(), monkeySprite[i].posY);
        }
    }

    private static void slideLevelItems(int active, boolean osma) {
        itemListLayer3[scrhat].resetBounds();

        final int bkY = 10;
        final int hideItemY = -(CharacterSprite.bounds[3] - CharacterSprite.bounds[1]);
        final int showItemY = bkY - CharacterSprite.bounds[1];
        final int showItemX = bkY - CharacterSprite.bounds[0];

        final int startY = (active == 0) ? hideItemY : showItemY;
        final int finishY = (active == 0) ? showItemY : hideItemY;

        Ramp.setupChain(matrPh[scrhat], startY, finishY, 600, 0);

        itemListLayer3[scrhat].setOffset(showItemX, matrPh[scrhat][0].getValue());
    }

    private static void slideMenuPanels(int active) {
        if (active == 0) {
            Ramp.setupChain(flag, mainProgram, 0, 700, 0);
            Ramp.setupChain(soundBtn, -mainProgram, 5, 700, 0);

        } else if (active == 1) {
            Ramp.setupChain(flag, 0, mainProgram, 700, 50);
            Ramp.setupChain(soundBtn, 5, -mainProgram, 700, 0);
        }

        menuBulCur = flag[0].getValue();
    }

    private static void selectLevel(int i) {
        if (i >= 5 || i < 0) {
            i = 0;
        }

        if (scrhat != -1) {
            itemListLayer3[scrhat].setCharacter(8 + scrhat, true);
        }

        itemListLayer3[i].setCharacter(13 + i, true);

        scrhat = i;
    }

    private static void updateDescription(int active) {
        byte k = 0;
        if (canAdvance(active)) {
            byte m = (byte) scrhat;
            k = itemProgamBg[m].paramA;

        } else if (isNextStep(active)) {
            byte m = (byte) scrhat;
            k = itemProgamBg[m].paramB;
        } else {
            byte m = (byte) scrhat;
            k = itemProgamBg[m].data[(byte) active];
        }

        int itemCount = 0;
        if ((itemCount = itemProgam[k]) != 0) {
            descLabel = readString(570360132);
            descLabel = replaceAll(descLabel, "%d", String.valueOf(itemCount));
        } else {
            descLabel = null;
        }

        showLeftIcon = hasMarked(k);
        showRightIcon = hasUnlocked(k);

        Ramp r = soundBtn[0];

        r.value = r.startValue;
        r.elapsed = 0;

        girlI = (byte) active;
    }

    private static void handleInput() {
        if (hardl != 0 && hardl != 3) {
            if (hardl == 1 || hardl == 2) {
                if (isActionFired(1 << 23)) {
                    layoutPanels();
                    setMode(3);
                    return;
                }
                if (isActionFired(1 << 6)) {
                    if (girlI > 0) {
                        updateDescription(--girlI);
                        return;
                    }
                } else if (isActionFired(1 << 5) && girlI < menuRamps) {
                    updateDescription(++girlI);
                }
            }
            return;
        }

        // Neighbouring levels that may be moved to
        int nx = (scrhat + 1 < 5) ? scrhat + 1 : -1;
        int pr = scrhat - 1;
        if (nx > render) {
            nx = -1;
        }
        if (pr > render) {
            pr = -1;
        }

        int newLevel = scrhat;
        if (isActionFired(1 << 8)) {
            if (nx != -1 && monkeySprite[nx].posY <= monkeySprite[scrhat].posY) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posY <= monkeySprite[scrhat].posY) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 7)) {
            if (nx != -1 && monkeySprite[nx].posY >= monkeySprite[scrhat].posY) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posY >= monkeySprite[scrhat].posY) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 5)) {
            if (nx != -1 && monkeySprite[nx].posX >= monkeySprite[scrhat].posX) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posX >= monkeySprite[scrhat].posX) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 6)) {
            if (nx != -1 && monkeySprite[nx].posX <= monkeySprite[scrhat].posX) {
                newLevel = nx;
            } else if (pr != -1 && monkeySprite[pr].posX <= monkeySprite[scrhat].posX) {
                newLevel = pr;
            }
        } else if (isActionFired(1 << 4) || isActionFired(1 << 22)) {
            setMode(2);
            layoutPanels();
            if (scrhat == lastLevel) {
                updateDescription(lastLevelItem);
            } else {
                updateDescription(0);
            }
        }

        if (newLevel != scrhat) {
            selectLevel(newLevel);
        }
    }

    // Binary search for a character code; returns its glyph entry or 0
    private static int glyphIndex(char ch) {
        // Codes of all characters (sorted)
        final int[] codes = charPoint;
        // Number of all characters - 1
        int hi = fontsGirl - 1;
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
        return (found >= 0) ? fontsCoordEgde[found] : 0;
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

            w = baseline + vectorD[idx - 1];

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

        g.clipRect(0, 0, mainProgram, nicknameHext);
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
                    final int srcW = vectorW[idx];
                    final int srcH = vectorH[idx];
                    final int xOffset = glyphOffsetX[idx];
                    final int yOffset = leftAn[idx];
                    final int letterSpacing = vectorD[idx];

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

                        instance.draw(
                                g,
                                x + xOffset - vectorX[idx],
                                y + yOffset - vectorB[idx]);
                    }

                    // Advance by the glyph width plus the letter spacing
                    x += letterSpacing + baseline;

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
                readingResource = true;
                // Read the second entry
                final byte[] pal = readEntryBytes(palId);
                readingResource = false;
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
        readingResource = true;
        // Read the resource
        final byte[] buf = readEntryBytes(id);
        readingResource = false;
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

    private static void startTimer(int duration) {
        // Start timer 1 without a repeat period
        taskEgg[1] = 0;
        msecTimes[1] = duration;
        msecTime[1] = true;
    }

    private static boolean updateTimer(int id, int dt) {
        boolean completed = false;

        if (msecTime[1]) {
            // Decrease the remaining time
            msecTimes[1] -= dt;

            if (msecTimes[1] <= 0) {
                // Whether there is a repeat period
                if (taskEgg[1] > 0) {
                    // Start a new period
                    msecTimes[1] += taskEgg[1];
                    // Otherwise
                } else {
                    // Deactivate the timer
                    msecTime[1] = false;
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
        g.fillRect(0, 0, mainProgram, nicknameHext);
    }
}
