import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    private Image image;

    private static int cameraX2;

    public static Tile[] tiles;

    private static Ramp[] tempA;

    private static Ramp rDebris;

    private static Vec2 tempVec;

    private static Rect tempRect;

    public static CharacterSprite messageBox;

    public static int cursorFrame;

    private static short sBox;

    private static boolean boolBox;

    private static ScriptData[] level;

    public static byte lastArgB;

    public static GameCanvas canvas;

    public static Game_SpaceMonkey game;

    private static boolean paused;

    /** Static reference to the game display */
    public static Display display;

    /** Global cached height of the game screen */
    public static int screenHeight2;

    /** Global cached width of the game screen */
    public static int screenHeight3;

    /** Whether a back buffer image is used for rendering */
    private static boolean useBackBuffer;

    /** The back buffer image */
    private static Image backBufferImage;

    /** The URL that will be used if an upgrade demo is loaded */
    private static String demoUrl;

    /** The URL that will be used if the upsell market is loaded */
    private static String marketUrl;

    /** The Glu WAP type read from the application properties */
    private static int menuState;

    /** Whether the Glu upsell is enabled */
    private static boolean hasSaveData;

    /** Whether the Glu demo mode is enabled */
    private static boolean demoEnabled;

    private static boolean dataFlag;

    private static Vec2[] levelPositions;

    /** Whether a level has one extra step after its last regular step */
    private static boolean hasExtraStep;

    private static int currentLevel2;

    private static int queuedCommand;

    private static boolean finished;

    private static int codeToValue(byte code) {
        int result = 0;
        switch (code) {
            case 1:
            case 2:
                result = 0x2F;
                finished = true;
                break;
            case 4:
                if ((byte) sBox != -1) {
                    result = setArgs((byte) sBox, (byte) 0);
                } else if (boolBox) {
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
    private static boolean canAdvance(int code) {
        byte level_index = (byte) currentLevel2;
        byte t_index = level[(byte) level_index].count;

        if (code >= t_index) {
            if (!hasExtraStep) {
                return true;
            } else {
                if (code == t_index)
                    return true;
            }
        }
        return false;
    }

    /** Whether the given step index is the extra step after the end of the current level */
    private static boolean isNextStep(int code) {
        byte level_index = (byte) currentLevel2;
        byte t_index = level[(byte) level_index].count;

        if (code >= t_index) {
            if (hasExtraStep) {
                if (code == t_index + 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Advances to the next step of the current level, depending on whether the
     * queued step lies inside the level, at its end or on its extra step
     */
    private static int advanceStep() {
        int j;
        int code2 = queuedCommand;
        int result = 0;

        if (canAdvance(code2)) {
            result = 1;
        } else if (isNextStep(code2)) {
            result = 2;
        }

        int level_index = currentLevel2;
        int level_index2 = queuedCommand;

        if (result == 0) {
            load(level[(byte) level_index].data[(byte) level_index2], (byte) 0);

            setLevel((byte) level_index);
            setPhase((byte) level_index2);
        } else if (result == 1) {
            load(level[(byte) level_index].paramA, (byte) 1);
            setLevel((byte) level_index);
        } else {
            load(level[(byte) level_index].paramB, (byte) 2);
            setLevel((byte) level_index);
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

            data_a.writeBoolean(dataFlag);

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
            if (backBufferImage == null || height > screenHeight2 ||
                    width > screenHeight3) {
                backBufferImage = null;
                backBufferImage = Image.createImage(width, height);
            }
        }
        screenHeight3 = width;
        screenHeight2 = height;
    }

}
