/*
 * Declares the operations of a queue that holds ParamTable items and hands out CopyableTable
 * transactions, together with profile selection, position lookup, event handling and lifecycle
 * calls; this interface fixes no implementation and no call order.
 */
package unnamed;

public interface Playlist {
    String getStorageMode();

    void setStorageMode(String storageMode);

    void setListener(EventSink listener);

    int getMeasuredBitrate();


    void addProfile(Object profile);

    void selectProfile(String id);

    void setSelectedProfile(String id);

    void restoreSelectedProfile();

    RangeTable getCurrentProfile();

    /**
     * The only method declaring an exception: retry can fail with QueueFullException.
     */
    CopyableTable retry(CopyableTable transaction) throws QueueFullException;

    int getDownloadProgress();

    /**
     * Position lookups and edits take ParamTable, while navigation returns CopyableTable.
     */
    int getSavedPosition(ParamTable clip);

    String[] getPiggybackEvent(String command);


    void removeEvent(String key, String value);

    void insertAt(ParamTable item, int position);

    /**
     * Unlike insertAt, the index comes first and the entries second here, so the arguments are
     * easy to swap by mistake.
     */
    void insertRange(int index, ParamTable entries, int count);

    void removeItem(ParamTable item);

    CopyableTable startNext();
    String getDiagnostics();

    CopyableTable getCurrentTransaction();

    void stop();

    void reset();

    /**
     * Takes the same transaction type that retry accepts, so a caller can check a transaction
     * before retrying it.
     */
    boolean isRetriable(CopyableTable transaction);

    void close();
}
