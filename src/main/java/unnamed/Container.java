package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds components placed by a layout; the default layout is a vertical box.
 */
public class Container extends Item {
	Vector items = new Vector();
	Hashtable constraints = new Hashtable();
	private Layout layout;
	boolean scrollable;
	int scrollY, contentHeight;

	public Container() {
		this(new FlowLayout(2));
	}

	public Container(Layout layout) {
		this.layout = layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
		dirty = true;
	}

	public void add(Item item) {
		items.addElement(item);
		item.parent = this;
		dirty = true;
	}

	public void add(String constraint, Item item) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (constraint.equals(constraints.get(items.elementAt(i)))) {
				removeComponent((Item) items.elementAt(i)); // one component per place, as in a border layout
			}
		}
		constraints.put(item, constraint);
		add(item);
	}

	public void removeAll() {
		for (int i = 0; i < items.size(); i++) {
			((Item) items.elementAt(i)).parent = null;
		}
		items.removeAllElements();
		constraints.clear();
		dirty = true;
	}

	public void removeComponent(Item item) {
		if (items.removeElement(item)) {
			item.parent = null;
		}
		constraints.remove(item);
		dirty = true;
	}

	public boolean contains(Item item) {
		return items.contains(item);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	protected Dimension getPreferredSize() {
		return layout.getPreferredSize(this);
	}

	void layout() {
		layout.layoutContainer(this);
		contentHeight = 0;
		for (int i = 0; i < items.size(); i++) {
			Item c = (Item) items.elementAt(i);
			if (scrollable) { // as far down as the layout placed the children: a border layout fits them in
				contentHeight = Math.max(contentHeight, c.getY() + c.getHeight() + c.margin(2) + padding(2));
			}
			if (c instanceof Container) {
				((Container) c).layout();
			}
		}
	}

	/**
	 * Children paint in this container's coordinates, moved up by the scroll offset.
	 */
	public void paint(Canvas2 g) {
		scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
		g.translate(getX(), getY() - scrollY);
		for (int i = 0; i < items.size(); i++) {
			((Item) items.elementAt(i)).paintAll(g);
		}
		g.translate(-getX(), scrollY - getY());
	}

	/**
	 * The innermost child at (x, y), given in this container's coordinates.
	 */
	Item itemAt(int x, int y) {
		y += scrollY;
		for (int i = items.size() - 1; i >= 0; i--) {
			Item c = (Item) items.elementAt(i);
			if (x >= c.getX() && y >= c.getY() && x < c.getX() + c.getWidth() && y < c.getY() + c.getHeight()) {
				Item in = c instanceof Container && !c.isFocusable() ? ((Container) c).itemAt(x - c.getX(), y - c.getY()) : null;
				return in != null ? in : c;
			}
		}
		return null;
	}

	/**
	 * Focusable components in screen order; a focusable container counts as one.
	 */
	void focusables(Vector v) {
		Vector sorted = new Vector(); // top to bottom, as a border layout places them
		for (int i = 0; i < items.size(); i++) {
			int j = sorted.size();
			while (j > 0 && ((Item) sorted.elementAt(j - 1)).getY() > ((Item) items.elementAt(i)).getY()) {
				j--;
			}
			sorted.insertElementAt(items.elementAt(i), j);
		}
		for (int i = 0; i < sorted.size(); i++) {
			Item c = (Item) sorted.elementAt(i);
			if (c.isFocusable()) {
				v.addElement(c);
			} else if (c instanceof Container) {
				((Container) c).focusables(v);
			}
		}
	}
}
