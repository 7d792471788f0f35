/*
 * Plays layered character animations and walks their parts for drawing, bounds and part lookup. A
 * character index selects per-character tables in GameScreen. setCharacter or setAngle chooses an
 * animation and flip, updateFrame steps its sequence, and applyParts visits the chunks of the
 * current overlay. Each chunk is transformed by the flip bits, then handled according to a mode.
 * The graphics context, bounds, output rect, target id and slot arrays are static, so every call
 * that sets one must finish its applyParts pass before another instance uses them.
 */
import javax.microedition.lcdui.Graphics;

public final class CharacterSprite
{

	/**
	 * Requested animation number. animIndex can differ from it after setAngle adds an angle
	 * offset, and -1 means none is selected.
	 */
	public int frame;
	private static int angleSteps = 16;
	private static int angleDivisor = 4;
	public static int angleStep = 360 / angleSteps;
	/**
	 * Set by setCharacter and setAngle when the requested frame differs from the previous one;
	 * setFrame restarts the sequence only then.
	 */
	private boolean frameChanged;
	private static int[][] angleOffsets;
	int charIndex;
	int flip;
	int animIndex;
	int offsetX;
	int offsetY;
	int[][] sequence;
	private int frameCount;
	private static Graphics graphics;
	/**
	 * Holds min x, min y, max x and max y in indexes 0 to 3.
	 */
	static int[] bounds;
	private static short[][] tempPart;
	private static Rect outRect;
	private static int targetPartId;
	private static Slot[] partRects;
	private static short[][] partOffsets;
	boolean finished;
	boolean dirty;

public CharacterSprite()
	{
		this.frame = 0;
		// One entry of id, x and y, so the inner loop in applyParts runs once per chunk part.
		this.tempPart = new short[1][3];
		this.bounds = new int[4];
		this.animIndex = (byte)-1;
		// A frame and animation of -1 mean nothing is selected, so render and applyParts do
		// nothing until an animation is chosen.
		this.sequence = GameScreen.createSequenceState();
		this.frame = (-1);

	}

	private CharacterSprite setFrame( int frameIndex, int flipFlags, boolean flag )
	{
		// Asking again for the same animation and flip returns early, leaving the sequence running
		// and ignoring flag.
		if ((this.animIndex == frameIndex) && (this.flip == flipFlags))
		{
			return this;

		}

		this.animIndex = frameIndex;
		this.flip = flipFlags;

		if (this.animIndex != (byte)-1)
		{
			// fall back to no flip when the animation does not support this one
			if ((GameScreen.overlayTypes[charIndex][animIndex] & (0 + (1 * (1 << flip)))) == (byte)0)
			{
				this.flip = ((byte)0);

			}

			if (frameChanged)
			{
				GameScreen.initSequence( this.sequence, GameScreen.overlayTimes[charIndex][animIndex], 1, 1, flag );

			}

		}

		return this;

	}

	public final void reset()
	{
		this.animIndex = (byte)-1;
		this.finished = false;
		this.frame = (-1);

	}

	public final CharacterSprite setCharacter( int index, boolean flag )
	{
		this.frameChanged = (this.frame != index);
		this.frame = index;
		this.dirty = true;
		// notifyAtEnd sets sequence[0][2] to 1 on every call, even when setFrame returned early.
		return setFrame( index, this.flip, flag ).notifyAtEnd();

	}

	public final void render( Graphics g )
	{
		this.graphics = g;
		// The translation is undone after drawing so the caller's origin is restored.
		g.translate( this.offsetX, this.offsetY );
		applyParts( (byte)0 );
		g.translate( -this.offsetX, -this.offsetY );
		this.graphics =  null;

	}

	public final void resetBounds()
	{
		// Starts at the extreme int values so the first part visited sets all four edges.
		this.bounds[0] = 2147483647;
		this.bounds[1] = 2147483647;
		this.bounds[2] = -2147483648;
		this.bounds[3] = -2147483648;
		applyParts( (byte)2 );

	}

	public final boolean checkEvent( int eventType, int index )
	{
		if (eventType == 1)
		{
			// Marks finished when event 1 arrives for the index one below sequence[0][7]. The
			// method returns false in every case.
			if (this.sequence[0][7] - 1 == index) {
				this.finished = true;

				}

			this.dirty = true;

		}

		return false;

	}

	public final boolean isFinished()
	{
		return this.finished;

	}

	public final boolean isDirty()
	{
		return this.dirty;

	}

	public final void findPartRect( int partId, Rect outputRect )
	{
		// outputRect is written only if some part's id matches; otherwise it keeps its old values.
		this.outRect = outputRect;
		this.targetPartId = partId;
		applyParts( (byte)3 );

	}

	public final void setPartRects( Slot[] slotRects )
	{
		this.partRects = slotRects;
		applyParts( (byte)4 );

	}

	public final void setPartOffsets( short[][] part2DOffsets )
	{
		this.partOffsets = part2DOffsets;
		applyParts(  (byte)5  );

	}

	public final void updateFrame( int dt )
	{
		if (this.animIndex != (byte)-1)
		{
			// The flags are cleared before stepping, so they report only what happened during this
			// step.
			this.finished = false;
			this.dirty = false;
			GameScreen.stepSequence( this.sequence, dt, this );

		}

	}

	public final CharacterSprite setCharIndex( int index )
	{
		this.charIndex = index;
		// frameCount feeds the angle offset arithmetic in setAngle.
		this.frameCount = GameScreen.levelTable[index];
		this.frame = -1;
		this.animIndex = -1;
		return this;

	}

	public final CharacterSprite clearFrame()
	{
		this.frame = (byte)-1;
		setFrame( -1, 0, false );
		return this;

	}

	public final CharacterSprite setOffset( int x, int y )
	{
		this.offsetX = x;
		this.offsetY = y;
		return this;

	}

	public final CharacterSprite moveTo( int amount )
	{
		GameScreen.moveSequence( this.sequence, amount, this );
		return this;

	}

	private CharacterSprite notifyAtEnd()
	{
		this.sequence[0][2] =  1;
		return this;

	}

	public final CharacterSprite commit()
	{
		GameScreen.reverseSequence( this.sequence );
		return this;

	}

	public static void initAngleTables()
	{
		if (angleOffsets == null) {
			// Example: a table value of 112 gives divisor 4, 16 angle steps and a step of 22
			// degrees. Offset tables are built only for divisors 2 and 4.
			angleSteps = CharacterSprite.angleDivisor = GameScreen.levelTable[5] / 28;
			angleSteps <<= 2;
			angleStep = 360 / angleSteps;

			if (angleDivisor == (byte)2 )
			{
				angleOffsets = new int[][]{ { 0, 0 }, { 1, 0 }, { 0, 5 }, { 1, 5 },
											{ 0, 3 }, { 1, 3 }, { 0, 6 }, { 1, 6 } };

			}
			else
			{
				if (angleDivisor == (byte)4 )
				{
					angleOffsets = ( new int[][]{ { 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 },
										  { 0, 5 }, { 1, 5 }, { 2, 5 }, { 3, 5 },
										  { 0, 3 }, { 1, 3 }, { 2, 3 }, { 3, 3 },
										  { 0, 6 }, { 1, 6 }, { 2, 6 }, { 3, 6 } } );

				}

			}

		}

	}

	public final void setAngle( int angle, int frameNum )
	{
		// Normalizes into 0 to 359; for example, -30 becomes 330.
		while (angle < 0) {
			angle += 360;

			}


		while (angle >= 360) {
			angle -= 360;

			}



		try
		{
			int flipFlags;

			int angleIndex;
			this.frameChanged = (this.frame != frameNum );
			this.frame = frameNum;
			flipFlags = this.flip;

			// Angle 0 keeps the current flip and the requested frame number unchanged.
			if (angle !=  0)
			{
				// With 16 steps of 22, angle 359 gives index 16, which wraps to 0. Angle 330 gives
				// index 15, which adds three quarters of frameCount and selects flip 6.
				if ((angleIndex = angle / angleStep) >= angleSteps)
				{
					angleIndex =  0;

				}

				// each angle step selects a frame offset and a flip mode
				frameNum += angleOffsets[angleIndex][0] * this.frameCount / angleDivisor;
				flipFlags = angleOffsets[angleIndex][1];

			}

			setFrame( frameNum, flipFlags, true ).notifyAtEnd();

		}
		catch (Exception e)
		{
		    e.printStackTrace();
			System.out.println( "Angle: " + angle + "character: " + charIndex );

		}

	}

	public final void draw( Graphics g, int drawX, int drawY, int animAngle, int flipDir )
	{
		if (this.animIndex != (byte)-1)
		{
			setOffset( drawX , drawY );
			// Re-resolves the current frame with the new flip and angle before rendering.
			this.flip = flipDir;
			setAngle( animAngle, this.frame );
			render( g );

		}

	}

	// mode: 0 draws, 2 grows bounds, 3 finds one part rect, 4 fills slot rects, 5 fills part offsets
	private void applyParts( int mode )
	{
		// Layers and chunk parts are visited from last to first, so in mode 3 the matching part
		// found first is the one latest in the tables.
		if (this.animIndex == (byte)-1)
		{
			return;

		}

		for (int frameOverlays = GameScreen.overlayIds[charIndex][this.animIndex][this.sequence[0][8]], i =
																			  GameScreen.layerTypes[charIndex][frameOverlays] - 1;
			 i >= 0; --i)
		{
			int layer = GameScreen.layerIds[charIndex][frameOverlays][i];
            // Packed positions keep x in the high 16 bits and a signed y in the low 16 bits.
            int offX = GameScreen.layerPos[charIndex][frameOverlays][i] >> 16;
            int offY = (short)GameScreen.layerPos[charIndex][frameOverlays][i];
            int part = GameScreen.chunkTypes[charIndex][layer] - 1;
            for (  ;
	   			part >= 0 ; --part)
			{
				short chunkPart = GameScreen.chunkSpriteIds[charIndex][layer][part];
				short[] partCopy = tempPart[0];
                short[] tempState = partCopy;
				partCopy[0] = chunkPart;
				tempState[1] = 0;
				tempState[2] = 0;
				short[][] subThis = tempPart;
                int subIdx;
                subIdx = 0;
                for (  ;
	   				subIdx < subThis.length;  ++subIdx)
				{
					short spriteId = subThis[subIdx][0];
                    int spriteVertices = GameScreen.chunkSpritePos[charIndex][layer][part];
                    int posX = offX + (spriteVertices >> 16) + subThis[subIdx][1];
                    int posY = offY + (short)spriteVertices + subThis[subIdx][2];
                    int size = GameScreen.getPackedSize( spriteId );
                    int width = size >>> 16;
					int height = size & 65535;

					// Flip bit 2 mirrors x and bit 1 mirrors y. Bit 4 then swaps the axes and the
					// size.
					if ((flip & 2) != 0) {
						posX = -(width + posX);

						}



					if ((flip & 1) != 0) {
						posY = -(height + posY);

						}



					if ((flip & 4) != 0) {
						int swap = posX;
						posX = posY;
						posY = swap;
						swap = width;
						width = height;
						height = swap;

						}



					if (mode == 0 )
					{
						// Ids below 2932 are drawn from image sections, with the part's flip
						// combined with its own flags.
						if (spriteId < 2932 )
						{
							GameScreen.getSection( spriteId ).drawFrame( graphics, posX, posY, GameScreen.mixBits( flip,
									GameScreen.flagsTable[spriteId] ) );

						}
						else
						{
							// ids from 2932 on are plain filled rectangles
		    		    	int fillColor = GameScreen.sceneKeys[spriteId - 2932];

		    		    	byte flags = GameScreen.extraBytes[spriteId - 2932];

		    		    	// A colour of -1 or nonzero flags skips the fill.
		    		    	if ((fillColor != -1) && (flags == 0))
		    				{
                                graphics.setColor( fillColor );

		    		            graphics.fillRect(posX, posY, width, height);

		    					}

							}

						}
					else if (mode == 3)
					{
						if (GameScreen.getInt( spriteId  ) != targetPartId )
						{
							continue;

						}

						outRect.x = posX;
                        outRect.y = posY;
						outRect.w = width;
						outRect.h = height;
						return;

						}
					else
						if (mode == 4)
						{
							int slot;
							// Only slots 1 to 6 are written, each into index slot minus one.
							if (((slot = GameScreen.getInt( spriteId )) > 0) && (slot < 7 ))
							{
								partRects[slot - 1].anchor.x = posX;
								partRects[slot - 1].anchor.y = posY;
								partRects[slot - 1].anchor.w = width;
								partRects[slot - 1].anchor.h = height;

								}

							}
						else
						{
							if (mode == 5 )
							{
								int slot;
								if ((slot = GameScreen.getInt( spriteId )) > 0)
								{
									partOffsets[slot - 1][0] = (short)posX;
									partOffsets[slot - 1][1] = (short)posY;

									}

								}
							else if( mode != (byte)1)
							{
								// Mode 1 changes nothing; any other remaining mode grows bounds.
								// Example: after resetBounds, a part at (-5, 3) sized 10 by 4
								// leaves bounds -5, 3, 5, 7.
								bounds[0] = (bounds[0] < posX ? bounds[0] : posX);
                                bounds[2] = (posX + width < bounds[2] ? bounds[2] : (posX + width));
                                bounds[1] = (bounds[1] < posY ? bounds[1] : posY);
								bounds[3] = (posY + height < bounds[3] ? bounds[3] : (posY + height));

								}

						}

					}

				}

			}

	}

}
