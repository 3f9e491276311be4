/*
 * Builds the app's visual theme in one pass. It turns theming on for the device and loads three
 * bitmaps into an array that runs parallel to the path list. It then builds decorations, border
 * painters and scroll bar settings, and registers them with the shared UiFactory under component
 * names such as "Form", "Command" and "Dialog". Several decoration objects are registered under
 * more than one name, so changing one of them restyles every name it serves.
 */
package unnamed;

public final class ThemeBuilder
{
	//~ Instance fields ------------------------------------------------------------------------------------------------------

	private String[] images = {"/mb", "/mbs", "/titlebar"};
	/**
	 * imgs is sized from images, so slot i holds the bitmap for images[i]. The code below reads
	 * imgs[0], imgs[1] and imgs[2] by position for soft buttons, selected commands and titles, so
	 * reordering the paths changes which image each of them gets.
	 */
	private Bitmap[] imgs = new Bitmap[images.length];

	//~ Methods --------------------------------------------------------------------------------------------------------------

	/**
	 * Applies the theme and creates the styles used
	 * across the entire application
	 */
	public void applyTheme()
	{
		DeviceInfo.getInstance().setThemeEnabled(true);

        for (int i = 0; i < imgs.length; ++i) {
            // Each load failure is swallowed on its own, so the other images still load. The
            // failed slot stays null, and that null is what the matching decoration below
            // receives.
            try {
                imgs[i] = Bitmap.load(images[i]);
            } catch (Exception ex) {}
        }
		


		// Obtain themes manager
		UiFactory UiTheme = UiFactory.getInstance();

		// Custom scroll bar UI
		ScrollBarRenderer MySBRenderer = UiTheme.getScrollBarRenderer();

		// Initialize border painters
		BorderPainter SB_BorderPainter       = BorderPainter.createDefault();
		BorderPainter SB_SelectedBorderPainter = BorderPainter.create(1, true,
																		  150);
		BorderPainter SB_UnselectedBorderPainter = BorderPainter.create(1, false, 150);

		// The scroll bar renderer comes from the shared UiFactory, so these settings apply to
		// every scroll bar the factory draws.
		MySBRenderer.setHovered(true);

		MySBRenderer.setStartBorder(SB_SelectedBorderPainter);
		MySBRenderer.setEndBorder(SB_UnselectedBorderPainter);

		MySBRenderer.setThumbBorder(SB_BorderPainter);
		MySBRenderer.setHorizontalThumbBorder(SB_BorderPainter);

		// Touch screens get a scroll bar that hides itself; other devices keep it shown.
		if (DeviceInfo.getInstance().isTouchScreen())
		{
			MySBRenderer.setAutoHide(true);

		}
		else
		{
			MySBRenderer.setAutoHide(false);
		}

		// Initialize common fonts
		Font2 PlainFont = Font2.create(0, 0, 8);
		Font2 BoldFont  = Font2.create(0, 1,
																	  8);

		// Define form color and font
		Decoration formDecorator = new Decoration(16777215, 0, PlainFont, (byte)100);

		formDecorator.setPadding(0,0,0,0);
		formDecorator.setMargin(0,0,0,0);
		
		// The same decoration is used for the selected and unselected form styles, so forms look
		// the same whether or not they are selected.
		UiTheme.setSelectedStyle("Form", formDecorator);
		UiTheme.setStyle("Form", formDecorator);
		
		// Title

		Decoration titTheme = new Decoration(16777215, 0, BoldFont, (byte)150, imgs[2],
																	 (byte) 4);
		titTheme.setPadding(2,2,2,2);
		titTheme.setMargin(0,0,0,0);

		UiTheme.setStyle("Title", titTheme);

		// SoftButton

		Decoration softButtonDec = new Decoration(16777215, 0, BoldFont, (byte)150, imgs[0],
																	  (byte) 4);

		softButtonDec.setPadding(2,2,2,2);
		softButtonDec.setMargin(0,0,0,0);
		
		UiTheme.setStyle("SoftButton", softButtonDec);
		
		// ContextMenu

		Decoration contextMenu = new Decoration(16777215, 0, PlainFont, (byte)255);

		contextMenu.setPadding(2,2,2,2);
		contextMenu.setMargin(2,2,2,2);
		contextMenu.applyBorder(BorderStyle.createRounded(4, 4, 3256319), true);
		
		UiTheme.setStyle("Menu", contextMenu);
		
		// Command

		Decoration cmdUnselected = new Decoration(16777215, 0, PlainFont, (byte)255);
		// cmdSelected is also the selected style for Button, ListRenderer, ComboBox and
		// ComboBoxItem, so editing it changes all of them. It is the only decoration here with a
		// nonzero second colour and the imgs[1] image.
		Decoration cmdSelected   = new Decoration(16777215, 10079436, PlainFont, (byte)255, imgs[1],
																		  (byte) 2);

		cmdUnselected.setPadding(2,2,6,6);
		cmdUnselected.setMargin(2,2,2,2);
		
		cmdSelected.setPadding(2,2,6,6);
		cmdSelected.setMargin(2,2,2,2);

		// creating borders
		BorderStyle cmdBorder = BorderStyle.createRounded(8, 8, 16777215);
		// Only the selected command gets the rounded border; the unselected one has none.
		cmdSelected.applyBorder(cmdBorder, true);

		UiTheme.setSelectedStyle("Command", cmdSelected);
		UiTheme.setStyle("Command", cmdUnselected);

		// Buttons

		Decoration btnUnselected = new Decoration(16777215, 0, PlainFont, (byte)255);

		btnUnselected.setPadding(4,4,6,6);
		btnUnselected.setMargin(2,2,2,2);

		BorderStyle btnBorderUn = BorderStyle.createRounded(8, 8, 6724044);
		btnUnselected.applyBorder(btnBorderUn, true);
		
		UiTheme.setStyle("Button", btnUnselected);
		UiTheme.setSelectedStyle("Button", cmdSelected);
		
		// Lists

		// List & ListRenderer
		Decoration lstList = new Decoration(16777215, 0, PlainFont, (byte)255);
		lstList.setPadding(2,2,2,2);
		lstList.setMargin(2,2,2,2);

		UiTheme.setStyle("List", lstList);
		UiTheme.setSelectedStyle("List", lstList);
		
		// List rows reuse the command decorations, so a selected row looks like a selected
		// command.
		UiTheme.setStyle("ListRenderer", cmdUnselected);
		UiTheme.setSelectedStyle("ListRenderer", cmdSelected);

		// Labels
		Decoration labelsDec = new Decoration(16777215, 0, PlainFont, (byte)0);
		labelsDec.setPadding(2,2,2,2);
		labelsDec.setMargin(2,2,2,2);

		// labelsDec serves Label and TextArea in both states, and ComboBoxItem when not selected.
		UiTheme.setStyle("Label", labelsDec);
		UiTheme.setSelectedStyle("Label", labelsDec);
		UiTheme.setStyle("TextArea", labelsDec);
		UiTheme.setSelectedStyle("TextArea", labelsDec);

		// ComboBox

		Decoration comboDec = new Decoration(16777215, 0, PlainFont, (byte)0);
		comboDec.setPadding(2,2,2,2);
		comboDec.setMargin(2,2,2,2);

		comboDec.setBorder(BorderStyle.createRounded(10, 10, 10079436));

		UiTheme.setStyle("ComboBox", comboDec);
		UiTheme.setSelectedStyle("ComboBox", cmdSelected);

		UiTheme.setStyle("ComboBoxItem", labelsDec);
		UiTheme.setSelectedStyle("ComboBoxItem", cmdSelected);

		UiTheme.setStyle("ComboBoxList", lstList);
		UiTheme.setSelectedStyle("ComboBoxList", lstList);

		// Dialog
		UiTheme.setStyle("Dialog", btnUnselected);
		UiTheme.setSelectedStyle("Dialog", btnUnselected);
		
		// The dialog title uses the same colours, bold font and title bitmap as the form title.
		// Unlike that title, it has zero padding and a one-pixel line border.
		Decoration dialogTitleDec = new Decoration(16777215, 0, BoldFont, (byte)150,
																	imgs[2], (byte) 4);

		dialogTitleDec.setPadding(0,0,0,0);
		dialogTitleDec.setMargin(0,0,0,0);

		dialogTitleDec.applyBorder(BorderStyle.createLine(1, 6724044), true);

		UiTheme.setStyle("DialogTitle", dialogTitleDec);
	}
}
