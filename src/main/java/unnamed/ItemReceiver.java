/*
 * Receives items one at a time from a Store.
 */
package unnamed;

public interface ItemReceiver {
    void onItem(CopyableTable item) throws MissingKeyException;
}
