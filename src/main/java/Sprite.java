/*
 * Gives an Entity a character id, a Motion state, a rotation angle and speed, and a
 * CharacterSprite that animates and draws it. step(int) turns the angle by speed, integrates
 * motion and advances the animation. paint culls against the full screen and records the result in
 * offscreen, which other code polls. reachesPlayer and isLeaving compare the distance to the
 * player with collider-derived radii.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Sprite extends Entity {
	public void bounce(Sprite other) {
		// The sign of pos·vel picks the branch: a positive value keeps the direction and triples
		// the speed, otherwise the velocity reverses and triples.
		if(GameScreen.dotProduct(motion.pos, motion.vel)>0) {
			motion.vel.posX *= 3;
			motion.vel.posY *= 3;
		}
		else
		{
			motion.vel.posX *= -3;
			motion.vel.posY *= -3;
		}
		
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	public final void setAngle(int newAngle)
	{
		if(newAngle==angle)
			return;
		angle=newAngle;
	}

	public final int getAngle()
	{
		return angle;
	}

	public final short getCharId()
	{
		return charId;
	}

	public int computeRadius()
	{
		collider.resetBounds();
		// Half the larger bounds extent; for example, bounds {-5, -8, 15, 4} give extents 20 and
		// 12, so the radius is 10.
		return Math.max(Math.abs(collider.bounds[2]-collider.bounds[0]), Math.abs(collider.bounds[3]-collider.bounds[1]))/2;
	}

	public boolean reachesPlayer()
	{
		GameScreen.subtractVectors(tmpVec, motion.pos, GameLogic.player.motion.pos);
		int reach = GameLogic.computeRadius() + computeRadius();
		// reach * reach is shifted left 10 before the comparison, and an equal distance counts as
		// reaching.
		return tmpVec.lengthSquared() <= reach * reach << 10;
	}

	public boolean isLeaving()
	{
		GameScreen.subtractVectors(tmpVec, motion.pos, GameLogic.player.motion.pos);
		// True only when moving away from the player (non-negative dot) and already beyond the
		// player's own radius.
		if(GameScreen.dotProduct(tmpVec, motion.vel)>=0)
		{
			int radius=GameLogic.computeRadius();
			if(tmpVec.lengthSquared()>radius*radius<<10)
				return true;
		}
		return false;

	}
	
	public Sprite()  {
		super();
		this.motion.acc.clear();
		this.motion.vel.clear();
		this.motion.pos.clear();
		this.motion.flags = 0;
		facing = (short) 0;
		speed=0;
		angle=0;
	}

	public byte getHitMask() {
		return 0;
	}

	public byte getBehavior() {
		return 6;
	}

	public void handleEvent(Collision collision) {

	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		charId = GameScreen.readUnsignedByteValue(stream);
		height = GameScreen.readUnsignedByteValue(stream);
	}

	public void step() {
		GameScreen.frameData[GameScreen.cursorFrame++] = charId;
	}

	public void resetView()  {
		collider.setCharIndex(charId);
		collider.setCharacter(0, true);
	}

	public void initFrom(Entity original) {
		Sprite originalSprite = (Sprite) original;

		super.initFrom(original);
		charId = originalSprite.charId;
		height = originalSprite.height;
		// we inherit forces
		originalSprite.motion.copyTo(motion);
	}

	public void paint(Graphics g) {
		int shiftedHeading;

		if (!this.active) {
			this.offscreen = true;
			return;
		}

		SpriteView.computeBounds(this.collider, tmpRect, super.x, super.y);

		// Zero-size bounds skip drawing but leave offscreen at its previous value.
		if (tmpRect.w == 0 || tmpRect.h == 0)
			return;

		if (!tmpRect.intersects(GameScreen.fullScreen)) {
			this.offscreen = true;
			return;
		}

		this.offscreen = false;
		// angle is kept in 1/1024 degree, while drawing takes whole degrees.
		shiftedHeading = this.angle >> 10;

		this.collider.draw(g, super.x, super.y, shiftedHeading, this.facing);

	}

	public void step(int dt) {
		this.angle += this.speed * dt >> 10;
		// Wraps once per step and only strictly beyond ±360 degrees; for example, 370 becomes 10,
		// while exactly 360 stays.
		if (this.angle < -360 << 10)
			this.angle += 360 << 10;
		else if (this.angle > 360 << 10)
			this.angle -= 360 << 10;

		// position update from motion component (vel += acc*dt, pos += vel*dt)
		this.motion.integrate(dt);

		this.collider.updateFrame(dt);
	}

	public void clipTo(Rect outRect)  {
		SpriteView.computeBounds(this.collider, outRect, super.x, super.y);
	}

	public short charId;
	public short height;

	public int speed;
	public short facing;
	public byte state = 0;
	public int angle;

	public CharacterSprite collider = new CharacterSprite();
	public boolean offscreen;
	public Motion motion = new Motion();

	private static Rect tmpRect = new Rect();
	private static Vec2 tmpVec = new Vec2();

}
