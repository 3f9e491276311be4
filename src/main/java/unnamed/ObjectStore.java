package unnamed;

/** Receives the results of the app authorization and sync requests. */
public interface ObjectStore {

    /**
     *  <p>The running version is blocked.</p>
     *
     * @param key the key
     */
    void onVersionBlocked(Object key);

    /**
     *  <p>A newer version is available.</p>
     *
     * @param a first key
     * @param b second key
     */
    void onUpgradeAvailable(Object a, Object b);

    /**
     *  <p>Authorization result.</p>
     *
     * @param key   key
     * @param status 3 done, with the settings as value; 4 failed, with the error text
     * @param value value
     */
    void onAppAuthResult(Object key, int status, Object value);

    /**
     *  <p>Sync result.</p>
     *
     * @param key   key
     * @param status 1 done, 2 failed
     */
    void onAppSyncResult(Object key, int status);
}
