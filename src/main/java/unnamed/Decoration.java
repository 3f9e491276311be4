/*
 * Holds one component's style values behind getters and setters. Renderers read the font, colours,
 * alignment and the side-indexed padding and margin arrays, and per-component copies keep edits
 * from reaching a shared style.
 */
package unnamed;

import java.lang.ref.WeakReference;

/**
 * A component style: colours, font, background transparency (0 none, 255 opaque), background
 * image or painter, padding, margin and border. Sides are indexed 0 top, 1 left, 2 bottom, 3 right.
 */
public class Decoration {
	private int color;
	private int bgColor;
	private Font2 font;
	private byte transparency;
	private Bitmap image;
	private byte bgType;
	private Painter painter;
	private BorderStyle border;
	private int align;
	private int[] padding = new int[4];
	private int[] margin = new int[4];
	/**
	 * BorderStyle keeps its shaped background here.
	 */
	public WeakReference<Bitmap> imageCache;

	public Decoration(int color, int bgColor, Font2 font, byte transparency) {
		this.color = color;
		this.bgColor = bgColor;
		this.font = font;
		this.transparency = transparency;
	}

	public Decoration(int color, int bgColor, Font2 font, byte transparency, Bitmap image, byte bgType) {
		this(color, bgColor, font, transparency);
		this.image = image;
		this.bgType = bgType;
	}

	/**
	 * Copy for one component, so that its changes stay its own.
	 */
	Decoration(Decoration d) {
		this(d.color, d.bgColor, d.font, d.transparency, d.image, d.bgType);
		painter = d.painter;
		border = d.border;
		align = d.align;
		// Painter and border are shared by reference, while padding and margin are cloned, so
		// setMargin(side, value) on the copy leaves the original untouched.
		padding = d.padding.clone();
		margin = d.margin.clone();
	}

	public void setPadding(int top, int bottom, int left, int right) {
		// Arguments come as top, bottom, left, right but are stored in side order top, left,
		// bottom, right, so getPadding(rtl, 1) returns the left value.
		padding = new int[] { top, left, bottom, right };
	}

	public void setMargin(int top, int bottom, int left, int right) {
		margin = new int[] { top, left, bottom, right };
	}

	public void setMargin(int side, int value) {
		// side must be 0 to 3, and the write goes into the array this style owns.
		margin[side] = value;
	}

	public int getPadding(boolean rtl, int side) {
		// The rtl flag is ignored, so sides are never mirrored.
		return padding[side];
	}

	public int getMargin(boolean rtl, int side) {
		return margin[side];
	}

	public void applyBorder(BorderStyle border, boolean b) {
		// The flag is ignored; the border is only stored.
		this.border = border;
	}

	public void setBorder(BorderStyle border) {
		this.border = border;
	}

	/**
	 * The border, null if none.
	 */
	public BorderStyle getBorder() {
		return border;
	}

	public Bitmap getImage() {
		return image;
	}

	public byte getBackgroundType() {
		return bgType;
	}

	public Painter getPainter() {
		return painter;
	}

	public void setBgPainter(Painter painter) {
		this.painter = painter;
	}

	public int getBackgroundColor() {
		return bgColor;
	}

	public void setBackgroundColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * The transparency as a signed byte: -1 is opaque (255).
	 */
	public int getBackgroundAlpha() {
		return transparency;
	}

	public void setTransparency(byte transparency) {
		this.transparency = transparency;
	}

	/**
	 * Values above 127 read back negative: setBgTransparency(200) stores -56.
	 */
	public void setBgTransparency(int transparency) {
		this.transparency = (byte) transparency;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Highlight and fill both reuse the background colour, and the border colour is the foreground
	 * colour.
	 */
	public int getHighlightColor() {
		return bgColor;
	}

	public int getFillColor() {
		return bgColor;
	}

	public int getBorderColor() {
		return color;
	}

	public Font2 getFont() {
		return font;
	}

	public void setFont(Font2 font) {
		this.font = font;
	}

	/**
	 * 4 centres, 3 aligns right, anything else left.
	 */
	public void setAlignment(int align) {
		this.align = align;
	}

	int getAlignment() {
		return align;
	}

	public void setBgImage(Bitmap image) {
		this.image = image;
	}

	public void setBackgroundImage(Bitmap image) {
		setBgImage(image);
	}
}
