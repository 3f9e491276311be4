/*
 * Describes a border drawn around an Item, with the int kind choosing plain nested rectangles (1),
 * rounded rectangles (2, and 3 inset one pixel), two-tone rectangles (4, 5) or four-tone bevels
 * (6, 7). The factories fill only the fields their kind reads, and next() builds a fresh style of
 * the paired kind. paint() fills the inside of the rounded kinds from the item's Decoration,
 * caching a shape-masked bitmap there when the background is an image or painter. paintBorder()
 * then draws the outline, and both methods save the canvas color and set it back after their
 * switch.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class BorderStyle {

	/**
	 * Shared kind 5 style with steps 2, handed out by getInstance(); next() never changes it
	 * because it returns new objects.
	 */
	private static BorderStyle DEFAULT = BorderStyle.createDefault(0x020202, 0xbbbbbb);

	/**
	 * Picks the branch in next(), paint(), paintBorder() and isActive(); a value with no case
	 * draws nothing, and next() returns this for it.
	 */
	private int kind;
	/**
	 * When true, paintBorder() keeps the canvas's current color instead of this.color and derives
	 * further shades with lighten and darken rather than color2 to color4.
	 */
	private boolean compact;
	private int color;
	private int color2;
	private int color3;
	private int color4;
	/**
	 * Ring count for kind 1, and the value getSize() reports; createDefault() and next() set 2 for
	 * some kinds.
	 */
	private int steps = 0;
	/**
	 * With offsetY, the arc width and height passed to fillRoundRect and drawRoundRect for kinds 2
	 * and 3.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * When false, kinds 2 and 3 draw no outline in paintBorder().
	 */
	private boolean showInner = true;

	/**
	 * Leaves every field at its zero default, so a style is usable only after a factory or next()
	 * sets kind.
	 */
	protected BorderStyle() {
	}

	public static BorderStyle createLine(int steps, int color) {
		BorderStyle border = new BorderStyle();
		border.kind = 1;
		border.compact = false;
		border.steps = steps;
		border.color = color;
		return border;
	}

	public static BorderStyle createRounded(int offsetX, int offsetY, int color) {
		BorderStyle border = new BorderStyle();
		border.kind = 2;
		border.compact = false;
		border.color = color;
		border.offsetY = offsetY;
		border.offsetX = offsetX;
		return border;
	}

	private static BorderStyle createDefault(int color, int color2) {
		BorderStyle border = new BorderStyle();
		border.kind = 5;
		border.compact = false;
		border.color = color;
		border.color2 = color2;
		border.steps = 2;
		return border;
	}

	/**
	 * True for the kinds that paint() fills; the other kinds draw only through paintBorder().
	 */
	public final boolean isActive() {
		return this.kind == 2 || this.kind == 3 || this.kind == 8;
	}

	/**
	 * For example, createLine(2, c).next() gives 3 rings. Kind 5 with colors (a, b) becomes kind 4
	 * with (b, a), and kind 4 keeps its order going back, so 5 to 4 to 5 ends with (b, a).
	 */
	public final BorderStyle next() {
		switch (this.kind) {
			case 1:
				// createLine() sets compact to false, so kind 1 does not carry compact over.
				return BorderStyle.createLine(this.steps + 1, this.color);
			case 5: {
				BorderStyle temp = new BorderStyle();
				temp.kind = 4;
				temp.compact = false;
				temp.color = this.color2;
				temp.color2 = this.color;
				temp.compact = this.compact;
				return temp;
			}
			case 6: {
				BorderStyle temp = new BorderStyle();
				temp.kind = 7;
				temp.compact = false;
				temp.color = this.color;
				temp.color2 = this.color2;
				temp.color3 = this.color3;
				temp.color4 = this.color4;
				temp.steps = 2;
				temp.compact = this.compact;
				return temp;
			}
			case 4: {
				BorderStyle temp = new BorderStyle();
				temp.kind = 5;
				temp.compact = false;
				temp.color = this.color;
				temp.color2 = this.color2;
				temp.steps = 2;
				temp.compact = this.compact;
				return temp;
			}
			case 7: {
				BorderStyle temp = new BorderStyle();
				temp.kind = 6;
				temp.compact = false;
				temp.color = this.color;
				temp.color2 = this.color2;
				temp.color3 = this.color3;
				temp.color4 = this.color4;
				temp.steps = 2;
				temp.compact = this.compact;
				return temp;
			}
			// Kind 2 turns into kind 3 and kind 3 back into kind 2, keeping arcs, color and
			// compact; showInner starts over as true in the new object.
			case 2:
				BorderStyle temp = BorderStyle.createRounded(this.offsetX, this.offsetY, this.color);
				temp.compact = this.compact;
				temp.kind = 3;
				return temp;
			case 3:
				temp = BorderStyle.createRounded(this.offsetX, this.offsetY, this.color);
				temp.compact = this.compact;
				return temp;
		}
		return this;
	}

	public final void paint(Canvas2 g, Item item) {
		int savedColor = g.getColor();

		int x = item.getX();
		int y = item.getY();
		int w = item.getWidth();
		int h = item.getHeight();

		switch (this.kind) {
			// Falls through to case 2 after shrinking one pixel per side: 100x40 at (10, 10)
			// becomes 98x38 at (11, 11).
			case 3:
				x++;
				y++;
				w -= 2;
				h -= 2;
			case 2:
				Decoration r = item.getDecoration();
				// Because && binds tighter than ||, this takes the bitmap path for type 1 with an
				// image, or for any type above 1; everything else gets a flat fill.
				if (r.getImage() != null && r.getBackgroundType() == 1 || r.getBackgroundType() > 1) {
					Bitmap shadow = null;
					// The weak reference may have been cleared, and a cached bitmap is reused only
					// while its size still equals w by h.
					if (r.imageCache != null) {
						shadow = r.imageCache.get();
					}
					if (shadow == null || shadow.getWidth() != w || shadow.getHeight() != h) {
						// mask of the border shape
						Bitmap b2 = Bitmap.createImage(w, h, ~0);
						Canvas2 g2 = b2.getCanvas();
						g2.setColor(0);
						g2.fillRoundRect(0,
								0,
								w,
								h,
								this.offsetX,
								this.offsetY);
						int[] rgb = b2.getRgb();

						int color = rgb[0];
						int[] srcRgb;
						// Type 1 scales the image to w by h; other types let the decoration's
						// painter render into a fresh w by h bitmap.
						boolean image = r.getBackgroundType() == 1;
						if (image) {
							b2 = r.getImage().scale(w, h);
							srcRgb = b2.getRgb();
						} else {
							b2 = Bitmap.createImage(w, h, ~0);
							Painter p;
							// With no painter nothing is drawn and the method returns at once.
							if ((p = r.getPainter()) == null) {
								return;
							}
							p.paint(b2.getCanvas(), new Rect(0, 0, w, h));
							srcRgb = b2.getRgbData();
						}
						// pixels outside the shape become transparent
						for (int i = 0; i < rgb.length; i++) {
							if (rgb[i] == color) {
								srcRgb[i] = 0;
							}
						}
						b2 = Bitmap.createRgbImage(srcRgb, w, h);
						// Stored on the decoration, so the next paint at the same size draws this
						// bitmap without rebuilding it.
						r.imageCache = new WeakReference<Bitmap>(b2);
						g.drawImage(b2, x, y);
					} else {
						g.drawImage(shadow, x, y);
					}
				} else {
					int inner = g.getColor();
					g.setColor(r.getBackgroundColor());
					// -1 means an opaque fill. Otherwise a canvas with alpha support gets the low
					// byte as a temporary alpha, and when it has none a masked bitmap is built by
					// hand; alpha 0 on such a canvas draws nothing.
					if (r.getBackgroundAlpha() == -1) {
						g.fillRoundRect(x,
								y,
								w,
								h,
								this.offsetX,
								this.offsetY);
					} else if (g.isAlphaSupported()) {
						int alphaTransform = g.getAlpha();
						g.setAlpha(r.getBackgroundAlpha() & 255);
						g.fillRoundRect(x, y, w, h,
								this.offsetX,
								this.offsetY);
						g.setAlpha(alphaTransform);
					} else if (r.getBackgroundAlpha() != 0) {
						Bitmap b2 = Bitmap.createImage(w, h, ~0);
						int[] rgb;
						// 16777215 is white. A white fill could match the all-ones starting
						// pixels, so the bitmap is first cleared to black to keep the shape apart
						// from its outside.
						if (g.getColor() != 16777215) {
							Canvas2 g2 = b2.getCanvas();
							g2.setColor(g.getColor());
							g2.fillRoundRect(0, 0, w, h, this.offsetX, this.offsetY);
							rgb = b2.getRgb();
						} else {
							Canvas2 g2 = b2.getCanvas();
							g2.setColor(0);
							g2.fillRect(0, 0, w, h);
							g2.setColor(g.getColor());
							g2.fillRoundRect(0, 0, w, h, this.offsetX, this.offsetY);
							rgb = b2.getRgb();
						}
						int color = rgb[0];
						// Moves the alpha byte to the top: alpha 128 gives 0x80000000, so a pixel
						// 0xFF336699 becomes 0x80336699.
						int maskedAlpha = (r.getBackgroundAlpha() & 0xFF) << 24 & 0xFF000000;
						for (int i = 0, l = w * h; i < l; i++) {
							if (color == rgb[i]) {
								rgb[i] = 0;
							} else if ((rgb[i] & 0xFF000000) != 0) {
								rgb[i] = (rgb[i] & 0xFFFFFF) | maskedAlpha;
							}
						}

						b2 = new PixelBitmap(rgb, w, h);
						g.drawImage(b2, x, y);
					}
					g.setColor(inner);
				}
				break;
			case 8:
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();
				int ex = x + ((Bitmap) null).getWidth();
				int ey = y + ((Bitmap) null).getHeight();
				int ew = h - (((Bitmap) null).getHeight() + ((Bitmap) null).getHeight());
				int eh = w - (((Bitmap) null).getWidth() + ((Bitmap) null).getWidth());
				g.clipRect(ex, ey, eh, ew);
				g.setClip(clipX, clipY, clipW, clipH);
				x = item.getX();
				y = item.getY();
				w = item.getWidth();
				h = item.getHeight();
				g.drawImage((Bitmap) null, x, y);
				g.drawImage((Bitmap) null, x, y + h - ((Bitmap) null).getHeight());
				g.drawImage((Bitmap) null, x + w - ((Bitmap) null).getWidth(),  y);
				g.drawImage((Bitmap) null, x + w - ((Bitmap) null).getWidth(),  y + h - ((Bitmap) null).getHeight());
				g.setClip(clipX, clipY, clipW, clipH);
				drawRepeatX(g,
						(Bitmap) null,
						(Bitmap) null,
						(Bitmap) null , x, y, w);
				g.setClip(clipX, clipY, clipW, clipH);
				drawRepeatX(g,
						(Bitmap) null,
						(Bitmap) null,
						(Bitmap) null , x, y + h - ((Bitmap) null).getHeight(), w);
				g.setClip(clipX, clipY, clipW, clipH);
				drawRepeatY(g,
						(Bitmap) null,
						(Bitmap) null,
						(Bitmap) null , x, y, h);
				g.setClip(clipX, clipY, clipW, clipH);
				drawRepeatY(g,
						(Bitmap) null,
						(Bitmap) null,
						null, x+ w-((Bitmap) null ).getWidth(), y, h);
				g.setClip(clipX, clipY, clipW, clipH);
				break;
		}
		g.setColor(savedColor);
	}

	public final void paintBorder(Canvas2 g, Item item) {
		int savedColor = g.getColor();

		int x = item.getX();
		int y = item.getY();
		int w = item.getWidth();
		int h = item.getHeight();

		if (!compact)
			g.setColor(this.color);

		switch (this.kind) {
			// Each ring sits one pixel further in and is two pixels smaller: 50x20 with 2 steps
			// draws (x, y, 49, 19), then (x+1, y+1, 47, 17).
			case 1:
				w--;
				h--;
				for (int i = 0; i < this.steps; i++) {
					g.drawRect(x + i, y + i, w, h);
					w -= 2;
					h -= 2;
				}
				break;

			case 3:
				x++;
				y++;
				w -= 2;
				h -= 2;
			case 2:
				// Same one-pixel reduction as kind 1, applied after any kind 3 inset.
				w--;
				h--;
				if (showInner) {
					g.drawRoundRect(x,
							y,
							w,
							h,
							this.offsetX,
							this.offsetY);
				}
				break;

			// Outer rectangle in the first color, then the inner top-left and outer bottom-right
			// lines in color2; in compact mode kind 4 lightens by 40 and kind 5 darkens by 40
			// instead.
			case 5:
			case 4:
				g.drawRect(x, y, w - 2, h - 2);
				if (compact) {
					if (this.kind == 4) {
						g.lighten(40);
					} else {
						g.darken(40);
					}
				} else {
					g.setColor(this.color2);
				}
				g.drawLine(x + 1, y + h - 3, x + 1, y + 1);
				g.drawLine(x + 1, y + 1, x + w - 3, y + 1);
				g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
				g.drawLine(x + w - 1, y + h - 1, x + w - 1, y);
				break;

			// Four bands: outer top-left color, inner top-left color2, outer bottom-right color3,
			// inner bottom-right color4; compact derives them from the item's background color
			// with lighten and darken.
			case 6:
				if (compact) {
					g.setColor(item.getDecoration().getBackgroundColor());
					g.lighten(50);
				} else {
					g.setColor(this.color);
				}
				g.drawLine(x, y, x, y + h - 2);
				g.drawLine(x + 1, y, x + w - 2, y);
				if (compact) {
					g.darken(25);
				} else {
					g.setColor(this.color2);
				}
				g.drawLine(x + 1, y + 1, x + 1, y + h - 3);
				g.drawLine(x + 2, y + 1, x + w - 3, y + 1);
				if (compact) {
					g.darken(50);
				} else {
					g.setColor(this.color3);
				}
				g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
				g.drawLine(x + w - 1, y, x + w - 1, y + h - 2);
				if (compact) {
					g.darken(25);
				} else {
					g.setColor(this.color4);
				}
				g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
				g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 3);
				break;

			// Reversed bevel: outer top-left color4, inner top-left and outer bottom-right color3,
			// inner bottom-right color.
			case 7:
				if (compact) {
					g.setColor(item.getDecoration().getBackgroundColor());
					g.darken(50);
				} else {
					g.setColor(this.color4);
				}
				g.drawLine(x, y, x, y + h - 1);
				g.drawLine(x + 1, y, x + w - 1, y);
				if (compact) {
					g.lighten(25);
				} else {
					g.setColor(this.color3);
				}
				g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
				g.drawLine(x + 2, y + 1, x + w - 2, y + 1);
				if (compact) {
					g.lighten(50);
				} else {
					g.setColor(this.color3);
				}
				g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
				g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
				if (compact) {
					g.lighten(25);
				} else {
					g.setColor(this.color);
				}
				g.drawLine(x + 2, y + h - 2, x + w - 2, y + h - 2);
				g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 3);
				break;
		}
		g.setColor(savedColor);
	}

	/**
	 * Reduces w by b2's width and draws nothing if that leaves zero or less; otherwise it tiles
	 * bgB from just after b's width. For example, w=100, b2 width 10, b width 8 and x=0 tile from
	 * 8 until 98 under a clip 82 wide, which stays set for the caller to reset.
	 */
	private static void drawRepeatX(Canvas2 g, Bitmap b, Bitmap b2, Bitmap bgB, int x, int y, int w) {
		if ((w -= b2.getWidth()) > 0) {
			int i = x + b.getWidth();
			int end = i + w;
			g.clipRect(i, y, w - b.getWidth(), bgB.getHeight());
			int b2w = bgB.getWidth();
			while (i < end) {
				g.drawImage(bgB, i, y);
				i += b2w;
			}
		}
	}

	/**
	 * Vertical twin of drawRepeatX, reducing h by b2's height and tiling bgB downward from just
	 * below b's height.
	 */
	private static void drawRepeatY(Canvas2 g, Bitmap b, Bitmap b2, Bitmap bgB, int x, int y, int h) {
		if ((h -= b2.getHeight()) > 0) {
			int i = y + b.getHeight();
			int end = i + h;
			g.clipRect(x, i, bgB.getWidth(), h - b.getHeight());
			int b2h = bgB.getHeight();
			while (i < end) {
				g.drawImage(bgB, x, i);
				i += b2h;
			}
		}
	}

	/**
	 * Returns the same shared object on every call.
	 */
	public static BorderStyle getInstance() {
		return DEFAULT;
	}

	/**
	 * Ring count for kind 1; 2 for the default style.
	 */
	public final int getSize() {
		return this.steps;
	}
}
