/*
 * Immutable width and height pair that layouts and items return as preferred sizes.
 */
package unnamed;

public class Dimension {
	private int width, height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
