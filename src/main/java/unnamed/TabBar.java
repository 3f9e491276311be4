package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * contains all available models tabs and corresponding indicators
 */
public final class TabBar extends Item {

    /**
     * tabbar dimensions
     */
    private int width,
            /**
             * tabbar dimensions
             */
            height,
            /**
             * height available on the top of the label text
             */
            separatorHeight,
            /**
             * tabbar dimensions
             */
            iconHeight,
            /**
             * tabbar dimensions
             */
            selectedHeight,
            /**
             * tabbar dimensions
             */
            iconWidth,
            /**
             * tabbar dimensions
             */
            focusedWidth,
            /**
             * tabbar dimensions
             */
            selectedWidth;
    /**
     * tab bar "headings"
     */
    private String[] labels ={AppSettings.recentName, AppSettings.featuredName, AppSettings.popularName,};
    /**
     * The icon file at each index is drawn with the label at the same index, so both arrays must
     * stay the same length.
     */
    private String[] imageNames = {"recent.png", "featured.png", "popular.png",};
    /**
     * tab bar icons - three different css-styles: NORMAL, FOCUSED, SELECTED
     */
    private Bitmap[] normalImages = new Bitmap[imageNames.length];
    private Bitmap[] focusedImages = new Bitmap[imageNames.length];
    private Bitmap[] selectedImages = new Bitmap[imageNames.length];
    /**
     * starting position of tab icons
     */
    private int scrollOffset = 0;
    /**
     * the arrow Image
     */
    
    private Bitmap arrowUpImage;
    /**
     * the separator Image
     */
    private Bitmap separatorImage;
    /**
     * total number of tabs
     */
    private int count = imageNames.length;
    /**
     * tab label font
     */
    private Font2 labelFont = AppFonts.boldFont;
    /**
     * height of heading label font
     */
    private int labelFontHeight = labelFont.getHeight();
    /**
     * tabbar padding
     */
    private int padding = 2;
    /**
     * current selected index;
     */
    private static int currentIndex;
    /*
     * avoids duplicate key handling: only every second key event is processed
     */
    public static boolean ignoreNextKey;

    public TabBar() {
        /**
         * try to load tabbar artwork
         */




        /**
         * load the icons
         */
        for (int i = 0; i < normalImages.length; i++) {
            try {
                // If one load fails, the remaining images for that index stay null.
                normalImages[i] = Bitmap.load("/_n/" + imageNames[i]);
                focusedImages[i] = Bitmap.load("/_f/" + imageNames[i]);
                selectedImages[i] = Bitmap.load("/_sf/" + imageNames[i]);

            } catch (Exception ioe) 
            {}

            // Sizes come from the first tab's images, and all icons are assumed to share them.
            if (normalImages[0] != null) {
                Bitmap rawImage = normalImages[0];
                iconHeight = rawImage.getHeight();
                iconWidth = rawImage.getWidth();
            }
            if (focusedImages[0] != null) {
                Bitmap rawImage = focusedImages[0];
                focusedWidth = rawImage.getWidth();
            }

            if (selectedImages[0] != null) 
            {

                Bitmap rawImage = selectedImages[0];
                selectedHeight = rawImage.getHeight();
                selectedWidth = rawImage.getWidth();
            }
        }

        this.setLooping(true);
        /**
         * remove all margins and padding
         */
        getStyle().setMargin(0, 0, 0, 0);
        getStyle().setPadding(0, 0, 0, 0);

        getSelectedStyle().setMargin(0, 0, 0, 0);
        getSelectedStyle().setPadding(0, 0, 0, 0);

        count = labels.length;
        // currentIndex is static, so every TabBar shares one selection.
        currentIndex = 0; // always starts with this tab centered
    }

    /**
     * draws the items on tab bar, at most five icons at a time.
     *
     */
    public final void paint(Canvas2 g) 
    {

        // At most five icons are shown, split evenly around the centre. With 3 tabs, one icon is
        // drawn on each side.
        int visibleCount = 5; // number of icons visible at a time
        if (count < visibleCount) {
            visibleCount = count;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, width + padding, height + padding);
        if (separatorImage != null) {
            g.drawImage(separatorImage, 0, 0);
        }
        // The gap spreads the leftover width evenly. For width 240, a 60 px selected icon and 40
        // px icons with 3 visible, the icons need 140 px, leaving (240 - 140) / 3 = 33 px per gap.
        int visibleWidth = selectedWidth + (visibleCount - 1) * iconWidth;
        int iconGap = (width - visibleWidth) / visibleCount;
        int iconY = height / 2 - iconHeight / 2;
        // draw items to left
        int pos = currentIndex - visibleCount / 2;
        int startX = iconGap;
        for (int i = 0; i < visibleCount / 2; i++) 
        {
            if (pos < 0) 
            {
                // Wraps by one lap only, which is enough because at most two neighbours are drawn
                // on a side.
                pos = count - Math.abs(pos);
            }
            if (pos > count - 1) 
            {
                pos = pos - count;
            }
            g.drawImage(normalImages[pos], startX, iconY);
            startX = startX + iconGap + iconWidth;
            pos++;
        }
        /**
         * now draw the upcoming icons on to the right (i.e. wrap them
         * around
         */
        pos = currentIndex + 1;
        // The right-hand icons end at the right edge. In the example above, one icon starts at 240
        // - 73 = 167.
        startX = width - visibleCount / 2 * (iconGap + iconWidth);
        for (int i = 0; i < visibleCount / 2; i++) {
            if (pos > count - 1) {
                pos = pos - count;
            }
            if (pos < 0) {
                pos = count - Math.abs(pos);
            }
            g.drawImage(normalImages[pos], startX, iconY);
            startX = startX + iconGap + iconWidth;
            pos++;
        }
        if (isSelected()) {
            // The current tab is centred and drawn below the separator, as the selected or focused
            // icon depending on selection state.
            g.drawImage(selectedImages[currentIndex], width / 2 - selectedWidth / 2, separatorHeight);
        } else {
            g.drawImage(focusedImages[currentIndex], width / 2 - focusedWidth / 2, separatorHeight);
        }
        /**
         * draw the appropriate heading label on the screen
         */
        g.setColor(0xFFFFFF);
        g.setFont(labelFont);
        g.drawString(labels[currentIndex], padding + width / 2 - labelFont.stringWidth(labels[currentIndex]) / 2,
                height - padding - labelFontHeight);
    }

    protected final Dimension getPreferredSize() 
    {
        width = DeviceInfo.getInstance().getWidth();
         // The separator is used only on 240x320. On any other size or a failed load it adds no
         // height.
         if (AppController.getScreenSize() == "240x320") 
        {
            try 
            {
                this.separatorImage = Bitmap.load("/separator.png");
                separatorHeight = this.separatorImage.getHeight();
            } 
            catch (IOException ioe) 
            {
                separatorHeight = 0;
            }
        } 
        else 
        {
            this.separatorImage = null;
            separatorHeight = 0;
        }
        try {
            arrowUpImage = Bitmap.load("/arrow_up.png");
            int w = arrowUpImage.getWidth();
            int h = arrowUpImage.getHeight();
        } catch (IOException ioe) 
        {}
        // Height is the padding plus the separator, one label line and the selected icon. For
        // example, 2 + 0 + 14 + 40 = 56.
        height = padding + separatorHeight + labelFontHeight + selectedHeight;
        return new Dimension(width, height);
    }

    public final void handleKey(int code) {
        /**
         * guard against duplicate key-processing by only
         * processing every second gameaction
         */
        if (ignoreNextKey) {
            ignoreNextKey = false;
            return;
        } else {
            ignoreNextKey = true;
        }
        /**
         * left game action scrolls the tabs one to the left
         */
        if (DeviceInfo.getInstance().getGameAction(code) == Canvas.LEFT) {
            scrollLeft();
            return;
        }
        /**
         * right game action scrolls the tabs one to the right
         */
        if (DeviceInfo.getInstance().getGameAction(code) == Canvas.RIGHT) {
            scrollRight();
            return;
        }
    }

    /**
     * scrolls the tabs one step to the left
     */
    public final void scrollLeft() 
    {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = count - 1;
        }
    }

    /**
     * scrolls the tabs one step to the right
     */
    public final void scrollRight() 
    {
        currentIndex++;
        if (currentIndex >= count) 
        {
            currentIndex = 0;
        }
    }

    /**
     * returns the currently selected tab index
     *
     */
    public static int getIndex() 
    {
        return currentIndex;
    }

    /**
     * resets the selection to the first tab
     */
    public static void resetIndex(int ix) 
    {
        currentIndex = 0;
    }

    public final boolean isFocusable() 
    {
        return true;
    }

    public final int getSelectedX() {
        // Matches the x used in paint for the centred current-tab icon.
        return getWidth() / 2 - selectedWidth / 2;
    }
}
