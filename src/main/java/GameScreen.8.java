import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private Image image;
    private static Layer defaultLayer = new Layer();
    private static int frameCounter;
    private static int selection;
    private static int scroll;
    private static Layer activeLayer;
    private static byte mode;
    private static Tile[] tiles;
    private static Entity[] entities;
    public static int screenWidth;
    public static int screenHeight;
    private static Tile[] overlayTiles;
    private static short messageId;
    private static String message;
    private static GameScreen[] screenPool;
    public static byte state;
    private static boolean paused;
    private static boolean[] enabledFlags;
    private static char[] chars;
    private static Effect[] effects;
    private static Layer[] layers;
    private static Tile[][] tileGrid;
    private static GameScreen[] sections;
    private static short[] sectionIndex;
    static byte[] flagsTable;
    private static byte[] byteTable;
    private static short[] sceneY;
    private static short[] firstValues;
    static byte[] extraBytes;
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
    // Set whenever the saved progress changes and has not been written yet.
    private static boolean levelCompleted;

    // Returns width << 16 | height; ids below 2932 come from the section table,
    // where flag bit 4 swaps width and height.
    static int getPackedSize(int locked) {
        if (locked < 2932) {
            GameScreen j = getSection(locked);
            return ((flagsTable[locked] & 4) == 0) ?
                (j.getWidth() << 16 | j.getHeight()) : (j.getHeight() << 16 | j.getWidth()) ;
        }
        return (sceneY[(locked - 2932)] << 16) | (firstValues[(locked - 2932)]);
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
    
    private static void setPhase(final byte b) {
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
}
