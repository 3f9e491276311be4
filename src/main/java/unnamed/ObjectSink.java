package unnamed;

/**
 *  <p>Collection-holder callback interface.</p>
 *
 *  <ul>
 *    <li>{@link #putEntry(Object, int, String, Object)}
 *        — key/index/name/value 4-arg form.</li>
 *    <li>{@link #clear()} — zero-arg reset.</li>
 *    <li>{@link #removeEntry(Object, int)} — 2-arg
 *        form.</li>
 *  </ul>
 */
public interface ObjectSink {

    // ─── 4-arg write hook ─────────────────────────────

    /**
     *  <p>4-arg write hook.</p>
     *
     *  @param key      primary key
     *  @param flags    int argument
     *  @param name    secondary key
     *  @param value   value payload
     */
    void putEntry(Object key, int flags,
                  String name, Object value);

    // ─── Clear hook ───────────────────────────────────

    /**
     *  <p>Clear the holder's state.</p>
     */
    void clear();

    // ─── 2-arg hook ───────────────────────────────────

    /**
     *  <p>2-arg hook.</p>
     *
     *  @param key      lookup key
     *  @param fallback int argument
     */
    void removeEntry(Object key, int fallback);

}
