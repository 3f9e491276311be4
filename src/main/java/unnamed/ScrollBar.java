/*
 * A label item that holds an optional text and icon; its setters mark it dirty so it is redrawn,
 * and the shared renderer reads both back through the package-private getters to measure and paint
 * it.
 */
package unnamed;

/**
 * The toolkit's label: a text and/or an icon.
 */
public class ScrollBar extends Item {
	private String text;
	private Bitmap icon;

	public ScrollBar() {
	}

	public ScrollBar(String text) {
		this.text = text;
	}

	public ScrollBar(Bitmap icon) {
		this.icon = icon;
	}

	public void setText(String text) {
		this.text = text;
		dirty = true;
	}

	String getText() {
		return text;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
		dirty = true;
	}

	Bitmap getIcon() {
		return icon;
	}

	/**
	 * 4 centres, 3 aligns right, anything else left.
	 */
	public void setAlignment(int align) {
		// The alignment goes to both the base and the selected decoration, so the label keeps its
		// placement when it takes the focus.
		getBaseDecoration().setAlignment(align);
		getSelectedStyle().setAlignment(align);
	}

	public String getDefaultStyleName() {
		return "Label";
	}

	protected Dimension getPreferredSize() {
		return UiFactory.getInstance().getScrollBarRenderer().measureLabel(this);
	}

	public void paint(Canvas2 g) {
		UiFactory.getInstance().getScrollBarRenderer().drawLabel(g, this);
	}
}
