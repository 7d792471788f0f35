/*
 * Runs a boss as a phase machine over scripted Sequencer paths. load reads a hit count, a main
 * path asset, an inline exit script and a list of alternative path assets. resetView binds them
 * all to this sprite and starts phase 0 on the main path. Phase 1 plays a randomly chosen path;
 * its outcome moves to phase 2 (player hurt) or phase 3 (boss hit), and both return to phase 0
 * when their script ends. Once hits run out, phase 4 runs the exit script with constant
 * acceleration until the sprite leaves the screen.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class BossSprite extends Sprite {
	public BossSprite() {
		super();
		this.kind = 1;
		paths = null;
	}

	public final void load(DataInputStream stream) throws IOException {
		super.load(stream);

		this.hitsLeft = (GameScreen.readUnsignedByteValue(stream));

		short fileID = GameScreen.readUnsignedByteValue(stream);

		// Path file IDs are relative to the asset block at assetOffsets[11], and each opened asset
		// is closed right after parsing.
		DataInputStream file = GameScreen.openAsset(GameScreen.assetOffsets[11] + fileID);

		this.path.load(file);
		file.close();

		this.exitScript.readFrom(stream);

		this.pathTotal = GameScreen.readUnsignedByteValue(stream);
		this.paths = new ThreeSlots[this.pathTotal];

		for (int i = 0; i < this.pathTotal; i++) {
			fileID = GameScreen.readUnsignedByteValue(stream);
			file = GameScreen.openAsset(GameScreen.assetOffsets[11] + fileID);

			this.paths[i] = new ThreeSlots();

			this.paths[i].load(file);
			file.close();
		}
	}

	public final void step() {
		super.step();
	}

	public final void resetView()  {
		super.resetView();

		// Sequencer.jumpTo reads its owner's position, so every script needs its owner before
		// setScript below starts one.
		this.path.attach(this);
		this.exitScript.setOwner(this);

		for (int i = 0; i < this.pathTotal; i++) {
			this.paths[i].attach(this);
		}

		this.phase = 0;
		setScript(this.path.main);

		GameScreen.playSound(0, false);
		GameScreen.timerSeconds = 11000;
	}

	public final void initFrom(Entity original) {
		super.initFrom(original);
		BossSprite originalBoss = (BossSprite) original;

		this.hitsLeft = originalBoss.hitsLeft;
		// References are shared, not copied, so clones drive the same Sequencer objects and
		// cursors as the original.
		this.path = originalBoss.path;
		this.exitScript = originalBoss.exitScript;
		this.pathTotal = originalBoss.pathTotal;
		this.paths = originalBoss.paths;
	}

	public final void step(int dt) {
		super.collider.updateFrame(dt);

		if (this.phase == 0) {
			if (this.activeScript.isAtEnd())
				setPhase((byte) 1);
		} else if (this.phase == 1) {
			// setScript resets outcome to 3, so only a 0 or 1 written by the running path causes a
			// change here.
			if (this.activeScript.outcome == 0)
				setPhase((byte) 2);
			else if (this.activeScript.outcome == 1)
				setPhase((byte) 3);
			else if (this.activeScript.isAtEnd())
				setPhase((byte) 0);
		} else if ((this.phase == 2) || (this.phase == 3)) {
			if (this.activeScript.isAtEnd())
				setPhase((byte) 0);
		} else if (this.phase == 4) {
			this.motion.integrate(dt);
			if (this.offscreen) {
				super.state = 1;
			}
		}

		this.activeScript.update(dt);
	}

	public final int computeRadius() {
		return 0;
	}

	public final void handleEvent(Collision collision) {
	}

	public final byte getHitMask() {
		return 0;
	}

	private void setScript(Sequencer sequence) {
		this.activeScript = sequence;
		// jumpTo already runs update(0) on entry 0, and outcome is overwritten afterwards, so
		// anything that first step set is dropped.
		this.activeScript.jumpTo((short) 0);
		this.activeScript.outcome = 3;
	}

	private void setPhase(byte newPhase) {
		this.phase = newPhase;

		if (newPhase == 1) {
			// currentPath is kept so that phases 2 and 3 play the reaction scripts of the same
			// path.
			this.currentPath = (short) GameScreen.randomRange(0, this.pathTotal);
			setScript(this.paths[this.currentPath].main);
			return;
		}

		if (newPhase == 0) {
			setScript(this.path.main);
			return;
		}

		if (newPhase == 3) {
			this.hitsLeft -= 1;

			GameLogic.sendAlert((byte) 9);
			GameScreen.spawnEffectAt(6, super.x, super.y);

			// On the last hit, the recursion into phase 4 installs the exit script instead of the
			// hit script.
			if (this.hitsLeft == 0) {
				setPhase((byte) 4);
			} else {
				setScript(this.paths[this.currentPath].onBossHit);
			}

			return;
		}

		if (newPhase == 2) {
			GameScreen.startShake(500);
			setScript(this.paths[this.currentPath].onPlayerHurt);
		} else if (newPhase == 4) {
			setScript(this.exitScript);
			this.motion.vel.set(0, -50 << 10);
			this.motion.acc.set(0, 100 << 10);
		}
	}

	private ThreeSlots path = new ThreeSlots();
	private ThreeSlots[] paths;
	private Sequencer exitScript = new Sequencer();
	private Sequencer activeScript;
	private short hitsLeft;
	private short currentPath;
	private short pathTotal;
	private byte phase;
}
