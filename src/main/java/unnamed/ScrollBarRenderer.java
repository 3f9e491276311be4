/*
 * Subclasses draw and measure the controls, while the concrete part lays out and paints scroll
 * bars. Four ScrollBar items, a track and a thumb for each direction, are built together on first
 * use and given style names. Their decorations' margins and paddings set bar thickness and insets.
 * paintVertical() and paintHorizontal() place a track along the right edge (the left in
 * right-to-left layout) or the bottom, inside the item's border, and layoutPair() sizes and paints
 * track then thumb from fractional offset and visible values, restoring the clip around the thumb.
 */
package unnamed;

public abstract class ScrollBarRenderer {
	/**
	 * Null until initScrollBars() runs; checking any one of the four is enough since all are
	 * created together.
	 */
	private Item scrollElement;
	private Item horizontalScrollElement;
	private Item thumbElement;
	private Item horizontalThumbElement;
	private long fadeDelay = 50;
	private int thumbColor = 0x77000000;
	private int trackColor = 0xcccccc;
	private Border startBorder;
	private Border endBorder;
	private Border thumbBorder;
	private Border horizontalThumbBorder;
	private boolean autoHide = true;
	private int thumbLength = 150;
	private boolean hovered;
	/**
	 * getCache() returns this array itself, so callers can fill its three slots.
	 */
	private Bitmap[] cache = new Bitmap[3];
	private int state = 0;
	private boolean fixed = true;
	private boolean transparent = true;


	/**
	 * Hook that does nothing here; subclasses may override it.
	 */
	public void onAttach(Item item) {
	}

	public abstract void drawButton(Canvas2 canvas, ActionButton button);

	public abstract void drawList(Canvas2 canvas, ListView list);

	public abstract void drawLabel(Canvas2 canvas, ScrollBar label);

	public abstract void drawArea(Canvas2 canvas, Area p);

	public abstract void drawTextField(Canvas2 canvas, Area field);

	public abstract void drawCursor(Canvas2 canvas, Area field);

	public abstract Dimension measureButton(ActionButton button);

	public abstract Dimension measureLabel(ScrollBar label);

	public abstract Dimension measureList(ListView list);

	public abstract Dimension measureArea(Area p, boolean withScrollbar);

	public abstract Dimension measureTextField(Area field);

	public abstract Dimension measureComboBox(ListView combo);

	/**
	 * offset and visible are the scroll position and the visible length, as fractions of the item size.
	 */
	public final void paintVertical(Canvas2 g, Item p, float offset, float visible) {
		if (this.scrollElement == null) {
			this.initScrollBars();
		}
		int extraMargin = 0;
		// The border's size insets the bar so it is drawn inside the border.
		if(p.getDecoration().getBorder()!=null){
			extraMargin = p.getDecoration().getBorder().getSize();
		}
		int x = p.getX();
		if(!p.isRightToLeft()){
			// For example, x=0, width 200, extent 12 and border 4 place the bar at x 184. In
			// right-to-left layout the bar goes on the left, after the border.
			x+=p.getWidth()-this.getVerticalExtent()-extraMargin;
		}else{
			x+=extraMargin;
		}
		int y = p.getY();
		int h = p.getHeight();
		ScrollBarRenderer.layoutPair(g, p, offset, visible, true, x, y, getVerticalExtent(), h, this.scrollElement, this.thumbElement);
	}

	public final void paintHorizontal(Canvas2 g, Item p, float offset, float visible) {
		if (this.horizontalScrollElement == null) {
			this.initScrollBars();
		}
		int extraMargin = 0;
		if(p.getDecoration().getBorder()!=null){
			extraMargin = p.getDecoration().getBorder().getSize();
		}
		// For example, y=0, height 100, extent 10 and border 2 put the bar at y 88; it spans the
		// item's full width.
		ScrollBarRenderer.layoutPair(g, p, offset, visible, false, p.getX(), p.getY() + p.getHeight() - getHorizontalExtent() - extraMargin, p.getWidth(), this.getHorizontalExtent(), this.horizontalScrollElement, this.horizontalThumbElement);
	}

	/**
	 * Track is inset by its decoration's margins (side 0 top, 1 left, 2 bottom, 3 right), and the
	 * thumb by its own margins inside that area. Thumb length and offset come from the item's
	 * height or width, not from the inset track length.
	 */
	private static void layoutPair(Canvas2 g, Item p, float offset, float visible, boolean vertical, int x, int y, int w, int h, Item trackItem, Item positionItem) {
		Decoration b = trackItem.getBaseDecoration(), b2 = positionItem.getBaseDecoration();
		int l = b.getMargin(p.isRightToLeft(), 1);
		int t = b.getMargin(false, 0);
		x += l;
		w -= l + b.getMargin(p.isRightToLeft(), 3);
		y += t;
		h -= t + b.getMargin(false, 2);

		trackItem.setX(x);
		trackItem.setY(y);
		trackItem.setWidth(w);
		trackItem.setHeight(h);

		// Saved so the clip can be restored before the thumb paints and after it, whatever the
		// track's paint leaves behind.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		trackItem.paint(g);

		l = b2.getMargin(p.isRightToLeft(), 1);
		t = b2.getMargin(false, 0);
		x += l;
		w -= l + b2.getMargin(p.isRightToLeft(), 3);
		y += t;
		h -= t + b2.getMargin(false, 2);
		int scrollPos;
		if (vertical) {
			// The +2 keeps the thumb at least 2 px long. For example, height 300 with visible=0.25
			// gives 77, and offset=0.5 gives an offset of 150 measured from the inset top.
			t = (int) (p.getHeight() * visible) + 2;
			scrollPos = (int) (p.getHeight() * offset);
		} else {
			t = (int) (p.getWidth() * visible) + 2;
			scrollPos = (int) (p.getWidth() * offset);
		}
		// Vertical thumbs span the inset width and move down; horizontal thumbs span the inset
		// height and move right.
		if (vertical) {
			positionItem.setX(x);
			positionItem.setY(y + scrollPos);
			positionItem.setWidth(w);
			positionItem.setHeight(t);
		} else {
			positionItem.setX(x + scrollPos);
			positionItem.setY(y);
			positionItem.setWidth(t);
			positionItem.setHeight(h);
		}

		g.setClip(clipX, clipY, clipW, clipH);
		positionItem.paint(g);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Sets the canvas color to the decoration's highlight color for a highlighted item, else to
	 * the track color; it draws nothing itself.
	 */
	public final void paintBackground(Canvas2 canvas2, Item p) {
		Decoration b = p.getDecoration();
		canvas2.setColor(b.getColor());
		if(p.isHighlighted()){
			canvas2.setColor(b.getHighlightColor());
		}else{
			canvas2.setColor(this.trackColor);
		}
	}

	/**
	 * Sum of the vertical track's left and right margins and paddings: margins 1 and 1 with
	 * paddings 4 and 4 give a bar 10 wide.
	 */
	public final int getVerticalExtent() {
		if (this.scrollElement == null) {
			this.initScrollBars();
		}
		Decoration border = this.scrollElement.getDecoration();
		return border.getMargin(false, 1) + border.getMargin(false, 3) + border.getPadding(false, 1) + border.getPadding(false, 3);
	}

	/**
	 * Same sum using top and bottom, giving the horizontal bar's height.
	 */
	public final int getHorizontalExtent() {
		if (this.horizontalScrollElement == null) {
			this.initScrollBars();
		}
		Decoration b = this.horizontalScrollElement.getDecoration();
		return b.getMargin(false, 0) + b.getMargin(false, 2)
				+ b.getPadding(false, 0) + b.getPadding(false, 2);
	}

	public final Border getStartBorder() {
		return this.startBorder;
	}

	public final void setStartBorder(Border startBorder) {
		this.startBorder = startBorder;
	}

	public final Border getEndBorder() {
		return this.endBorder;
	}

	public final void setEndBorder(Border endBorder) {
		this.endBorder = endBorder;
	}

	public final Border getThumbBorder() {
		return this.thumbBorder;
	}

	public final void setThumbBorder(Border thumbBorder) {
		this.thumbBorder = thumbBorder;
	}

	public final Border getHorizontalThumbBorder() {
		return this.horizontalThumbBorder;
	}

	public final void setHorizontalThumbBorder(Border horizontalThumbBorder) {
		this.horizontalThumbBorder = horizontalThumbBorder;
	}

	public final int getThumbColor() {
		return this.thumbColor;
	}

	public final void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	public final void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public final int getThumbLength() {
		return this.thumbLength;
	}

	public final boolean isAutoHide() {
		return this.autoHide;
	}

	public final boolean isHovered() {
		return this.hovered;
	}

	public final Bitmap[] getCache() {
		return this.cache;
	}

	public final long getFadeDelay() {
		return this.fadeDelay;
	}

	/**
	 * Style names select each item's decoration, which the extent and layout code then reads.
	 */
	private void initScrollBars() {
		this.scrollElement = new ScrollBar();
		this.scrollElement.setStyleName("Scroll");
		this.horizontalScrollElement = new ScrollBar();
		this.horizontalScrollElement.setStyleName("HorizontalScroll");
		this.thumbElement = new ScrollBar();
		this.thumbElement.setStyleName("ScrollThumb");
		this.horizontalThumbElement = new ScrollBar();
		this.horizontalThumbElement.setStyleName("HorizontalScrollThumb");
	}

	public final boolean isFixed() {
		return this.fixed;
	}

	public final boolean isTransparent() {
		return this.transparent;
	}
}
