package unnamed;

/**
 * Container whose preferred height is negative: two font lines plus four pixels.
 */
public final class TabBarPosition extends Container {
	
	protected final Dimension getPreferredSize() {
		
		int w = 0;
		// With a 12 px font this gives -28.
		int h = 0 - 2 * AppFonts.plainFont.getHeight() - 4;
		return new Dimension(w, h);
	}
}
