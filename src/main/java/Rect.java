/**
 * Integer rectangle with an x, y origin and a w, h size; copyFrom and assignFrom both copy all
 * four fields. union grows this rect to cover both rects, treating zero width or height as empty:
 * an empty other changes nothing, and an empty this takes other's values. For example, (0,0,10,10)
 * united with (5,5,10,10) gives (0,0,15,15). intersects counts edges as inclusive, so rects that
 * merely touch overlap, and the centre methods halve with integer division.
 */
public final class Rect {
	public int x;
	public int y;
	public int w;
	public int h;

	public Rect() {
		// x (int), y (int), w (int), h (int)
		this.h = 0;
		this.y = 0;
		this.w = 0;
		this.x = 0;
	}

	public final void set(int nx, int ny, int nw, int nh) {
		this.x = nx;
		this.y = ny;
		this.w = nw;
		this.h = nh;
	}

	public final void copyFrom(Rect other) {
		this.x = other.x;
		this.y = other.y;
		this.w = other.w;
		this.h = other.h;
	}

	public final void assignFrom(Rect other) {
		this.x = other.x;
		this.y = other.y;
		this.w = other.w;
		this.h = other.h;
	}

	public final int centerX() {
		return this.x + this.w / 2;
	}

	public final int centerY() {
		return this.y + this.h / 2;
	}

	public final void offset(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public final void union(Rect other) {
		if (other.w == 0 || other.h == 0)
			return;

		if (this.w == 0 || this.h == 0) {
			assignFrom(other);
			return;
		}

		int minX;
		int minY;
		if (other.x < this.x)
			minX = other.x;
		else
			minX = this.x;

		if (other.y < this.y)
			minY = other.y;
		else {
			minY = this.y;
		}
		int maxX = other.x + other.w;
		int maxY = other.y + other.h;

		int thisMaxX = this.x + this.w;
		int thisMaxY = this.y + this.h;

		if (maxX > thisMaxX)
			thisMaxX = maxX;
		if (maxY > thisMaxY) {
			thisMaxY = maxY;
		}
		this.x = minX;
		this.y = minY;

		this.w = (thisMaxX - this.x);
		this.h = (thisMaxY - this.y);
	}

	public final boolean intersects(Rect other) {
		if (((this.x >= other.x && other.x + other.w >= this.x)
				|| (this.x < other.x && this.x + this.w >= other.x))
				&& ((this.y >= other.y && other.y + other.h >= this.y)
				|| (this.y < other.y && this.y + this.h >= other.y))) {
			return true;
		}
		return false;
	}
}
