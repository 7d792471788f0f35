/**
 * One mount point on the player. It holds a front and a back character sprite, an anchor rectangle
 * whose center becomes offsetX/offsetY, and the attached Unit with its upgrade level. attach,
 * release, stop and takeHit change the unit. hold starts a countdown that update turns into the
 * pending phase 2, and takeHit sets a busy time that update counts down. updateRotation and the
 * static updateAll turn sprites and anchors to the player's angle, while maskFor and canAccept
 * decide which slots a multi-slot unit covers.
 */
public final class Slot
{

	public CharacterSprite front;
	public CharacterSprite back;
	public Rect anchor;
	public int offsetX;
	public int offsetY;
	public boolean inUse;
	public Unit unit;
	public int upgradeLevel;
	private byte index;
	private byte phase;
	/**
	 * Counts down by dt only while phase is 1; reaching 0 or less makes the slot pending.
	 */
	private int holdTime;
	private int busyTime;

	public Slot()
	{
		front = new CharacterSprite();
		back = new CharacterSprite();
		anchor = new Rect();

	}

	public final void setIndex( byte newIndex )
	{
		index = newIndex;

	}

	public final Rect getAnchor()
	{
		return anchor;

	}

	public final Unit getUnit()
	{
		return unit;

	}

	public final int getUpgradeLevel()
	{
		return upgradeLevel;

	}

	public final short getOffsetX()
	{
		return (short)offsetX;

	}

	public final short getOffsetY()
	{
		return (short)offsetY;

	}

	public final int getSize()
	{
		return Math.max( anchor.w, anchor.h );

	}

	public final int getPhase()
	{
		return phase;

	}

	public final boolean isPending()
	{
		return phase == 2;

	}

	public final boolean isBusy()
	{
		return busyTime > 0;

	}

	public final void hold()
	{
		phase = 1;
		// With a dt of 50 per update, phase becomes 2 on the fourth update, because 200 - 4 * 50 =
		// 0.
		holdTime = 200;

	}

	public final void attach( Unit u )
	{
		// Re-attaching the same unit raises upgradeLevel up to getStackCount(). With 2 stacks, the
		// levels go 0, 1, 2 and then stay at 2.
		if (unit == u)
		{
			if (upgradeLevel < u.getStackCount())
			{
				++upgradeLevel;

			}

		}
		else
		{
			unit = u;
			upgradeLevel = 0;
			back.setCharIndex( u.getCharId() );
			back.setCharacter( 0, true );

		}

		// Both branches clear phase, so attaching a unit also ends any hold or pending state.
		phase = 0;

	}

	public final void release()
	{
		unit = null;
		upgradeLevel = 0;
		phase = 0;
		back.reset();

	}

	public final void stop()
	{
		release();
		busyTime = 0;
		// Unlike release, stop also ends any busy time and resets the front sprite.
		front.reset();

	}

	public final void takeHit( Walker shot )
	{
		release();
		// Busy time is the shot's damage times 50, so damage 3 gives 150, which update then counts
		// down by dt.
		busyTime = shot.damage * 50;

	}

	public final void update( int dt )
	{
		if (phase == 1)
		{
			holdTime -= dt;

			if (holdTime <= 0)
			{
				phase = 2;

			}

		}

		// Subtracts dt but never goes below 0.
		busyTime = dt >= busyTime ? 0 : busyTime - dt;
		front.updateFrame( dt );
		back.updateFrame( dt );
		// Index 5 counts as in use even when the back sprite has no animation.
		inUse = index == 5 || back.animIndex != -1;

	}

	public final void updateRotation()
	{
		// The player's angle keeps 10 fractional bits, and the shift drops them.
		int angle = GameLogic.player.angle >> 10;

		if (front.animIndex != -1)
		{
			front.flip = 0;
			front.setAngle( angle, front.frame );

		}

		if (back.animIndex != -1)
		{
			back.flip = 0;
			back.setAngle( angle, back.frame );

		}

	}

	/**
	 * Returns the bit mask of the slots a unit of span 3, 4 or 5 covers when placed at a given
	 * slot. Span 3 covers 3 (bits 0 and 1) from slot 0 or 1. Span 4 covers 12 (bits 2 and 3) from
	 * slot 2 or 3. Span 5 covers 15 (bits 0 to 3) from slots 0 to 3. Any other case gives the
	 * slot's own bit.
	 */
	public static byte maskFor( int span, int slot )
	{
		if ((span == 3) && (slot < 2)) return 3;

		if ((span == 4) && ((slot == 2) || (slot == 3))) return 12;

		if ((span == 5) && (slot < 4)) return 15;

		return (byte)(1 << slot);

	}

	public static boolean canAccept( int slot, Unit u )
	{
		// Units in mode 1 use their type as the span; all others use their slot mask.
		int span = u.getMode() == 1 ? u.getType() : u.getSlotMask();

		// Spans outside 3..5 fit any slot.
		if ((span < 3) || (span > 5)) return true;

		// Accepts only when maskFor returns a group mask. Span 4 at slot 2 gives 12, not 4, so the
		// result is true; at slot 0 it gives 1, which equals 1 << 0, so the result is false.
		return maskFor( span, slot ) != 1 << slot;

	}

	public static void updateAll( Slot[] slots )
	{
		CharacterSprite body = GameLogic.player.collider;

		// When the collider has no animation nothing is updated, so slot anchors and offsets keep
		// their earlier values.
		if (body.animIndex == -1) return;

		body.flip = 0;
		body.setAngle( GameLogic.player.angle >> 10, body.frame );
		body.setPartRects( slots );

		// Runs after setPartRects(slots), so each offset is the center of the anchor as it stands
		// after that call.
		for (int i = 0; i < slots.length; ++i)
		{
			slots[i].offsetX = slots[i].anchor.centerX();
			slots[i].offsetY = slots[i].anchor.centerY();

		}

	}

}
