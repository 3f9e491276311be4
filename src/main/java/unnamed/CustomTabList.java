/*
 * Tab bar that shows the selected channel category in a centre tab, with the previous and next
 * categories beside it, wrapping around at both ends. Labels come from the category of each
 * ChannelInfo in the vector. onKey moves the selection on left and right game actions, and paint
 * draws the tab bitmaps and three labels in a layout chosen from AppController.getScreenSize().
 * The static ignoreNextKey flag is shared by all instances.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Custom tab control with circular navigation
 */
public final class CustomTabList extends Container {

	private String[] labels;
	/**
	 * These start with the container's size at construction; the constructor then overwrites them
	 * with the screen width and tab height.
	 */
	private int width = getWidth();
	private int height = getHeight();

	private int scrollOffset = 0;

	private Bitmap topBarImage;
	private Bitmap leftTabImage;
	private Bitmap rightTabImage;
	private Bitmap centerTabImage;
	private Bitmap centerTabGlowImage;

	private int tabCount;

	private Font2 selectedFont = Font2.getFont(0, 1, 8);
	private Font2 normalFont = Font2.getFont(0, 0, 8);
	private int highlightColor = 0x00FFFF00;

	private boolean dirty = false;

	private int selectedIndex;

	public static boolean ignoreNextKey = false;

	/**
	 * Creates a tab container from the channel titles and loads the tab bitmaps.
	 */
	public CustomTabList(Vector vector) {

		String[] stringArr = null;

		// The vector must hold at least one element: otherwise labels stays null and reading its
		// length throws NullPointerException.
		if (vector != null && vector.size() > 0) {

			stringArr = new String[vector.size()];
			for (int i = 0; i < stringArr.length; i++) {

				// Every element must be a ChannelInfo, or a ClassCastException is thrown.
				stringArr[i] = ((ChannelInfo) vector.elementAt(i)).category;
			}
		}

		this.labels = stringArr;
		this.tabCount = this.labels.length;

		int w = DeviceInfo.getInstance().getWidth();
		// This font-based height is used only if the glow image fails to load.
		int h = Font2.getDefaultFont().getHeight() + 4;
		try {

			centerTabGlowImage = Bitmap.load("/Center_Tab_selected_b_withGlow.png");
			h = centerTabGlowImage.getHeight() + 4;
		} catch (IOException ioexception) {
		}
		height = h;
		width = w;

		setFocusable(true);
		try {

			// If either load throws, topBarImage stays null and the stack trace is printed.
			Bitmap.load("/option_background_Top.png");
			topBarImage = Bitmap.load("/toptab_bg.png");

		} catch (IOException ioexception) {

			/* could not find the image, print a message. */
			ioexception.printStackTrace();
		}
		try {

			// Failures here are silent, but paint and getLeftTabWidth dereference these images, so
			// they must load.
			leftTabImage = Bitmap.load("/left_tab_b.png");
			rightTabImage = Bitmap.load("/Right_tab_b.png");

			centerTabImage = Bitmap.load("/center_tab_selected_without_glow.png");
			centerTabGlowImage = Bitmap.load("/Center_Tab_selected_b_withGlow.png");

		} catch (Exception e) {
		}

		// == works because getScreenSize returns string literals, which Java interns. 128x160 gets
		// one-pixel padding and margins; every other size gets none.
		if (AppController.getScreenSize() == "128x160") {

			getDecoration().setPadding(1, 1, 1, 1);
			getDecoration().setMargin(1, 1, 1, 1);
			getSelectedStyle().setMargin(1, 1, 1, 1);
			getSelectedStyle().setPadding(1, 1, 1, 1);
		} else {
			getDecoration().setPadding(0, 0, 0, 0);
			getDecoration().setMargin(0, 0, 0, 0);
			getSelectedStyle().setMargin(0, 0, 0, 0);
			getSelectedStyle().setPadding(0, 0, 0, 0);
		}
	}

	public final void paint(Canvas2 g) {

		g.setColor(0x00000000);
		// The clip extends two pixels past the stored width and height.
		g.setClip(0, 0, width + 2, height + 2);

		int leftX = 2;

		g.drawImage(leftTabImage, leftX, 0);
		// The right tab sits two pixels in from the right edge, mirroring leftX.
		g.drawImage(rightTabImage, width - rightTabImage.getWidth() - 2, 0);
		if (isFocused()) {

			g.drawImage(centerTabGlowImage, width / 2 - centerTabGlowImage.getWidth() / 2, 0);
		} else {

			g.drawImage(centerTabImage, width / 2 - centerTabImage.getWidth() / 2, 0);
		}

		g.setColor(0xFFFFFF);
		g.setFont(selectedFont);
		String centerLabel = labels[selectedIndex];
		// The selected label is centred on the bar at y 2.
		g.drawString(centerLabel, width / 2 - selectedFont.stringWidth(centerLabel) / 2, 2);

		g.setColor(0xFFFFFF);
		g.setFont(normalFont);
		// On these small screens the neighbour labels sit against the centre tab; on other sizes
		// they are centred over the side tab images.
		if (AppController.getScreenSize() == "128x160" || AppController.getScreenSize() == "176x220"
				|| AppController.getScreenSize() == "176x208") {

			// left tab
			int leftIdx = selectedIndex == 0 ? tabCount - 1 : selectedIndex - 1;
			// The index wraps: with 5 tabs and selectedIndex 0, the left label is index 4.
			String leftLabel = labels[leftIdx];

			// Right-aligned to the glow image's left edge: width 176, glow 60 and text 20 give 88
			// - 30 - 20 = 38.
			int leftLabelX = width / 2 - centerTabGlowImage.getWidth() / 2 - normalFont.stringWidth(leftLabel);
			g.drawString(leftLabel, leftLabelX, 0);

			// right tab
			int rightIdx = selectedIndex == tabCount - 1 ? 0 : selectedIndex + 1;
			String rightLabel = labels[rightIdx];

			// The right label starts at the glow image's right edge.
			int rightLabelX = width / 2 + centerTabGlowImage.getWidth() / 2;
			g.drawString(rightLabel, rightLabelX, 0);
		} else {
			// labels centred on the left and right tab images
			int leftTabIdx = selectedIndex == 0 ? tabCount - 1 : selectedIndex - 1;
			String leftLabel = labels[leftTabIdx];

			// Centred on the left tab: a 40-pixel tab and 20-pixel text give x = 2 + 20 - 10 = 12.
			int leftLabelX = 2 + (leftTabImage.getWidth() / 2 - normalFont.stringWidth(leftLabel) / 2);
			g.drawString(leftLabel, leftLabelX, 1);
			int rightTabIdx = selectedIndex == tabCount - 1 ? 0 : selectedIndex + 1;

			String rightLabel = labels[rightTabIdx];

			int rightLabelX = width - 2 - rightTabImage.getWidth() / 2 - normalFont.stringWidth(rightLabel) / 2;
			g.drawString(rightLabel, rightLabelX, 1);
		}
	}

	protected final Dimension getPreferredSize() {

		// Recomputed on every call, reloading the glow image. With a 30-pixel glow image, 176x220
		// gives 26, 128x160 gives 28, and other sizes give 34.
		int width = DeviceInfo.getInstance().getWidth();
		int height = Font2.getDefaultFont().getHeight() + 4;
		try {

			centerTabGlowImage = Bitmap.load("/Center_Tab_selected_b_withGlow.png");
			if (AppController.getScreenSize() == "320x240" || AppController.getScreenSize() == "176x220"
					|| AppController.getScreenSize() == "176x208")
				height = centerTabGlowImage.getHeight() - 4;
			else if (AppController.getScreenSize() == "128x160") {
				height = centerTabGlowImage.getHeight() - 2;
			} else {
				height = centerTabGlowImage.getHeight() + 4;
			}

		} catch (IOException ioexception) {

		}

		// The unfocused bar is one pixel taller.
		if (isFocused()) {
			return new Dimension(width, height);
		} else {

			return new Dimension(width, height + 1);
		}

	}

	/**
	 * Handles left/right game actions; every second call is ignored.
	 */
	public final void onKey(int keycode) {

		// Since the flag is static, alternate calls across all tab lists are skipped: the first
		// LEFT moves the selection, the next key is ignored.
		if (ignoreNextKey) {
			ignoreNextKey = false;
		} else {
			ignoreNextKey = true;
			if (DeviceInfo.getInstance().getGameAction(keycode) == Canvas.LEFT) {

				selectPrevious();
			} else if (DeviceInfo.getInstance().getGameAction(keycode) == Canvas.RIGHT) {

				selectNext();
			}
		}

	}

	/**
	 * Selects previous tab with wrap-around.
	 */
	public final void selectPrevious() {
		// Moving left from 0 goes to tabCount - 1.
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = tabCount - 1;
		}
	}

	/**
	 * Selects next tab with wrap-around.
	 */
	public final void selectNext() {
		selectedIndex++;
		if (selectedIndex >= tabCount) {
			selectedIndex = 0;
		}
	}

	public final boolean isWrapping() {
		return false;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * There is no range check; paint indexes labels with this value, so it must be between 0 and
	 * tabCount - 1.
	 */
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final String getDefaultStyleName() {
		return "CustomTabList";
	}

	public final int getLeftTabWidth() {
		// Requires leftTabImage to have loaded.
		return leftTabImage.getWidth();
	}
}
