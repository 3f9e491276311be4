package unnamed;

/**
 * The transitions ThemeBuilder hands to the look-and-feel: none, or a slide in one direction.
 * The forms switch without animation, so nothing more is kept.
 */
public final class BorderPainter extends Border {
	public static BorderPainter createDefault() {
		return new BorderPainter();
	}

	public static BorderPainter create(int direction, boolean forward, int speed) {
		return new BorderPainter();
	}
}
