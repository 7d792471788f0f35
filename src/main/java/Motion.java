/**
 * Holds position, velocity and acceleration as Vec2 values, plus the position before the last
 * step. integrate(dt) saves pos into prevPos, adds acc scaled by dt to vel, then adds the updated
 * vel scaled by dt to pos. It uses one static scratch vector shared by all instances. setPosition
 * also resets prevPos, so a jump leaves no previous offset, and copyTo copies all four vectors and
 * flags into another Motion.
 */
public final class Motion {
	public Vec2 pos;
	public Vec2 vel;
	public Vec2 acc;
	public int flags;
	private Vec2 prevPos;
	private static Vec2 tmpVec = new Vec2();

	public Motion() {
		this.pos = new Vec2();
		this.vel = new Vec2();
		this.acc = new Vec2();
		this.prevPos = new Vec2();
	}

	public final void copyTo(Motion other) {
		// copies this state into other
		GameScreen.copyVector(other.pos, this.pos);
		GameScreen.copyVector(other.vel, this.vel);
		GameScreen.copyVector(other.acc, this.acc);
		GameScreen.copyVector(other.prevPos, this.prevPos);

		other.flags = this.flags;
	}

	public final Vec2 getPrevPos() {
		return this.prevPos;
	}

	public final void integrate(int dt) {
		GameScreen.copyVector(this.prevPos, this.pos);

		GameScreen.scaleVector(tmpVec, this.acc, dt);

		GameScreen.addVectors(this.vel, this.vel, tmpVec);

		GameScreen.scaleVector(tmpVec, this.vel, dt);

		GameScreen.addVectors(this.pos, this.pos, tmpVec);
	}

	public final void setPosition(int x, int y) {
		this.pos.set(x, y);
		GameScreen.copyVector(this.prevPos, this.pos);
	}

	public final void reset() {
		this.pos.clear();
		this.vel.clear();
		this.acc.clear();
		this.prevPos.clear();
	}
}
