package unnamed;

/**
 * add can throw QueueFullException; remove, commit and fetch can throw MissingKeyException.
 */
public interface Store extends Resolvable {
    void add(CopyableTable data) throws QueueFullException;

    void clear();

    void remove(CopyableTable data) throws MissingKeyException;

    void flush();

    void commit() throws MissingKeyException;

    int size();

    void setListener(ItemReceiver receiver);

    void setKey(String key);


    CopyableTable fetch() throws MissingKeyException;
}
