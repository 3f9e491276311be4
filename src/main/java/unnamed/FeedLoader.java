package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * class to generate lists according to specified screen type
 */
public final class FeedLoader {

    /**
     * feed supplying this list's items
     */
    private static HashtableList feed;
    /**
     * list whose items and rendering are to be manipulated by this class
     */
    private static ListView listView;

    /**
     * this method generates a hashtable of thumbnail images for the input set
     * of feeds to be used during list rendering.
     *
     * keys are the items' thumbnail urls, values the finished images
     */
    private static final Hashtable buildThumbnailMap(Vector feedItems) {
        // A null or empty list yields null, not an empty table, so callers must accept a null map.
        if (feedItems == null || feedItems.size() == 0) {
            return null;
        }
        int itemCount = feedItems.size();
        Dimension d = ImageLoader.getLayoutSize((byte) 0);
        Hashtable lookup = new Hashtable(itemCount);
        for (int i = 0; i < itemCount; i++) {
            try {
                MediaItem item = (MediaItem) feedItems.elementAt(i);
                String key = item.getImageUrl(); // url where thumnail data resides
                // Only items with a duration get an entry. Others, and any item whose image
                // fails to load, are left out of the map.
                String dur = item.getDuration();
                //We add the duration to the background image and keep that for later reading
                if (dur != null) 
                {
                    
                    Bitmap backGround = ImageLoader.openResource(key);
                    backGround = backGround.scaledTo(d.getWidth(), d.getHeight());
                    Bitmap thumbnail = Bitmap.create(backGround.getWidth(), backGround.getHeight());
                    Canvas2 g = thumbnail.getGraphics();
                    g.drawImage(backGround, 0, 0);
                    Bitmap text = Bitmap.fromImage(ImageLoader.createTextImage(dur));
                    // The text image is placed at the bottom-right corner of the scaled thumbnail.
                    g.drawImage(text, thumbnail.getWidth()- text.getWidth() , thumbnail.getHeight() - text.getHeight());
                    if (thumbnail != null) 
                    {
                        lookup.put(key, thumbnail);
                    }
                }
            } 
            catch (Exception e) 
            {
                /* do nothing */
            }
        }
        return lookup;
    }

    /**
     * builds the media items for the entries of the given feed
     */
    public final static Vector fetchItems(HashtableList feed, int startingDaysAgo) {
        // A null feed returns null rather than an empty vector.
        if (feed == null) {
            return null;
        }
        Vector v = new Vector();
        try {
            MediaItem item = null;
            for (int i = 0; i < feed.getHistory().size(); i++)
            {
                Hashtable appHashTableList = (Hashtable) feed.getHistory().elementAt(i);
                int isCategory = 0;
                // Entries of the HashtableList subtype are flagged 1 and plain Hashtables 0. Every
                // entry must be a Hashtable.
                if (appHashTableList instanceof HashtableList) {
                    isCategory = 1;
                }

                // Reads the fixed keys thumb, title, des and durs. Missing keys give null fields.
                String imageUrl = (String) appHashTableList.get("thumb");
                String title = (String) appHashTableList.get("title");
                String description = (String) appHashTableList.get("des");
                String duration = (String) appHashTableList.get("durs");
                item = new MediaItem(isCategory, imageUrl, null, title, description, duration, null, null);
                v.addElement(item);
            }
        } catch (Exception e) 
        {
        }
        // An exception stops the loop, and the items built so far are still returned.
        return v;
    }

    /**
     * creates and returns a List containing the items of the given feed
     *
     */
    public final static ListView createList(HashtableList feed, int layout,
            int startingDaysAgo, CommandListener2 al, ItemStateListener il) {
        // Kept in a static field, so the latest call replaces the feed for every user of this
        // class.
        FeedLoader.feed = feed;
        Vector fi = fetchItems(feed, 0);

        listView = new ListView(fi);
        listView.setLooping(true);
        listView.setSelectedIndex(0);
        listView.setGap(0);
        listView.setWrapAround(true);

        // create a hashtable for the image association
        Hashtable thumbnails = buildThumbnailMap(fi);
        // Always uses renderer layout 0. The thumbnail map may be null.
        ListRenderer cr = new ChannelListRenderer(0, thumbnails);
        listView.setRenderer(cr);
        listView.setCommandListener(al);
        listView.setItemListener(il);
        return listView;
    }
}
