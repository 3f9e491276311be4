/*
 * Wraps an lcdui Image with loaders, blank and filled constructors, pixel access and scaling. Each
 * alias method defers to a single implementation, and images that are scaled or built from RGB
 * data come back as PixelBitmap.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Toolkit image: wraps an lcdui Image. Images made by create/createImage are mutable and can be
 * drawn on through getCanvas.
 */
public class Bitmap {
	final Image image;

	Bitmap(Image image) {
		this.image = image;
	}

	/**
	 * Throws IOException when the resource is missing.
	 */
	public static Bitmap load(String path) throws IOException {
		return new Bitmap(Image.createImage(path));
	}

	public static Bitmap loadResource(String path) throws IOException {
		return load(path);
	}

	public static Bitmap decode(InputStream in) throws IOException {
		return new Bitmap(Image.createImage(in));
	}

	public static Bitmap fromStream(InputStream in) throws IOException {
		return decode(in);
	}

	public static Bitmap fromImage(Image image) {
		return new Bitmap(image);
	}

	public static Bitmap create(int w, int h) {
		return new Bitmap(Image.createImage(w, h));
	}

	/**
	 * Fills the whole new image with the given RGB colour through the image's own Graphics.
	 */
	public static Bitmap createImage(int w, int h, int fill) {
		Bitmap b = create(w, h);
		Graphics g = b.image.getGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, w, h);
		return b;
	}

	public static Bitmap createRgbImage(int[] rgb, int w, int h) {
		return new PixelBitmap(rgb, w, h);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public Canvas2 getCanvas() {
		return new Canvas2(image.getGraphics());
	}

	public Canvas2 getGraphics() {
		return getCanvas();
	}

	/**
	 * Reads every pixel row by row with a scan length equal to the width, so pixel (x, y) sits at
	 * index y * w + x.
	 */
	public int[] getRgb() {
		int w = getWidth(), h = getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	public int[] getRgbData() {
		return getRgb();
	}

	/**
	 * Nearest-neighbour scaling.
	 */
	public Bitmap scale(int w, int h) {
		int[] src = getRgb(), dst = new int[w * h];
		int sw = getWidth(), sh = getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Each target pixel takes the source pixel at the proportional position, rounded
				// down: scaling a 4-pixel-wide row to 2 takes source columns 0 and 2.
				dst[y * w + x] = src[(y * sh / h) * sw + x * sw / w];
			}
		}
		return new PixelBitmap(dst, w, h);
	}

	public Bitmap resize(int w, int h) {
		return scale(w, h);
	}

	public Bitmap scaledTo(int w, int h) {
		return scale(w, h);
	}

	/**
	 * Scales to the given height and keeps the aspect ratio.
	 */
	public Bitmap scaledTo(int h) {
		// The width follows by integer division: a 100 x 50 image scaled to height 25 becomes 50 x
		// 25.
		return scale(getWidth() * h / getHeight(), h);
	}
}
