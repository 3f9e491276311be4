package unnamed;

/**
 * load can throw QueueFullException; save, commit and fetch can throw MissingKeyException.
 */
public interface Store extends Resolvable {
    void load(CopyableTable data) throws QueueFullException;

    void clear();

    void save(CopyableTable data) throws MissingKeyException;

    void flush();

    void commit() throws MissingKeyException;

    int size();

    void setListener(ItemReceiver receiver);

    void setKey(String key);


    CopyableTable fetch() throws MissingKeyException;
}
