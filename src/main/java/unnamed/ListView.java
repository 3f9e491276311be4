package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * A list of rows drawn by a ListRenderer (or as labels). Up and down move the selection and tell
 * the item listener (new index, old index); fire sends a CommandEvent whose source is the list.
 */
public class ListView extends Item {
	Vector model;
	int selected;
	int top;
	int gap = 2;
	private boolean wrap;
	private ListRenderer renderer;
	private CommandListener2 listener;
	private ItemStateListener itemListener;
	ScrollBar cell = new ScrollBar();

	public ListView(Vector model) {
		this.model = model;
		cell.setStyleName("ListRenderer");
		setFocusable(true);
	}

	public void setSelectedIndex(int index) {
		setSelectedIndex(index, true);
	}

	/**
	 * Tells the item listener even when the index stays the same; with scroll, a focused list
	 * brings the selected row into view.
	 */
	public void setSelectedIndex(int index, boolean scroll) {
		int old = selected;
		selected = index;
		if (scroll && isFocused()) {
			showFocused();
		}
		if (itemListener != null) {
			itemListener.onChoiceChanged(index, old);
		}
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setWrapAround(boolean wrap) {
		this.wrap = wrap;
	}

	public void setRenderer(ListRenderer renderer) {
		this.renderer = renderer;
	}

	public void setCommandListener(CommandListener2 listener) {
		this.listener = listener;
	}

	public void setItemListener(ItemStateListener listener) {
		this.itemListener = listener;
	}

	public String getDefaultStyleName() {
		return "List";
	}

	/**
	 * The component for row i: the renderer's, or a label focused when it is the selected row of
	 * a focused list.
	 */
	Item row(int i, boolean selectedRow) {
		if (renderer != null) {
			return renderer.renderItem(model.elementAt(i), i, selectedRow);
		}
		cell.setText(String.valueOf(model.elementAt(i)));
		cell.setFocus(selectedRow && isFocused());
		return cell;
	}

	int rowHeight() {
		Item c = row(0, false);
		return Layout.outerHeight(c, getWidth()) + gap;
	}

	/**
	 * The selected row shows.
	 */
	void showFocused() {
		scrollIntoView(padding(0) + (selected - top) * rowHeight(), rowHeight());
	}

	boolean keyPressed(int keyCode, int action) {
		int n = model.size();
		if (action == Canvas.FIRE) {
			if (listener != null) {
				listener.onCommand(new CommandEvent(this));
			}
			return true;
		}
		int i = selected + (action == Canvas.DOWN ? 1 : action == Canvas.UP ? -1 : 0);
		if (i == selected || n == 0) {
			return super.keyPressed(keyCode, action);
		}
		if (i < 0 || i >= n) {
			if (!wrap) {
				return false;
			}
			i = (i + n) % n;
		}
		setSelectedIndex(i);
		return true;
	}

	void pointerPressed(int x, int y) {
		int i = top + y / rowHeight();
		if (i == selected) {
			keyPressed(0, Canvas.FIRE);
		} else if (i < model.size()) {
			setSelectedIndex(i);
		}
	}

	protected Dimension getPreferredSize() {
		return UiFactory.getInstance().getScrollBarRenderer().measureList(this);
	}

	public void paint(Canvas2 g) {
		UiFactory.getInstance().getScrollBarRenderer().drawList(g, this);
	}
}
