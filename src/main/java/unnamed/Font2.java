/*
 * Thin wrapper over an lcdui Font; each factory call builds a new wrapper, and every measurement
 * passes straight to the wrapped font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Toolkit font: wraps an lcdui Font. The arguments are the MIDP face, style and size constants.
 */
public final class Font2 {
	final Font font;

	private Font2(Font font) {
		this.font = font;
	}

	public static Font2 create(int face, int style, int size) {
		return new Font2(Font.getFont(face, style, size));
	}

	/**
	 * Same as create; both return a new wrapper even when the platform hands back the same Font.
	 */
	public static Font2 getFont(int face, int style, int size) {
		return create(face, style, size);
	}

	public static Font2 getDefaultFont() {
		return new Font2(Font.getDefaultFont());
	}

	public static Font2 getDefault() {
		return getDefaultFont();
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return font.charsWidth(ch, offset, length);
	}
}
