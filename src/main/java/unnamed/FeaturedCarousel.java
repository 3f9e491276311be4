package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * special carousal for browse screen
 */
public final class FeaturedCarousel extends Container implements Runnable {

    /**
     * feed supplying this carousal's items
     */
    private HashtableList feed;
    /**
     * list of media items in this carousal
     */
    private MediaItem[] items;
    /**
     * canvas dimensions
     */
    private int width, height;
    /**
     * arrow sizes, positions and thumbnail sizes
     */
    private int arrowWidth, arrowSize, arrowHeight, rowY, centerX, mediumWidth, restWidth,
            smallWidth, largeWidth, sideSmallSize, sideMediumSize,
            centerSize, maxThumbHeight, gap;
    /**
     * array of thumbnail Bitmaps
     */
    private Bitmap[] thumbnails;
    /**
     * number of items loaded
     */
    private int loadedCount,
            /**
             * total number of thumbnails to display
             */
            thumbCount,
            /**
             * index of bitmap at drawing location "CENTER"
             */
            index,
            /**
             * x-position of the "center" item
             */
            centerPos;
    /**
     * x-position of the left item
     */
    private int leftPos,
            /**
             * x-position of the right item
             */
            rightPos,
            /**
             * x-position of the "far-left" item
             */
            farLeftPos,
            /**
             * x-position of the "far-right" item
             */
            farRightPos,
            /**
             * y-position of all items
             */
            drawY;
    /**
     * item widths computed from percentages of the carousal width
     */
    private int[] thumbWidths = new int[5];
    /**
     * wether or not to wrap(first to last)
     */
    private boolean wrapAround;
    /**
     * scroll direction: 0 = right to left, 1 = left to right
     */
    private short direction;
    /**
     * true while an animation is running
     */
    private boolean animating;
    /**
     * specifies the "distance" covered in a single step
     */
    private int scrollStep = 5;
    /**
     * time between two steps
     */
    private long frameDelay = 5;
    /**
     * selected image
     */
    private Bitmap selectedImage;
    /**
     * left and right arrow
     */
    private Bitmap arrowLeftInactive;
    private Bitmap arrowRightInactive;
    private Bitmap arrowLeftActive;
    private Bitmap arrowRightActive;
    private Bitmap arrowUp;
    private Bitmap arrowDown;
    /**
     * Tab image
     */
    private Bitmap tabSelectedImage;
    /**
     * Featured Image
     */
    private Bitmap featuredImage;
    /**
     * Separator Image
     */
    private Bitmap separatorImage;
    /**
     * Tab Height
     */
    private int tabHeight,
            /**
             * Featured image height
             */
            featuredHeight,
            /**
             * Separator Height
             */
            separatorHeight = 0,
            /**
             * Tab Width
             */
            tabWidth;
    /**
     * color of the title label
     */
    private int titleColor = 0x3399CC;
    /**
     * model title font
     */
    private Font2 titleFont = HelpContent.headingFont;
    /**
     * model summary font
     */
    private Font2 subtitleFont = HelpContent.bodyFont;
    /**
     * height of title font
     */
    private int titleFontHeight = titleFont.getHeight();
    /**
     * height of summary font
     */
    private int subtitleFontHeight = subtitleFont.getHeight();
    /**
     * special case: centerScroll model
     */
    private boolean centerScroll;
    /**
     * height of the first bitmap
     */
    private int firstThumbHeight;
    /**
     * bitmap displayed while waiting to load
     */
    private Bitmap loadingImage;
    /**
     * whether or not thumbnails have been loaded
     */
    private boolean thumbsLoaded;

    /**
     * Starts in centre-scroll mode, so layoutItems makes one animation step cover the whole
     * distance from centre to side slot. All margins and padding are zeroed so that the positions
     * computed from the device width match what is drawn.
     */
    public FeaturedCarousel() {
        centerScroll = true;
        loadingImage = null;
        this.setFocusable(true);
        this.setLooping(true);

        getStyle().setMargin(0, 0, 0, 0);
        getStyle().setPadding(0, 0, 0, 0);

        getSelectedStyle().setMargin(0, 0, 0, 0);
        getSelectedStyle().setPadding(0, 0, 0, 0);
    }

    /**
     * Constructs a carousal for the items of the given feed
     */
    public FeaturedCarousel(HashtableList feed) {
        this();
        this.feed = feed;
        // Cleared so that loadThumbnails, called from layoutItems below, fetches the feed's items
        // instead of returning early.
        thumbsLoaded = false;
        /*
         * load artwork
         */
        try 
        {
            tabSelectedImage = Bitmap.load("/Center_Tab_selected_b_withGlow.png");
        } 
        catch (Exception ioe) 
        {}

        /**
         * load the featured Image
         */
        try 
        {
            featuredImage = Bitmap.load("/_sf/featured.png");
        } 
        catch (Exception ioe) 
        {}


        /**
         * load the separator image
         */
        if (AppController.getScreenSize() == "320x240"
                || AppController.getScreenSize() == "176x220"
                || AppController.getScreenSize() == "176x208") 
        {
        } 
        else 
        {
            try 
            {
                separatorImage = Bitmap.load("/separator.png");
            } 
            catch (Exception ioe) 
            {}
        }


        // The separator is not loaded on the listed small screen sizes, so separatorHeight stays 0
        // there and adds nothing to the heights used in layoutItems.
        if (separatorImage != null) {
            separatorHeight = separatorImage.getHeight();
        }

        // The tab and featured bitmaps are loaded only for their sizes. These three values feed
        // the height sums in getPreferredSize and layoutItems, and tabWidth sets the central tap
        // band in handlePointerPressed.
        tabHeight = tabSelectedImage.getHeight();
        featuredHeight = featuredImage.getHeight();
        tabWidth = tabSelectedImage.getWidth();

        // Only the sizes are kept from here on, so the two bitmaps are released.
        tabSelectedImage = null;
        featuredImage = null;


        try 
        {
            selectedImage = Bitmap.load("/Carousal_Image_selected.png");
        } catch (Exception ioe) 
        {}
        /*
         * now carousal arrows
         */
        try 
        {

            arrowLeftInactive = Bitmap.load("/Arrow_left_InActive.png");
        } 
        catch (Exception e) {}
        try 
        {
            arrowRightInactive = Bitmap.load("/Arrow_Right_InActive.png");
        } 
        catch (Exception e) {}
        try 
        {
            arrowLeftActive = Bitmap.load("/Arrow_left_Active.png");
        } 
        catch (Exception e) {}
        try 
        {

            arrowRightActive = Bitmap.load("/Arrow_right_Active.png");
        } 
        catch (Exception e) {}


        try {
            arrowUp = Bitmap.load("/arrow_up.png");
            // arrowHeight is counted twice in layoutItems, once for the up arrow above the row and
            // once for the down arrow below it. It stays 0 if the load fails.
            arrowHeight = arrowUp.getHeight();
        } catch (Exception ioe) {}
        try {
            arrowDown = Bitmap.load("/arrow_down.png");
        } catch (Exception ioe) {}

        // Must run last, because it reads the artwork sizes loaded above.
        layoutItems();
    }

    protected final Dimension getPreferredSize() {
        if (arrowLeftInactive != null) {
            arrowWidth = arrowLeftInactive.getWidth();
            arrowSize = arrowLeftInactive.getWidth();
        }
        if (arrowUp != null) { // up and down arrow height will be equal
            arrowHeight = arrowDown.getHeight();

        }
        // Height taken up by two title lines, the tab bar, the featured image and 2 extra pixels.
        // For example, a 16 px font, a 40 px tab and a 30 px featured image give 104, so a 320 px
        // device leaves 216 px for the carousal.
        int h = titleFontHeight * 2 + tabHeight + featuredHeight + 2;
        int dh = DeviceInfo.getInstance().getHeight();
        // once the first thumbnail height is known, the height is derived from the device height
        if (firstThumbHeight > 0) {
            height = dh - h;
        } else {
            height = getHeight();
        }
        width = DeviceInfo.getInstance().getWidth();
        return new Dimension(width, height);
    }

    /**
     * sets various structural locations and thumbnail sizes in the carousal.
     * sets default direction also
     *
     */
    private synchronized void layoutItems() 
    {

        loadThumbnails();
        /**
         * Calculate the actual height available
         */
        int totalHeightUsed;
        if (AppController.getScreenSize() == "320x240"
                || AppController.getScreenSize() == "128x160") {
            // On the two smallest layouts the extra padding is 4 px and no separator is counted.
            // Elsewhere it is 12 px plus separatorHeight.
            totalHeightUsed = titleFontHeight * 2 + tabHeight + featuredHeight + titleFontHeight + 4;
        } else {
            totalHeightUsed = titleFontHeight * 2 + tabHeight + featuredHeight + titleFontHeight + 12 + separatorHeight;
        }
        height = DeviceInfo.getInstance().getHeight() - totalHeightUsed;
        int availableHeight;
        if (AppController.getScreenSize() == "128x160") {
            // On 128x160 the summary line is not drawn, so its height is zeroed and left out of
            // the space needed.
            availableHeight = selectedImage.getHeight() + arrowHeight + arrowHeight + titleFontHeight;
            subtitleFontHeight = 0;
        } else {
            availableHeight = selectedImage.getHeight() + arrowHeight + arrowHeight + titleFontHeight + subtitleFontHeight;
        }

        int h;
        // The spare height is split into quarters used as spacing around the row and the text
        // lines. For example, 200 px available minus 160 px needed leaves 40, so gap is 10. No
        // spare height gives a gap of 0.
        if ((h = height - availableHeight) <= 0) {
            gap = 0;
        } else {
            gap = h / 4;
        }

        if (thumbnails == null || thumbnails.length == 0) {
            return;
        }
        thumbCount = thumbnails.length;


        /**
         * now calculate various needed sizes
         */
        firstThumbHeight = thumbnails[0].getHeight();
        maxThumbHeight = firstThumbHeight;
        // Called after firstThumbHeight is set, so the height is derived from the device height.
        // It also sets width, which the slot widths below depend on.
        getPreferredSize(); // this crucial call tells GUI what space (width x height) is required
        /**
         * set initial direction to right-to-left
         */
        direction = 0;
        /**
         * enable wrap-around behavior
         */
        wrapAround = true;



        /**
         * initialize width information
         */
        /**
         * first state- 15% on each side is "flush" to the edge
         */
        double[] widthPercents = {15.0, 25.0, 50.0};
        // Slot widths are 15%, 25% and 50% of the width. For width 240 that gives 36, 60 and 120,
        // which makes centerX 120, smallWidth 36, largeWidth 204, mediumWidth 60 and restWidth
        // 180.
        for (int i = 0; i < widthPercents.length; i++) {
            thumbWidths[i] = (int) (width * widthPercents[i] / 100d);
        }

        centerX = width / 2;
        smallWidth = thumbWidths[0];
        largeWidth = width - smallWidth;

        mediumWidth = thumbWidths[1];
        restWidth = width - mediumWidth;

        /**
         * initialize drawing Y position
         */
        rowY = selectedImage.getHeight() / 2 + arrowHeight + gap;

        /**
         * center scroll: a single step covers the whole distance
         */
        if (centerScroll) {
            // With width 240 the step is 120 - 60 = 60 px per frame.
            scrollStep = centerX - mediumWidth;
        }

        /**
         * set the actual starting location of thumbnails
         */
        resetPositions();
        repaint();
        // Cleared so that the next layoutItems call fetches the feed's items again.
        thumbsLoaded = false;
    }

    /**
     * draws a thumbnail onto the canvas at the specified (cx,cy)
     *
     */
    private final void drawThumbnail(Canvas2 g, Bitmap b, int cx, int cy,
            boolean overlay) {
        // Side and animating thumbnails get a grey frame. The plain branch below draws
        // items[index]'s duration, so it must only be given the thumbnail at index.
        if (overlay) {
            g.setColor(0x707070);

            g.drawImage(b, cx - b.getWidth() / 2, cy - b.getHeight() / 2);
            // The frame lies one pixel outside the image on every side.
            g.drawRect(cx - b.getWidth() / 2 - 1, cy - b.getHeight() / 2 - 1,
                    b.getWidth() + 1, b.getHeight() + 1);
        } else {
            String dur = items[index].getDuration();
            if (dur != null) {
                g.setColor(0xe8e8e8);
                // The duration is drawn onto a copy of the thumbnail at its bottom-right corner, so
                // the source bitmap stays unchanged.
                Bitmap bi = Bitmap.create(b.getWidth(), b.getHeight());
                Canvas2 g2 = bi.getGraphics();
                g2.drawImage(b, 0, 0);
                Bitmap text = Bitmap.fromImage(ImageLoader.createTextImage(dur));
                g2.drawImage(text, bi.getWidth() - text.getWidth(), bi.getHeight() - text.getHeight());
                g.drawImage(bi, cx - bi.getWidth() / 2, cy - bi.getHeight() / 2);
                g.drawRect(cx - bi.getWidth() / 2 - 1, cy - bi.getHeight() / 2 - 1,
                        bi.getWidth() + 1, bi.getHeight() + 1);
            } else {
                g.setColor(0xffffff);
                g.drawImage(b, cx - b.getWidth() / 2, cy - b.getHeight() / 2);
                g.drawRect(cx - b.getWidth() / 2 - 1, cy - b.getHeight() / 2 - 1,
                        b.getWidth() + 1, b.getHeight() + 1);
            }
        }
    }

    /**
     * draws the images on the device canvas
     *
     */
    public final void paint(Canvas2 g) 
    {
        try 
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            /*
             * draw the downarrow for the menu if browseScreen visible
             */
            if (BrowseScreen.isMenuVisible()) 
            {
                // Both arrows must be present. The up arrow is centred using the down arrow's
                // width, since both are assumed to be the same size.
                if (this.arrowUp != null && this.arrowDown != null) 
                {
                    g.drawImage(this.arrowUp, width / 2 - this.arrowDown.getWidth() / 2, this.getHeight() - this.arrowHeight);
                }
            }
            /*
             * now draw the up and down arrows for the tabs if tabs visible
             */
            if (BrowseScreen.isTabsVisible()) 
            {
                if (this.arrowUp != null && this.arrowDown != null) {
                    g.drawImage(this.arrowDown, width / 2 - this.arrowDown.getWidth() / 2, 0);
                }
            } 
            else 
            {
                // The side arrows are drawn only when the tabs are hidden and this item is
                // selected, and they are centred on the thumbnail row.
                if ((isSelected()) && arrowLeftInactive != null && arrowRightInactive != null) 
                {

                    g.drawImage(arrowLeftActive, 1, drawY - arrowSize / 2);
                    g.drawImage(arrowRightActive, getWidth() - arrowWidth - 1, drawY - arrowSize / 2);
                    if (this.arrowUp != null && this.arrowDown != null) 
                    {
                        g.drawImage(this.arrowUp, width / 2 - this.arrowUp.getWidth() / 2, 0);
                        g.drawImage(this.arrowDown, width / 2 - this.arrowDown.getWidth() / 2, this.getHeight() - this.arrowHeight);
                    }
                }
            }
            /**
             * thumbnails can physically be no larger than width specified
             */
            sideSmallSize = (int) (maxThumbHeight * .75);
            sideMediumSize = (int) (maxThumbHeight * .81);
            centerSize = (int) (maxThumbHeight * 0.94);
            /* DRAW CENTER IMAGE FOR THE CORESPONDING DIRECTTION***** */
            if (direction == 1) {
                /**
                 * next item on the right
                 */
                drawThumbnail(g,
                        thumbnails[wrapIndex(index + 1)].scaledTo(sideSmallSize),
                        rightPos, drawY, true);
                // Only at rest is the full-size centre thumbnail drawn, with the selection frame
                // behind it.
                if (!animating) {
                    /**
                     * previous item on the left
                     */
                    drawThumbnail(g,
                            thumbnails[wrapIndex(index - 1)].scaledTo(sideSmallSize),
                            leftPos, drawY, true);

                    if (isSelected()) {
                        drawSelectionIndicator(g,
                                thumbnails[index], centerPos, drawY);
                    }
                    drawThumbnail(g, thumbnails[index], centerPos, drawY, false);
                } else {
                    /**
                     * get the center one drawn
                     */
                    drawThumbnail(g,
                            thumbnails[index].scaledTo(centerSize), centerPos, drawY, true);
                    /**
                     * now the left
                     */
                    drawThumbnail(g,
                            thumbnails[wrapIndex(index - 1)].scaledTo(sideMediumSize),
                            leftPos, drawY, true);
                }
            } else {
                /**
                 * previous item on the left
                 */
                drawThumbnail(g,
                        thumbnails[wrapIndex(index - 1)].scaledTo(sideSmallSize),
                        leftPos, drawY, true);


                if (!animating) {
                    /**
                     * next item on the right
                     */
                    drawThumbnail(g,
                            thumbnails[wrapIndex(index + 1)].scaledTo(sideSmallSize),
                            rightPos, drawY, true);
                    if (isSelected()) {
                        drawSelectionIndicator(g,
                                thumbnails[index], centerPos, drawY);
                    }
                    drawThumbnail(g, thumbnails[index], centerPos, drawY, false);
                } else {
                    /**
                     * get the center one drawn
                     */
                    drawThumbnail(g,
                            thumbnails[index].scaledTo(centerSize), centerPos, drawY, true);
                    /**
                     * now the right
                     */
                    drawThumbnail(g,
                            thumbnails[wrapIndex(index + 1)].scaledTo(sideMediumSize),
                            rightPos, drawY, true);
                }
            }
            System.gc();


            // Some sources supply the literal text "null", which is treated like a missing title
            // or summary.
            String headerText = items[index].getTitle();
            String summary = items[index].getSummary();

            if (headerText != null && headerText.length() > 0 && !headerText.equals("null")) {
                headerText = PlaybackStarter.truncateToWidth(headerText, titleFont, width);
                // first draw the model label
                g.setFont(titleFont);
                g.setColor(titleColor);
                // The title is centred horizontally below the selection frame and arrow, two gaps
                // down.
                g.drawString(headerText, width / 2 - titleFont.stringWidth(headerText) / 2,
                        selectedImage.getHeight() + arrowHeight + (gap * 2));
            }
            if (AppController.getScreenSize() != "128x160") {
                if (summary != null && summary.length() > 0 && !summary.equals("null")) {
                    summary = PlaybackStarter.truncateToWidth(summary, subtitleFont, width);
                    // then draw the model summary
                    g.setFont(subtitleFont);
                    g.setColor(0xFFFFFF);
                    g.drawString(summary, width / 2 - subtitleFont.stringWidth(summary) / 2,
                            selectedImage.getHeight() + arrowHeight + titleFontHeight + (gap * 2) + gap / 2);

                }
            }
        } catch (Exception e) {}
    }

    /**
     * this is the core animation thread which performs the scrolling of
     * canvas.note: also updates display index
     *
     */
    public final synchronized void run() {
        resetPositions();
        // handleKey ignores keys while this flag is set.
        animating = true;
        while (true) {
            repaint();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {}
            if (direction == 0) {
                // Direction 0 moves every slot left by scrollStep each frame. It stops once the
                // centre passes mediumWidth - 10. With width 240 and step 60 that is 120, then 60,
                // then 0, so it stops after two frames.
                centerPos -= scrollStep;
                leftPos -= scrollStep;
                rightPos -= scrollStep;
                farLeftPos -= scrollStep;
                farRightPos -= scrollStep;
                if (centerPos > (mediumWidth - 10)) {
                    continue;
                }
                /**
                 * reset index, ready for next picture (right-to-left)
                 */
                if (index == thumbCount - 1) {
                    if (wrapAround) {
                        index = 0;
                    }
                } else {
                    index++;
                }
                break;
            } else if (direction == 1) {
                // Direction 1 moves every slot right and stops once the centre reaches restWidth +
                // 10. With width 240 and step 60 that is 120, then 180, then 240, so it stops
                // after two frames.
                centerPos += scrollStep;
                leftPos += scrollStep;
                rightPos += scrollStep;
                farLeftPos += scrollStep;
                farRightPos += scrollStep;
                if (centerPos < (restWidth + 10)) {
                    continue;
                }
                /**
                 * reset index, ready for next picture (left-to-right)
                 */
                if (index == 0) {
                    /**
                     * special case, in wrap-around mode need to wrap
                     * to the last image
                     */
                    if (wrapAround) {
                        index = thumbCount - 1;
                    }
                } else {
                    index--;
                }
                break;
            }
        }
        animating = false;
        /**
         * put artwork back to valid location for final call
         */
        resetPositions();
        repaint();
    }

    public final int getIndex() {
        return index;
    }

    /**
     * returns the index value wrapped into [0, thumbCount)
     *
     */
    private final int wrapIndex(int value) {
        // Corrects at most one lap, so the input must lie in [-thumbCount, 2*thumbCount). With 5
        // thumbnails, -1 gives 4 and 5 gives 0. With a single thumbnail, both neighbours are item
        // 0.
        if (value < 0) {
            return (thumbCount - Math.abs(value));
        } else if (value >= thumbCount) {
            return (value - thumbCount);
        }
        return value;
    }

    public final void handleKey(int code) {
        /**
         * ignore keys while an animation is running
         */
        if (animating) {
            return;
        }
        /**
         * left game action scrolls to the previous item
         */
        if (DeviceInfo.getInstance().getGameAction(code) == Canvas.LEFT) {
            scrollLeft();
            return;
        }
        /**
         * right game action scrolls to the next item
         */
        if (DeviceInfo.getInstance().getGameAction(code) == Canvas.RIGHT) {
            scrollRight();
            return;
        }
    }

    /**
     * animates the carousal towards the previous item
     *
     */
    private void scrollLeft() {
        // Direction 1 slides the artwork to the right, which brings the previous item into the
        // centre.
        direction = 1;
        new Thread(this).start();
    }

    /**
     * animates the carousal towards the next item
     *
     */
    private void scrollRight() {
        // Direction 0 slides the artwork to the left, which brings the next item into the centre.
        direction = 0;
        new Thread(this).start();
    }

    /**
     * sets the x location of different "artwork" positions
     * (left, right, center)
     *
     */
    private final synchronized void resetPositions() {
        centerPos = centerX;
        leftPos = mediumWidth;
        rightPos = restWidth;
        farLeftPos = smallWidth;
        farRightPos = largeWidth;
        drawY = rowY;
    }

    /**
     * loads the thumbnails of the feed's items
     *
     */
    public final void loadThumbnails() {
        // The feed is fetched only once until thumbsLoaded is cleared. layoutItems clears it after
        // each layout.
        if (thumbsLoaded) {
            return;
        }
        try {
            if (loadingImage == null) {
                loadingImage = Bitmap.load("/Lloading.png");
            }
        } catch (Exception e) {}
        ServiceRegistry registry = ServiceRegistry.getInstance();
        Utils utils = (Utils) registry.lookup("UtilsIntf.class.getName()");
        
         Vector v = FeedLoader.fetchItems(feed, 1);
        // items and thumbnails have the same length and share indexes, and paint relies on that.
        loadedCount = v.size();
        items = new MediaItem[loadedCount];
        thumbnails = new Bitmap[loadedCount];
        Dimension d = ImageLoader.getLayoutSize((byte) 1);
        for (int i = 0; i < loadedCount; i++) {
            MediaItem item = (MediaItem) v.elementAt(i);
            items[i] = item;
            String url = item.getImageUrl();
            // Each item opens its own cache handle, and the finally block closes it even when
            // reading fails.
            Storage storage = utils.openCache();
            try {
                String key = "rms://";
                key = key+url;
                storage.openFile(key, true);
                InputStream is = storage.openInput();
                Bitmap img = Bitmap.fromStream(is);
                thumbnails[i] = img.scaledTo(d.getWidth(), d.getHeight());
            } catch (Exception e) {
                // A thumbnail that cannot be read or scaled falls back to the loading image.
                thumbnails[i] = loadingImage;
            } finally {
                storage.close();
            }
        }
        thumbsLoaded = true;
    }

    /**
     * draws the selection indicator on the canvas
     *
     */
    private void drawSelectionIndicator(Canvas2 g, Bitmap b, int cx, int cy) {
        // The frame is centred on the same point as the centre thumbnail. The bitmap argument is
        // not used.
        g.drawImage(selectedImage, cx - selectedImage.getWidth() / 2, cy - selectedImage.getHeight() / 2);
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void handlePointerPressed(int x, int y) {
        // Taps left or right of a central band one tab wide scroll the carousal. Taps inside the
        // band do nothing.
        if (x < getWidth() / 2 - tabWidth / 2) {
            scrollLeft();
        } else if (x > getWidth() / 2 + tabWidth / 2) {
            scrollRight();
        }
    }
}
