/*
 * Background job that has a time range and a payload, and can be cancelled.
 */
package unnamed;

public interface EventQueue {
    void setRange(long startMs, long endMs);

    void cancel();

    void registerListener(ResultCallback callback);

    void setPayload(Object payload);

    boolean isRunning();
}
