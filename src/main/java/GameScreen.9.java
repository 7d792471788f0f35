import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
  private Image image;
  private int frameIndex;
  private static Vec2 anchorPoint = new Vec2();
  private static Vec2 offsetPoint = new Vec2();
  private static Controller controller;
  private static int animationTick;
  public static int frameCounter;
  private static Entity[] entities;
  private static byte inputMode;
  private static int keyStates;
  private static int keyPressed;
  private static int keyReleased;
  private static int lastKey;
  private static Effect effect;
  private static int tick;
  private static int frameTime;
  private static int elapsedTime;
  private static int lastTime;
  private static int deltaTime;
  private static int scrollY;
  private static Frame frame;
  private static int selectionIndex;
  private static Particle[] particles;
  private static boolean redrawNeeded;
  private static byte currentLevel;
  private static int scoreDisplay;
  private static int scoreTarget;
  private static boolean paused;
  private static int bonusTimer;
  private static int targetScore;
  private static int gameMode;
  private static Sprite hudSprite;
  public static int lives;
  private static short nextLevel;
  private static boolean textLayoutPending;
  private static int[] layoutResult;
  private static String pendingText;
  private static Rect pendingTextRect;
  private static LevelGroup[] levelGroups;
  public static Game_SpaceMonkey game;
  public static Thread[] threads;
  private static boolean initialized;
  public static int screenHeight;
  public static int screenHeight3;
  private static String mainLink;
  private static String extraLink;
  private static boolean vibrationUnsupported;
  private static boolean soundUnsupported;
  private static String infoText;
  private static int menuState;
  private static boolean extraLinkEnabled;
  private static boolean soundEnabled;
  private static boolean vibrationEnabled;
  private static char[] charBuffer;
  private static Sprite mapBackground;
  private static Sprite mapPathSprite;
  private static Sprite mapGlowSprite;
  private static Sprite mapStarSprite;
  private static Sprite mapFrameSprite;
  private static Sprite mapCursor;
  private static Sprite mapBaseSprite;
  private static Sprite mapMarkerSprite;
  private static Sprite[] mapNodeSprites;
  private static Vec2[] mapNodePositions;
  private static Frame[][] frameSets;
  private static String[] optionLabels;
  private static byte[] groupFlags;
  private static int markerFrameCount;
  private static Vec2 cursorPosition;
  private static int mapSelection;
  private static int mapTarget;
  private static int mapStep;
  private static int mapMoveTimer;
  private static boolean mapActive;
  private static Rect mapTextRect;
  private static Font systemFont;
  private static GameScreen backdrop;
  private static int fontSize;
  private static int fontTopBaseline;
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
  private static byte[] kernStart;
  private static byte[] kernEnd;
  private static int[] timers;
  private static char[] scoreTable;
  private static char[] displayCode;
  private static char[] rightTable;
  private static char[] physicsTable;
  private static char[][] markupTokens;
  private static boolean entryVisible;
  private static boolean entryActive;
  private static Rect entryRect;
  private static int entryY;
  private static int entryLineHeight;
  private static int digitWidth;
  private static int entryFieldWidth;
  private static int entryLineCount;
  private static int entryCursor;
  private static boolean skipAttract;
  private static byte currentNode;
  private static byte maxUnlockedLevel;
  private static byte lastNode;
  private static int[] levelScores;
  private static boolean audioActive;
  private static boolean timeUp;
  public static int currentState;
  public static boolean inGameMenu;
  private static int dialogNextState;
  private static int dialogReturnState;
  private static String dialogText;
  private static int returnState;
  private static String pendingLink;
  private static Vector menuItems;
  private static int[] stateStack;
  private static int stateStackSize;
  private static int menuSelection;
  private static String[] mainMenuItems;
  private static String[] pauseMenuItems;
  private static int logoDrawX;
  private static int logoDrawY;
  private static int logoRight;
  private static int logoY;
  private static int splashTimer;
  private static int logoX;
  private static int logoTargetY;
  private static GameScreen currentScreen2;
  private static GameScreen activeScreen;
  private static GameScreen[] panels;
  private static int levelCount;
  public static boolean loading;
  private static String[] helpLines;
  private static Vector fileLines;
  private static String[] messages;
  private static String dialog;
  private static String loadingText;
  private static String[] dialogArgs;
  private static int textScroll;
  private static String helpText;
  private static String[] levelNames;
  private static int selectedLevel;
  private static boolean replayPending;
  private static boolean soundPromptShown;
  private static int textFirstChar;
  private static int textPageCount;
  private static int textLineStart;
  private static int textLineCount;
  private static int textPageLines;
  private static int textLineHeight;
  private static int textLeft;
  private static boolean textScrollable;
  private static Rect layoutBounds;

  private static void setState(int state)
  {
    switch (currentState)
    {
    case 27:
      saveSettings();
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
      textScroll = 0;
      if (messages == null)
      {
        messages = new String[fileLines.size()];
        for (int i = 0; i < fileLines.size(); i++)
        {
          messages[i] = (String) fileLines.elementAt(i);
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
        pendingLink = mainLink;
        dialogText = null;
        dialogNextState = 38;
        dialogReturnState = returnState;
        state = 33;
        break;
      }
      dialogText = formatString(null, new String[]{mainLink});
      dialogNextState = 0;
      dialogReturnState = 39;
      state = 33;
      break;
    case 37:
      if ("push".equals(null))
      {
        pendingLink = extraLink;
        dialogText = null;
        dialogNextState = 38;
        state = 33;
      }
      break;
    case 44:
      showLoadingText(readString(570360083), screenHeight >> 1);
      loading = true;
      startLoading(1);
      break;
    case 48:
    case 49:
      stopSound();
      showLoadingText(readString(570360083), screenHeight >> 1);
      loading = true;
      startLoading(2);
      break;
    default:
      break;
    }
    if (state == 43)
    {
      audioActive = true;
      inGameMenu = false;
      stateStackSize = 0;
      currentState = state;
      clearMenu();
      clearText();
      resetScroll();
      menuSelection = 0;
      boolean layoutWasPending = textLayoutPending;
      if (textLayoutPending)
      {
        Rect rect = pendingTextRect;
        clearText();
        initTextRect(rect);
        int top = screenHeight / 8;
        rect.y = top;
        rect.h = screenHeight - (top << 1);
        String text = pendingText;
        int[] result = layoutResult;
        layoutText(text, rect, true, true, false);
        textFirstChar = result[0];
        textLineStart = result[1];
        textLineCount = result[2];
        textPageLines = result[3];
        textLineHeight = result[4];
        textLeft = result[5];
        textPageCount = result[7];
        textScrollable = result[6] == 1;
        if (result[8] == 0)
        {
          resetTextScroll();
        }
        setCommands(5);
        resetScroll();
        textLayoutPending = false;
      }
      if (!layoutWasPending)
      {
        setCommands(4);
      }
    }
    else if (state == 14)
    {
      clearMenu();
      enterAttractMode();
    }
    else
    {
      switch (state)
      {
      case 6:
        if (!soundUnsupported)
        {
          String[] choices = {readString(570360110), readString(570360109)};
          soundPromptShown = true;
          showMenu(choices, null);
          commands = 1;
        }
        break;
      case 9:
        {
          clearMenu();
          int height = currentScreen2.getHeight();
          (panels = new GameScreen[3])[0] = new GameScreen(currentScreen2, 0, 60, height);
          panels[1] = new GameScreen(currentScreen2, 0, 79, height);
          panels[2] = currentScreen2;
          splashTimer = 0;
          logoRight = screenHeight3 + currentScreen2.getWidth() >> 1;
          logoY = (screenHeight - height) / 2;
          logoX = (screenHeight3 - currentScreen2.getWidth()) / 2;
          logoTargetY = logoY;
          playSound(184550136, false);
          break;
        }
      case 10:
        splashTimer = 0;
        logoDrawX = logoX;
        logoDrawY = logoTargetY;
        setTimer(250);
        timers[1] = 250;
        break;
      case 11:
        activeScreen = currentScreen2;
        setTimer(800);
        break;
      case 12:
        showLoadingText(readString(570360083), logoTargetY + currentScreen2.getHeight() + fontSize + 10);
        startLoading(0);
        break;
      case 13:
        splashTimer = 0;
        setTimer(1000);
        break;
      case 21:
        stopSound();
        menuItems = new Vector(20);
        if (isLimitedMode())
        {
          menuItems.addElement(helpText);
          menuItems.addElement(loadingText);
        }
        else
        {
          menuItems.addElement(readString(570360114));
        }
        if (extraLinkEnabled && extraLink != null)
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
        textScrollable = true;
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
        showMessage(new StringBuffer().append(replaceAll(readString(570360099), "%s", infoText)).append("\n\n")
            .toString());
        removeCached(570360099);
        break;
      case 32:
        inGameMenu = false;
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
          showMessage(formatString(text, new String[]{mainLink}));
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
        clearMenu();
        stateStackSize = 0;
        break;
      case 40:
        showScrollText(readString(570360081));
        clearText();
        commands = 1;
        break;
      case 41:
        {
          clearMenu();
          mapActive = true;
          resetScroll();
          clearText();
          mapBackground.setMode(2);
          mapBackground.setAnimation(7, true);
          mapBackground.setPosition(screenHeight3 / 2, screenHeight / 2);
          mapPathSprite.setMode(2);
          mapPathSprite.setAnimation(3, true);
          mapStarSprite.setMode(2);
          mapStarSprite.setAnimation(5, true);
          mapGlowSprite.setMode(2);
          mapGlowSprite.setAnimation(4, true);
          mapFrameSprite.setMode(2);
          mapFrameSprite.setAnimation(6, true);
          mapCursor.setMode(2);
          mapCursor.setAnimation(1, true);
          mapBaseSprite.setMode(2);
          mapBaseSprite.setAnimation(0, true);
          mapMarkerSprite.setMode(2);
          mapMarkerSprite.rewind();
          mapMarkerSprite.setAnimation(2, true);
          mapStarSprite.stop();
          markerFrameCount = Sprite.frameCounts[2];
          for (int i = 0; i < 5; i++)
          {
            mapNodeSprites[i].setMode(2);
            mapNodeSprites[i].setAnimation(i + 8, true);
            mapNodeSprites[i].setPosition(mapNodePositions[i].x, mapNodePositions[i].y);
            LevelGroup group = levelGroups[(byte) i];
            // Bit 1: every level of the group cleared, bit 2: every level with bonus
            groupFlags[i] = 3;
            for (int j = 0; j < group.count; j++)
            {
              if (!isLevelCleared(group.levels[(byte) j]))
              {
                groupFlags[i] &= ~1;
              }
              if (!hasLevelBonus(group.levels[(byte) j]))
              {
                groupFlags[i] &= ~2;
              }
            }
          }
          int centerX = screenHeight3 / 2;
          int centerY = screenHeight / 2;
          for (int i = 0; i < 5; i++)
          {
            Rect rect = mapTextRect;
            mapBackground.getFrameRect(i + 1, rect);
            mapNodePositions[i].set(centerX + rect.x + rect.w / 2, centerY + rect.y * 100 / 100 + rect.h / 2);
          }
          mapTarget = -1;
          mapMoveTimer = 0;
          mapSelection = lastNode;
          byte node = currentNode >= 0 ? currentNode : (byte) 0;
          cursorPosition.set(mapNodePositions[node].x << 10, mapNodePositions[node].y << 10);
          mapCursor.setPosition(mapNodePositions[node].x, mapNodePositions[node].y);
          selectNode(currentNode);
          updateMapInfo(0, false);
          Rect textRect;
          initTextRect(textRect = mapTextRect);
          textRect.h = 0;
          layoutText(readString(570360121), textRect, false, false, true);
          layoutBounds.y = (screenHeight - layoutBounds.h) / 2 - fontSize;
          commands = 5;
          break;
        }
      case 42:
        showScrollText(readString(570360082));
        clearText();
        commands = 1;
        break;
      case 45:
        showMessage(readString(570360137));
        commands = 9;
        break;
      case 47:
        if (timeUp)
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
          saveProgress();
          nextLevel = (short) (currentLevel + 1);
          boolean finalUnlocked = false;
          if (nextLevel >= levelCount - 2)
          {
            nextLevel = -1;
            if (maxUnlockedLevel < levelCount - 1 && gameMode == 4)
            {
              finalUnlocked = true;
              maxUnlockedLevel = (byte) (levelCount - 1);
            }
          }
          boolean lastLevels = currentLevel >= levelCount - 2;
          String text = new StringBuffer().append(replaceAll(readString(570360132), "%d", String.valueOf(Player.score)))
              .append("\n\n")
              .append(Player.score >= targetScore && !lastLevels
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
          if (isLimitedMode())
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
            levelItems = new String[maxUnlockedLevel + 1];
            for (int i = 0; i < maxUnlockedLevel + 1; i++)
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
          boolean lastLevels = selectedLevel >= levelCount - 2;
          StringBuffer buffer = new StringBuffer().append(levelNames[selectedLevel]).append("\n\n");
          String scoreFormat = readString(570360132);
          byte level = (byte) selectedLevel;
          String text = buffer.append(replaceAll(scoreFormat, "%d", String.valueOf(levelScores[level])))
              .append("\n\n")
              .append(isLevelCleared((byte) selectedLevel) && !lastLevels
                  ? new StringBuffer().append(readString(570360126)).append("\n\n").toString() : "")
              .append(hasLevelBonus((byte) selectedLevel) && !lastLevels ? readString(570360127) : "")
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
          if (!skipAttract && !replayPending)
          {
            enterAttractMode();
          }
          clearMenu();
          entryActive = true;
          resetScroll();
          setEntryDelay(300);
          entryCursor = 0;
          entryLineHeight = fontSize;
          digitWidth = charWidth('0');
          entryFieldWidth = textWidth("0000000000");
          Rect rect;
          initTextRect(rect = entryRect);
          entryY = rect.y + (rect.h >> 1) + (rect.h >> 2);
          rect.set(rect.x, rect.y, rect.w, rect.h >> 1);
          layoutText(null, rect, false, false, true);
          textLineCount = entryLineCount;
          entryVisible = true;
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
      setCommands(commands);
    }
    currentState = state;
    if (replayPending && repeatCount != 0)
    {
      for (int i = 0; i < repeatCount; i++)
      {
        runPendingState();
      }
    }
  }

  public static void pushState()
  {
    // The selected level is kept in the upper 16 bits
    stateStack[stateStackSize++] = currentState | selectedLevel << 16;
  }

  private static void toggleOption(int option)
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
      audioActive = true;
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
    markupTokens = new char[][]{"~".toCharArray(), "`".toCharArray(), "{".toCharArray(), "}".toCharArray()};

    loadingText = readString(570360253);

    dialog = formatString(readString(570360249), dialogArgs);

    helpText = readString(570360251);

    readString(570360256);

    helpLines[0] = readString(570360252);
    helpLines[1] = readString(570360259);
    helpLines[2] = readString(570360068);

    if (menuState == 2)
    {
      fileLines = wrapText(readString(570360247), screenHeight3 - (screenHeight3 >> 2));
    }
    else
    {
      fileLines = wrapText(readString(570360248), screenHeight3 - (screenHeight3 >> 2));
    }
    messages = new String[fileLines.size()];
    for (int i = 0; i < fileLines.size(); ++i)
    {
      messages[i] = (String)fileLines.elementAt(i);
    }

    int fontData = 50332414;
    int fontImage = 33555207;

    try
    {
      systemFont = null;
      backdrop = new GameScreen(loadResource(fontImage));
      DataInputStream stream;
      stream = new DataInputStream(openEntryStream(fontData));

      stream.readUnsignedByte();
      stream.readUnsignedByte();
      stream.readUnsignedByte();
      stream.readUnsignedByte();
      stream.readUnsignedByte();

      fontSize = stream.readUnsignedByte();
      fontTopBaseline = stream.readByte();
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

      kernStart = new byte[height];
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
        kernStart[i] = stream.readByte();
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
    }
    catch (IOException e)
    {
    }

    initGlobalSprites();

    loadChunkTable();

    initSceneObjects();

    initLabels();

    initSprites2();

    initItems();
  }
}
