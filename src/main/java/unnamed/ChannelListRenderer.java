package unnamed;

import java.util.Hashtable;

/**
 * class that supports complex rendering of list items. specifically required
 * for channel list screen.
 */
final class ChannelListRenderer extends Container implements ListRenderer {

    /**
     * views showing the thumbnail and the item's texts
     */
    private ScrollBar thumbnailView;
    private ScrollBar titleView;
    private ScrollBar subtitleView;
    private ScrollBar durationView;
    private ScrollBar descriptionView;
    /**
     * thumbnails to associate with corresponding items
     */
    private Hashtable thumbnails;

    /**
     * constructor
     */
    public ChannelListRenderer(int layout,
            Hashtable thumbnailLookup) {
        // One renderer instance is returned for every row, so renderItem must overwrite every view
        // and the background each time.
        this.thumbnailView = new ScrollBar();
        this.titleView = new ScrollBar();
        this.subtitleView = new ScrollBar();
        this.durationView = new ScrollBar();
        this.descriptionView = new ScrollBar();
        this.thumbnails = thumbnailLookup;
        getStyle().setPadding(2, 2, 2, 2);
        getStyle().setMargin(2, 2, 2, 2);
        switch (layout) {
            /**
             * IMAGE LEFT and COLUMN
             */
            case 0:
                setLayout(new BorderLayout());
                add("West", thumbnailView);
                Container textCon = new Container(new FlowLayout(2));
                titleView.getStyle().setFont(Font2.getFont(0, 1, 8));
                titleView.getStyle().setAlignment(0);
                subtitleView.getStyle().setFont(Font2.getFont(0, 0, 8));
                subtitleView.getStyle()
                        .setAlignment(0);
                textCon.add(titleView);
                textCon.add(subtitleView);
                add("Center", textCon);
                break;
            /**
             * IMAGE CENTER
             */
            case 1:
                setLayout(new BorderLayout());
                add("Center", thumbnailView);
                break;
        }
    }

    /**
     * gets the component to be rendered for given object and association
     * "selected" status label.
     */
    public Item renderItem(Object value, int index, boolean isSelected) {
        MediaItem t = (MediaItem) value;
        this.titleView.setText(t.getTitle());
        this.subtitleView.setText(t.getSummary());
        this.durationView.setText(t.getThumbnailUrl());
        this.descriptionView.setText(t.getStreamUrl());
        // Thumbnails are looked up by image URL, the same key buildThumbnailMap uses. A missing
        // table makes get throw, and the exception is swallowed.
        if (t.getImageUrl() != null) {
            try {
                Bitmap img = (Bitmap) this.thumbnails.get(t.getImageUrl());

                this.thumbnailView.setIcon(img);
            } catch (Exception e) {}
        }

        if (isSelected) 
        {
            Bitmap bgImage = null;
            try
            {
                // The highlight image is loaded on every call for the selected row. If it cannot
                // be loaded, a plain colour is used instead.
                bgImage = Bitmap.load("/mbs");
                this.getStyle().setBackgroundImage(bgImage);
            }
            catch(Exception e) 
            {
                this.getStyle().setBackgroundColor(0x99CCCC);
            }

        }
        else
        {
            // Clears the highlight left over from a previously selected row, because the same
            // component is reused.
            this.getStyle().setBackgroundImage((Bitmap)null);
            this.getStyle().setBackgroundColor(0x000000);

        }
        return this;
    }

    public Item getComponent() {
        return this;
    }

    /**
     * name of this renderer
     */
    public String getName() {
        return "ChannelListRenderer";
    }
}
