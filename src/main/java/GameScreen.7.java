import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen
{
	static byte[] flagsTable;
	static int[] sceneKeys;
	static byte[] extraBytes;
	static byte[][] chunkTypes;
	static short[][][] chunkSpriteIds;
	static int[][][] chunkSpritePos;
	static byte[][] layerTypes;
	static short[][][] layerIds;
	static int[][][] layerPos;
	static short[] levelTable;
	static byte[][] overlayTypes;
	static short[][][] overlayIds;
	static int[][][] overlayTimes;

	private static final int ARCHIVE_VIRTUAL		= 0x20000000;
	private static final int TYPE_MASK				= 0x1F000000;
	private static final int ARCHIVE_ITEM_COMPRESS	= 0x8000;
	private static final int ARCHIVE_ITEM_OFFSET_32	= 0x4000;
	private Image image;
	private int layerMask;
	private static Vec2 bgPos = new Vec2();
	private static Rect currentScene;
	private static byte currentMode;
	private static short delayTimer;
	private static int frameCount;
	private static int frameStep;
	private static int cursorX;
	private static int cursorY;
	private static int activeActorMask;
	private static int activeEnemyMask;
	private static Ramp[] effects;
	private static Ramp rightPanel;
	private static CharacterSprite bottomBar;
	public static short[] loadedIds;
	private static byte dirtyMask;
	public static Game_SpaceMonkey game;
	public static Thread[] threads;
	private static boolean paused;
	public static boolean isHidden;
	public static Display display;
	private static Thread gameThread;
	private static Player currentPlayer;
	private static boolean[] charVisible;
	private static int bannerWidth;
	private static int hudX2;
	private static int animFrame;
	private static int animTimer;
	private static String pendingText;
	private static boolean textPending;
	private static int textStyle;
	private static Rect nextScreen;
	private static boolean screenActive;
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
	private static int[] itemIds;
	private static int[] itemOffsets;
	private static int continueIndex;
	private static short[] stepSizes;
	private static byte[][] chunks;
	private static short[] groupIds;
	private static GameScreen[] sections;
	private static byte[] groupFlags;
	private static short[] sectionIndex;
	private static byte[] byteTable;
	private static short[] firstValues;
	private static short[] sceneY;
	private static boolean[] chunkLoaded;
	private static short[] chunkCounts;
	private static short[] chunkLayerCounts;
	private static short[][] overlayFrames;
	private static byte[] animCounts;
	private static boolean[][] animLoaded;
	private static int[][][] animData;
	private static boolean menuActive;
	private static int menuTop;

	/////////////	TEXT	/////////////
	private static void queueText(String key, int style)
	{
		resetFlags();
		textPending = true;
		textStyle = style;
		animTimer = 0;
		animFrame = 0;
		pendingText = key;
	}

	private static void openScreen(String text)
	{
		if (!screenActive && !menuActive)
			openMenu();
		resetFlags();
		screenActive = true;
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
				in.read(chunks[i]);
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


}
