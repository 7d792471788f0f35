/*
 * Interprets a linear script of typed entries that move, animate or test its owner sprite.
 * readFrom reads six per-type counts, then each entry's type byte and payload, keeping entries and
 * entryKinds in stream order. update(dt) executes only the entry under cursor. Finishing an entry
 * calls jumpTo, which snapshots the owner's position into origin, clears elapsed and runs
 * update(0) at once, so zero-time entries chain within a single call. The script ends when cursor
 * equals entryCount, and outcome and isFinished report results to the owner.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Sequencer {
	static {
		new Vec2();
		new Vec2();
	}

	public Sequencer() {
		tiles = null;
		timers = null;
		switches = null;
		gates = null;
		effects = null;
		triggers = null;
		owner = null;
		finished = false;
		entryCount = 0;
	}

	public final void setOwner(Sprite owner) {
		this.owner = owner;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		short tileCount = GameScreen.readUnsignedByteValue(stream);

		short gateCount = GameScreen.readUnsignedByteValue(stream);
		short switchCount = GameScreen.readUnsignedByteValue(stream);
		short timerCount = GameScreen.readUnsignedByteValue(stream);

		short effectCount = GameScreen.readUnsignedByteValue(stream);
		short triggerCount = GameScreen.readUnsignedByteValue(stream);

		this.entryCount = (short) (tileCount + timerCount + switchCount
				+ gateCount + effectCount + triggerCount);
		this.entries = new Object[this.entryCount];
		this.entryKinds = new byte[this.entryCount];

		this.tiles = new Tile2[tileCount];
		this.timers = new Timer[timerCount];
		this.switches = new ByteSlot[switchCount];
		this.gates = new Vec3[gateCount];
		this.effects = new Holder[effectCount];
		this.triggers = new Trigger[triggerCount];

		for (int i = 0; i < this.entryCount; i++) {
			byte type = (byte) GameScreen.readUnsignedByteValue(stream);

			Object entry = null;

			if (type == 0) {
				// Per-type arrays fill from the back, so the first tile read lands in
				// tiles[tileCount - 1], while entries[i] keeps the stream order used for
				// execution.
				this.tiles[tileCount - 1] = new Tile2();
				entry = this.tiles[--tileCount];

				((Tile2) entry).from.posX = GameScreen.readIntValue(stream);
				((Tile2) entry).from.posY = GameScreen.readIntValue(stream);

				((Tile2) entry).to.posX = GameScreen.readIntValue(stream);
				((Tile2) entry).to.posY = GameScreen.readIntValue(stream);

				((Tile2) entry).speed = GameScreen.readShortValue(stream);
				((Tile2) entry).mirrored = GameScreen.readUnsignedByteValue(stream) == 1;
			} else if (type == 3) {
				this.timers[timerCount - 1] = new Timer();
				entry = this.timers[--timerCount];

				((Timer) entry).duration = GameScreen.readIntValue(stream);
			} else if (type == 2) {
				this.switches[switchCount - 1] = new ByteSlot();
				entry = this.switches[--switchCount];

				((ByteSlot) entry).value = (byte) GameScreen
						.readUnsignedByteValue(stream);
			} else if (type == 1) {
				// Payload order is int x, then z, then y; update uses x as amplitude, z as rate
				// and y as the number of full turns.
				this.gates[gateCount - 1] = new Vec3();
				entry = this.gates[--gateCount];

				((Vec3) entry).x = GameScreen.readIntValue(stream);

				((Vec3) entry).z = GameScreen.readUnsignedByteValue(stream);

				((Vec3) entry).y = GameScreen.readUnsignedByteValue(stream);
			} else if (type == 4) {
				this.effects[effectCount - 1] = new Holder();
				entry = this.effects[--effectCount];

				((Holder) entry).value = (byte) GameScreen
						.readUnsignedByteValue(stream);
			} else if (type == 5) {
				this.triggers[triggerCount - 1] = new Trigger();
				entry = this.triggers[--triggerCount];

				((Trigger) entry).chance = (byte) GameScreen
						.readUnsignedByteValue(stream);
				((Trigger) entry).target = (byte) GameScreen
						.readUnsignedByteValue(stream);
			}

			if (entry != null) {
				this.entryKinds[i] = type;
				this.entries[i] = entry;
			}
		}
	}

	public final void update(int dt) {
		// Cleared on every call, so finished is true only right after the update that reached an
		// effect entry of value 6.
		this.finished = false;

		int currentEntry = this.cursor;

		if (this.cursor >= this.entryCount) {
			return;
		}

		switch (this.entryKinds[this.cursor]) {
		case 0:
			Tile2 tile = (Tile2) this.entries[currentEntry];

			Sequencer self = this;
			self.elapsed += dt;

			SpriteView.computeBounds(((Sprite) this.owner).collider, tmpRect,
					0, 0);

			computePosition(tmpRect, tile.from, tmpVecA);
			computePosition(tmpRect, tile.to, tmpVecB);

			if (tile.mirrored)
				this.owner.facing = 2;
			else {
				this.owner.facing = 0;
			}

			// elapsed is zero only on the update(0) issued by jumpTo, so a move first snaps the
			// owner to its from point; later updates step toward the to point by dt * speed.
			if (self.elapsed == 0) {
				GameScreen.copyVector(this.owner.motion.pos, tmpVecA);
				break;
			}

			this.owner.motion.pos.clampTo(tmpVecB, dt * tile.speed);

			if ((this.owner.motion.pos.posX == tmpVecB.posX)
					&& (this.owner.motion.pos.posY == tmpVecB.posY)) {
				this.owner.facing = 0;
				self.jumpTo((short) (this.cursor + 1));
			}

			break;
		case 2:
			self = this;
			ByteSlot s = (ByteSlot) this.entries[currentEntry];
			((Sprite) this.owner).collider.frame = -1;
			((Sprite) this.owner).collider.animIndex = -1;
			((Sprite) this.owner).collider.setCharacter(s.value, true);
			((Sprite) this.owner).collider.finished = false;

			// A switch takes no time: jumpTo runs the next entry within this same call.
			self.jumpTo((short) (this.cursor + 1));

			break;
		case 1:
			self = this;
			Vec3 v3 = (Vec3) this.entries[currentEntry];
			// elapsed counts degrees in 1/1024 units here, and the entry ends once whole turns
			// reach v3.y, so y = 0 ends it at once.
			int angle = self.elapsed >> 10;
			int turns = angle / 360;
			int halfRots = v3.y;

			if (turns >= halfRots) {
				self.jumpTo((short) (this.cursor + 1));
			} else {
				// For example, z = 2 and dt = 50 add 1000 per update, so one full turn (360 << 10
				// = 368640) takes 369 updates.
				self.elapsed += dt * 10 * v3.z;

				int scaledSin = GameScreen.sinFromFixed(self.elapsed) * GameScreen.canvasHeight;

				int amplitude = v3.x;
				int currentOffset = scaledSin * amplitude;

				currentOffset >>= 10;

				angle = self.elapsed >> 10;
				turns = angle / 360;
				halfRots = v3.y;
				// If this step completed the last turn, posY snaps back to the origin captured by
				// jumpTo instead of taking the final offset.
				if (turns >= halfRots) {
					self.owner.motion.pos.posY = this.origin.posY;

					break;
				}
				this.owner.motion.pos.posY = this.origin.posY + currentOffset;
			}

			break;
		case 3:
			self = this;
			Timer timer = (Timer) this.entries[currentEntry];

			self.elapsed += dt;

			// A duration of zero or less passes during jumpTo's update(0), so the next entry runs
			// immediately.
			if (self.elapsed >= timer.duration) {
				self.jumpTo((short) (this.cursor + 1));
			}

			break;
		case 4:
			self = this;
			Holder e;
			e = (Holder) this.entries[currentEntry];
			if (e.value == 1) {
				// Value 1 waits for the owner's animation to finish, then falls through to the
				// advance at the end.
				if (!((Sprite) this.owner).collider.isFinished())
					break;

			} else if (e.value == 3) {
				int facing = GameLogic.player.getAngle() >> 10;

				// Player angle in whole degrees divided by 45 and made positive; for example, -135
				// degrees gives octant 3 and 90 degrees gives octant 2.
				int octant = Math.abs(facing / 45);

				// Passes only on an odd octant with player speed 0. Otherwise the player is hurt
				// and outcome becomes 0 while the cursor stays put, so the same check repeats
				// until the owner switches scripts.
				if (octant % 2 != 0
						&& ((Sprite) GameLogic.player).speed == 0) {
					self.jumpTo((short) (this.cursor + 1));
				} else {
					GameLogic.hurtPlayer((short) 10, (byte) 1);
					self.outcome = 0;
				}
				break;
			} else if (e.value == 2) {
				int facing = GameLogic.player.getAngle() >> 10;

				int octant = Math.abs(facing / 45);

				if (octant % 2 != 1
						&& ((Sprite) GameLogic.player).speed == 0) {
					self.jumpTo((short) (this.cursor + 1));
				} else {
					GameLogic.hurtPlayer((short) 10, (byte) 1);
					self.outcome = 0;
				}
				break;
			} else if (e.value == 4) {
				GameLogic.hurtPlayer((short) 10, (byte) 1);

				self.outcome = 0;
				break;
			} else if (e.value == 5) {
				if (GameLogic.isHolding()) {
					self.outcome = 1;
				} else {
					self.jumpTo((short) (this.cursor + 1));
				}
				break;
			} else if (e.value == 6) {
				self.jumpTo((short) (this.cursor + 1));
				// Set after jumpTo, which clears finished, so the flag survives this call.
				self.finished = true;
				break;
			}
			self.jumpTo((short) (this.cursor + 1));

			break;
		case 5:
			self = this;
			Trigger trigger = (Trigger) this.entries[currentEntry];

			int roll = GameScreen.randomRange(0, 100);

			if (roll <= trigger.chance) {
				self.jumpTo((short) trigger.target);
			} else {
				self.jumpTo((short) (this.cursor + 1));
			}
		}
	}

	public final void jumpTo(short index) {
		this.finished = false;

		// An index at or past the end parks the cursor at entryCount without touching the owner,
		// which makes isAtEnd true.
		if (index >= this.entryCount) {
			this.cursor = this.entryCount;
			return;
		}

		GameScreen.copyVector(this.origin, this.owner.motion.pos);

		this.elapsed = 0;
		this.cursor = index;
		update(0);
	}

	public final boolean isAtEnd() {
		boolean result = false;

		if (this.cursor == this.entryCount) {
			result = true;
		}

		return result;
	}

	private static void computePosition(Rect bounds, Vec2 relative, Vec2 out) {
		out.posX = relative.posX;
		// relative is in 1/1024 of the canvas, so multiplying by canvas size gives fixed-point
		// pixels. For example, posX 512 on a 240-wide canvas gives 120 << 10, which the centring
		// below turns into 0.
		out.posX *= GameScreen.canvasWidth;

		// A negative value puts the point one sprite width left of the edge; a value above 1024
		// puts it past the right edge, offset by bounds.w minus bounds.x.
		if (relative.posX < 0)
			out.posX = (-bounds.w << 10);
		else if (relative.posX > 1024) {
			out.posX = ((int) (GameScreen.canvasWidth + -bounds.x + bounds.w) << 10);
		}

		out.posY = relative.posY;
		out.posY *= GameScreen.canvasHeight;

		if (relative.posY < 0)
			out.posY = (-bounds.h << 10);
		else if (relative.posY > 1024) {
			out.posY = ((int) (GameScreen.canvasHeight + -bounds.y + bounds.h) << 10);
		}

		out.posX -= ((GameScreen.canvasWidth / 2) << 10);
		out.posY -= ((GameScreen.canvasHeight / 2) << 10);
	}

	/**
	 * 0 when the player was hurt and 1 when holding was detected; update never resets it, so the
	 * owner must.
	 */
	public byte outcome;
	private Sprite owner;
	private Tile2[] tiles;
	private Timer[] timers;
	private ByteSlot[] switches;
	private Vec3[] gates;
	private Holder[] effects;
	private Trigger[] triggers;
	private Object[] entries;
	private short cursor;
	private short entryCount;
	private byte[] entryKinds;
	private int elapsed;
	private boolean finished;
	private Vec2 origin = new Vec2();

	private static Rect tmpRect = new Rect();
	private static Vec2 tmpVecA = new Vec2();
	private static Vec2 tmpVecB = new Vec2();

}
