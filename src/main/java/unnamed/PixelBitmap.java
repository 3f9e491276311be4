package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image made from ARGB pixels, with alpha.
 */
public class PixelBitmap extends Bitmap {
	public PixelBitmap(int[] rgb, int w, int h) {
		super(Image.createRGBImage(rgb, w, h, true));
	}
}
