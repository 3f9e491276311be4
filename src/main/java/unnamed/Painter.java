package unnamed;

/**
 * Paints a background into a rectangle.
 */
public interface Painter {
	void paint(Canvas2 g, Rect rect);
}
