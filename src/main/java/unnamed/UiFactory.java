package unnamed;

import java.util.Hashtable;

/**
 * The style registry, by component name, and the look-and-feel. Components get copies, so that
 * changing one component's style leaves the others alone.
 */
public final class UiFactory {
	private static UiFactory instance;
	private Hashtable styles = new Hashtable();
	private Hashtable selectedStyles = new Hashtable();
	private ScrollBarRenderer renderer;

	public static UiFactory getInstance() {
		if (instance == null) {
			instance = new UiFactory();
		}
		return instance;
	}

	public ScrollBarRenderer getScrollBarRenderer() {
		if (renderer == null) {
			renderer = new DefaultRenderer();
		}
		return renderer;
	}

	public void setStyle(String name, Decoration d) {
		styles.put(name, d);
	}

	public void setSelectedStyle(String name, Decoration d) {
		selectedStyles.put(name, d);
	}

	/**
	 * A name without a style gets white text on a transparent background.
	 */
	Decoration getStyle(String name, boolean selected) {
		Decoration d = (Decoration) (selected ? selectedStyles : styles).get(name);
		if (d == null) {
			d = selected ? getStyle(name, false) : new Decoration(0xffffff, 0, Font2.getDefaultFont(), (byte) 0);
		}
		return new Decoration(d);
	}
}
