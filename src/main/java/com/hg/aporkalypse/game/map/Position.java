package com.hg.aporkalypse.game.map;

/**
 * Storage of a block position in the z/y/x space. Offers methods to quickly add and subtract movements/vectors.
 */
public class Position {
	/** Array Index where the z-Position is stored at! */
	public static final int INDEX_Z = 0;
	
	/** Array Index where the y-Position is stored at! */
	public static final int INDEX_Y = 1;
	
	/** Array Index where the x-Position is stored at! */
	public static final int INDEX_X = 2;
	
	/** z-Position */
	public int z = -1;
	
	/** y-Position */
	public int y = -1;
	
	/** x-Position */
	public int x = -1;
	
	/**
	 * Coordinates are mutable. add, subtract and set change this instance, and so every holder of
	 * the reference sees the change.
	 */
	public Position(int z, int y, int x) {
		this.z = z;
		this.y = y;
		this.x = x;
	}
	
	public Position(Position orig) {
		this.z = orig.z;
		this.y = orig.y;
		this.x = orig.x;
	}
	
	/**
	 * coords must have at least three elements, in the order INDEX_Z, INDEX_Y, INDEX_X.
	 */
	public Position(int[] coords) {
		this.z = coords[0];
		this.y = coords[1];
		this.x = coords[2];
	}
	
	public void add(final Position vector) {
		this.z += vector.z;
		this.y += vector.y;
		this.x += vector.x;
	}
	
	public void add(final int dz, final int dy, final int dx) {
		this.z += dz;
		this.y += dy;
		this.x += dx;
	}
	
	public void subtract(final Position pos) {
		this.z -= pos.z;
		this.y -= pos.y;
		this.x -= pos.x;
	}
	
	public void subtract(final int dz, final int dy, final int dx) {
		this.z -= dz;
		this.y -= dy;
		this.x -= dx;
	}
	
	/** Copies the coordinates of the given position. */
	public void set(final Position orig) {
		this.z = orig.z;
		this.y = orig.y;
		this.x = orig.x;
	}
	
	/** Sets the coordinates from a z/y/x array. */
	public void set(final int[] coords) {
		this.z = coords[0];
		this.y = coords[1];
		this.x = coords[2];
	}
	
	public void set(final int z, final int y, final int x) {
		this.z = z;
		this.y = y;
		this.x = x;
	}
	
	public String toString() {
		return z + "/" + y + "/" + x;
	}
	
	/**
	 * Consistent with equals. Example: 0/0/0 gives 553*79*79 = 3451273. Different positions can
	 * collide, such as 0/1/0 and 0/0/79. Mutating a Position used as a Hashtable key makes it
	 * unfindable.
	 */
	public int hashCode() {
		int hashCode = ((z + 553) * 79 + y) * 79 + x;

		return hashCode;
	}
		
	
	public boolean equals(final Object o) {
		boolean result;
		if (o instanceof Position) {
			Position op = (Position) o;
			result = (op.z == this.z && op.y == this.y && op.x == this.x);
		} else {
			// For anything that is not a Position, including null, this falls back to identity and
			// is always false.
			result = super.equals(o);
		}
		
		return result;
	}
	
	public boolean equals(final int z, final int y, final int x) {
		return z == this.z && y == this.y && x == this.x;
	}
	
	/**
	 * Compares x and y only. z is ignored.
	 */
	public boolean inTile(final int x, final int y) {
		return (this.x == x && this.y == y);
	}
	
	
	/**
	 * Returns the squared distance in blocks, without any walkmesh algorithms.
	 * @param pos2	Position to get distance to
	 * @return		squared distance in block-space
	 */
	public int distanceTo(Position pos2)
	{
		int diff_z = (pos2.z - this.z);
		int diff_y = (pos2.y - this.y);
		int diff_x = (pos2.x - this.x);
		
		// Squared, so callers compare it against a squared radius. Example: 0/0/0 to 1/2/2 gives
		// 9, a distance of 3. An axis difference above 46340 overflows int.
		return (diff_z * diff_z + diff_y * diff_y + diff_x * diff_x);
	}
	
	/**
	 * Returns the squared distance in blocks, without any walkmesh algorithms.
	 * @param z1	z-Position to get distance to
	 * @param y1	y-Position to get distance to
	 * @param x1	x-Position to get distance to
	 * @return		squared distance in block-space
	 */
	public int distanceTo(int z1, int y1, int x1)
	{
		int diff_z = (z1 - this.z);
		int diff_y = (y1 - this.y);
		int diff_x = (x1 - this.x);
		
		return (diff_z * diff_z + diff_y * diff_y + diff_x * diff_x);
	}
}
