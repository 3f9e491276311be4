package unnamed;

/**
 *  <p>Receives the results of the channel, search and binary requests.</p>
 *
 *  <ul>
 *    <li>{@link #onChannelResult(Object, int, String, Object)}
 *        — a channel list or its failure.</li>
 *    <li>{@link #onSearchDone()} — a search ended.</li>
 *    <li>{@link #onBinaryResult(Object, int)} — a binary
 *        download ended.</li>
 *  </ul>
 */
public interface ObjectSink {

    // ─── Channel result ───────────────────────────────

    /**
     *  <p>Channel result.</p>
     *
     *  @param key      primary key
     *  @param status   1 done, with the list as value; 2 failed, with the error text
     *  @param name    channel id
     *  @param value   value payload
     */
    void onChannelResult(Object key, int status,
                  String name, Object value);

    // ─── Search done ──────────────────────────────────

    /**
     *  <p>A search ended, with or without success.</p>
     */
    void onSearchDone();

    // ─── Binary result ────────────────────────────────

    /**
     *  <p>Binary download result.</p>
     *
     *  @param key      lookup key
     *  @param status   1 done, 2 failed
     */
    void onBinaryResult(Object key, int status);

}
