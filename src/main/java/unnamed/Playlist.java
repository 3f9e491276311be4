package unnamed;

public interface Playlist {
    String getName();

    void setName(String name);

    void setListener(EventSink listener);

    int getSize();


    void addItem(Object item);

    void setTitle(String title);

    void setUrl(String url);

    void clear();

    RangeTable getEntries();

    /**
     * The only method declaring an exception: advance can fail with QueueFullException.
     */
    CopyableTable advance(CopyableTable item) throws QueueFullException;

    int getCount();

    /**
     * Position lookups and edits take ParamTable, while navigation returns CopyableTable.
     */
    int indexOf(ParamTable item);

    String[] split(String s);


    void putEntry(String key, String value);

    void insertAt(ParamTable item, int position);

    void insertRange(int index, ParamTable entries, int count);

    void removeItem(ParamTable item);

    CopyableTable current();
    String getUrl();

    CopyableTable next();

    void stop();

    void reset();

    boolean contains(CopyableTable item);

    void close();
}
