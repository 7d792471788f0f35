/**
 * Moves a value with 10 fractional bits from startValue to endValue at speed per time unit, then
 * holds for holdTime. Ramps can be chained through next.
 */
public final class Ramp {
	public Ramp() {
		this.value = 0;
		this.endValue = 0;
		this.startValue = 0;
		this.elapsed = 0;
		this.speed = 0;
		this.holdTime = 0;
		this.next = null;
	}

	public final void setup(int from, int to, int newSpeed,
			int newHoldTime) {
		this.holdTime = newHoldTime;
		this.elapsed = 0;

		// A negative speed swaps the ends, so the ramp runs from 'to' back to 'from'. Zero speed
		// takes the same branch.
		if (newSpeed > 0) {
			this.startValue = from << 10;
			this.endValue = to << 10;
		} else {
			// swap ends & negate speed
			this.startValue = to << 10;
			this.endValue = from << 10;
			newSpeed = -newSpeed;
		}

		this.speed = newSpeed;

		this.value = this.startValue;
	}

	public final int getValue() {
		if (this.next != null)
			// once this ramp has reached its end, the next one supplies the value
			if (this.value == this.endValue)
				return this.next.getValue();

		// Returns the whole part; a value of 2560 gives 2.
		return this.value >> 10;
	}

	public final boolean isDone() {
		// done when endValue is reached and the hold time has elapsed,
		// and every chained ramp is done as well
		if (this.value == this.endValue)
			if (this.elapsed >= this.holdTime) {
				if (this.next != null)
					return this.next.isDone();

				return true;
			}

		// didn't reach endValue, or all done but there's
		// still bonus time left
		return false;
	}

	public final void advance(int dt) {
		// after reaching the end, wait out the hold time,
		// then hand the step over to the next ramp in the chain
		if (this.value == this.endValue) {
			this.elapsed += dt;
			if (this.elapsed < this.holdTime)
				return;
		}

		// Once this ramp has finished its hold, time goes to the next ramp instead, and this one
		// keeps its end value.
		if ((this.next != null) && (this.value == this.endValue))
			this.next.advance(dt);
		else
			this.value = GameScreen.approach(this.value, dt * this.speed,
					this.endValue);
	}

	/**
	 * Forces this ramp and every chained ramp to the done state.
	 */
	public final void finish() {
		this.value = this.endValue;
		this.elapsed = this.holdTime;
		if (this.next != null)
			this.next.finish();
	}

	// overshoot past endValue and settle back; with startDelay != 0
	// array[0] holds at the start for startDelay before the chain runs
	public final static void setupChain(Ramp[] array, int startValue, int endValue, int inSpeed,
			int startDelay) {

		// Needs three ramps, or four when startDelay is set. For start 0 and end 100: the tenth is
		// 10 and stays 10, so the value runs 0→110, then 110→90 at a third of the speed, then
		// 90→100 at a quarter. For end 300 the tenth is 30 and halves to 15, giving 0→315→285→300.
		int mid1 = (endValue - startValue) / 10;

		if ((mid1 > 10) || (mid1 < -10))
			mid1 /= 2;

		int mid2 = mid1 + endValue;
		mid1 = endValue - mid1;

		int offset;
		if (startDelay != 0)
			offset = 1;
		else
			offset = 0;

		array[(offset + 0)].setup(startValue, mid2,
				inSpeed, 0);
		array[(offset + 1)].setup(mid2, mid1,
				inSpeed / 3, 0);
		array[(offset + 2)].setup(mid1, endValue, inSpeed / 4, 0);

		array[(offset + 0)].next = array[(offset + 1)];
		array[(offset + 1)].next = array[(offset + 2)];
		array[(offset + 2)].next = null;

		if (startDelay != 0) {
			// The lead ramp holds for startDelay, then hands over to array[1].
			array[0].setup(array[1].startValue, array[1].startValue, 0, 0);
			array[0].holdTime = startDelay;
			array[0].next = array[1];
		}
	}

	public final static void setupChainTwo(Ramp[] array, int startValue, int endValue,
			int inSpeed, int startDelay) {

		// Winds back before moving. For start 0 and end 60: val is 10, so the value runs 0→-10 at
		// a quarter of the speed, then -10→60 at full speed.
		int val = (endValue - startValue) / 6;

		if ((val > 10) || (val < -10))
			val /= 2;

		int mid = startValue - val;

		int offset;
		if (startDelay != 0)
			offset = 1;
		else
			offset = 0;

		array[(offset + 0)].setup(startValue, mid,
				inSpeed / 4, 0);

		array[(offset + 1)].setup(mid, endValue, inSpeed, 0);

		array[(offset + 0)].next = array[(offset + 1)];
		array[(offset + 1)].next = null;

		if (startDelay != 0) {
			array[0].setup(array[1].startValue, array[1].startValue, 0, 0);
			array[0].holdTime = startDelay;
			array[0].next = array[1];
		}
	}

	public final static void setupChainEase(Ramp[] array, int startValue, int endValue, int speed) {

		// The long multiply keeps the product from overflowing an int. 409/1024 is about 0.4 and
		// 614/1024 about 0.6. For 0→100: mid1 is 39 and mid2 is 59, so the value runs fast to 39,
		// slowly to 59, then faster to 100.
		int mid1 = (int) (((endValue << 10) - (startValue << 10)) * 409L >> 10);

		mid1 = (startValue << 10) + mid1 >> 10;

		int mid2 = (int) (((endValue << 10) - (startValue << 10)) * 614L >> 10);

		mid2 = (startValue << 10) + mid2 >> 10;

		array[0].setup(startValue, mid1, speed, 0);
		array[1].setup(mid1, mid2, speed / 10, 0);
		array[2].setup(mid2, endValue, speed + speed / 5, 0);

		array[0].next = array[1];
		array[1].next = array[2];
		array[2].next = null;
	}

	public int value;
	public int startValue;
	public int endValue;
	public int elapsed;
	private int holdTime;
	private int speed;
	public Ramp next;
}
