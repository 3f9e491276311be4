package unnamed;

/** Object store callback interface. */
public interface ObjectStore {

    /**
     *  <p>Single-object entry.</p>
     *
     * @param key the key
     */
    void store(Object key);

    /**
     *  <p>Two-object entry.</p>
     *
     * @param a first key
     * @param b second key
     */
    void storePair(Object a, Object b);

    /**
     *  <p>Positional entry.</p>
     *
     * @param key   key
     * @param index slot index
     * @param value value
     */
    void storeAt(Object key, int index, Object value);

    /**
     *  <p>Removal at a position.</p>
     *
     * @param key   key
     * @param index slot index
     */
    void removeAt(Object key, int index);
}
