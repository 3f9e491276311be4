package unnamed;

/**
 * Children keep the x and y the app gives them and get their preferred size.
 */
public class FixedLayout extends Layout {
	private int width, height;

	public FixedLayout(int width, int height) {
		this.width = width;
		this.height = height;
	}

	void layoutContainer(Container c) {
		for (int i = 0; i < c.items.size(); i++) {
			Item item = (Item) c.items.elementAt(i);
			Dimension d = item.getPreferredSize();
			item.setWidth(d.getWidth());
			item.setHeight(d.getHeight());
		}
	}

	Dimension getPreferredSize(Container c) {
		return new Dimension(width, height);
	}
}
