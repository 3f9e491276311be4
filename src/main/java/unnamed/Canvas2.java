package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Toolkit graphics: wraps an lcdui Graphics. Strings and images are drawn by their top-left
 * corner; a null image draws nothing. Alpha is not supported, so the alpha calls do nothing.
 */
public final class Canvas2 {
	final Graphics g;

	Canvas2(Graphics g) {
		this.g = g;
	}

	public int getColor() {
		return g.getColor();
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void setFont(Font2 font) {
		g.setFont(font.font);
	}

	public void drawString(String s, int x, int y) {
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawImage(Bitmap b, int x, int y) {
		if (b != null) {
			g.drawImage(b.image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
		g.drawRoundRect(x, y, w, h, aw, ah);
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		g.fillRoundRect(x, y, w, h, aw, ah);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public boolean isAlphaSupported() {
		return false;
	}

	public int getAlpha() {
		return 255;
	}

	public void setAlpha(int a) {
	}

	/**
	 * Moves each colour channel up by the given amount, capped at 255.
	 */
	public void lighten(int v) {
		g.setColor(Math.min(255, g.getRedComponent() + v), Math.min(255, g.getGreenComponent() + v), Math.min(255, g.getBlueComponent() + v));
	}

	public void darken(int v) {
		g.setColor(Math.max(0, g.getRedComponent() - v), Math.max(0, g.getGreenComponent() - v), Math.max(0, g.getBlueComponent() - v));
	}

	void translate(int x, int y) {
		g.translate(x, y);
	}
}
