/*
 * Callback that takes an event type, a table and an extra object.
 */
package unnamed;

public interface EventListener {
    void onEvent(int eventType, CopyableTable data, Object extra);
}
