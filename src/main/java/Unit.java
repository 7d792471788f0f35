/*
 * Item sprite that extends Walker with a hit mask, slot mask, type, mode, level, cost, energy
 * change, lock and stack counts, a reusable flag and a pose list. load reads these in a fixed
 * order after the base Walker data. initFrom copies them from a template and clears attached and
 * used. Slot reads the type, mode, slot mask and stack count to decide placement and upgrades.
 * handleEvent deactivates the unit when a kind-7 source collides with it under the conditions it
 * checks.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Unit
	extends Walker
{

	public Pose pose = new Pose();
	public boolean attached;
	public boolean used;
	public Vec2 aim = new Vec2();
	private short hitMask;
	private short slotMask;
	private short type;
	private short mode;
	private short level;
	private short cost;
	private byte energyValue;
	private short lockCount;
	private short stackCount;
	private boolean reusable;

	public Unit()
	{
		kind = 4;

	}

	public static int getEffectType( short animCount )
	{
		// Offsets an animation count by two, so 5 gives 3; counts of 2 or less give 0.
		return animCount > 2 ? animCount - 2 : 0;

	}

	public static int getFlyOffAnim( short animCount )
	{
		// Same rule with an offset of three: 5 gives 2, and 3 or less gives 0.
		return animCount > 3 ? animCount - 3 : 0;

	}

	public final Pose getPose()
	{
		return pose;

	}

	public final short getSlotMask()
	{
		return slotMask;

	}

	public final short getType()
	{
		return type;

	}

	public final short getMode()
	{
		return mode;

	}

	public final short getLevel()
	{
		return level;

	}

	public final short getCost()
	{
		return cost;

	}

	public final byte getEnergyValue()
	{
		return energyValue;

	}

	public final short getLockCount()
	{
		return lockCount;

	}

	public final short getStackCount()
	{
		return stackCount;

	}

	public final boolean isReusable()
	{
		return reusable;

	}

	public final byte getHitMask()
	{
		// Stored as an unsigned byte 0..255, so values above 127 come back negative after the
		// cast.
		return (byte)hitMask;

	}

	public final void load( DataInputStream dis )
		throws IOException
	{
		// This read order is the stream format; reordering shifts every later field.
		super.load( dis );
		hitMask = GameScreen.readUnsignedByteValue( dis );
		slotMask = GameScreen.readUnsignedByteValue( dis );
		type = GameScreen.readUnsignedByteValue( dis );
		mode = GameScreen.readUnsignedByteValue( dis );
		level = GameScreen.readUnsignedByteValue( dis );
		cost = GameScreen.readShortValue( dis );
		// The energy change is a signed byte, unlike the unsigned fields around it.
		energyValue = dis.readByte();
		lockCount = GameScreen.readUnsignedByteValue( dis );
		stackCount = GameScreen.readUnsignedByteValue( dis );
		// Only a stored 1 makes the unit reusable; any other value means false.
		reusable = (GameScreen.readUnsignedByteValue( dis ) == 1);
		// The count is followed by exactly that many pose bytes.
		pose.count = (byte)GameScreen.readUnsignedByteValue( dis );

		for (int i = 0; i < pose.count; ++i)
		{
			pose.data[i] = (byte)GameScreen.readUnsignedByteValue( dis );

		}

	}

	public final void initFrom( Entity parent )
	{
		super.initFrom( parent );
		Unit u = (Unit)parent;
		hitMask = u.hitMask;
		slotMask = u.slotMask;
		type = u.type;
		mode = u.mode;
		level = u.level;
		cost = u.cost;
		energyValue = u.energyValue;
		lockCount = u.lockCount;
		stackCount = u.stackCount;
		reusable = u.reusable;
		pose.count = u.pose.count;
		// Copies the whole data array, not just count entries, so no bytes from the unit's earlier
		// use remain.
		System.arraycopy( u.pose.data, 0, pose.data, 0, pose.data.length );
		// A copy always starts detached and unused, whatever the template's flags were.
		attached = false;
		used = false;

	}

	/**
	 * Reacts only when the source has kind 7 and the unit is attached or GameLogic.mode is 3;
	 * otherwise nothing changes.
	 */
	public final void handleEvent( Collision collision )
	{
		// caught by the player: the slot shows it from now on
		if ((collision.source.kind == 7) && (attached || (GameLogic.mode == 3)))
		{
			state = 1;
			active = false;

		}

	}

}
