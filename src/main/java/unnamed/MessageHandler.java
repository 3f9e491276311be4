/*
 * Callback that takes a message type, a table and a context object.
 */
package unnamed;

public interface MessageHandler {
    void onMessage(int messageType, CopyableTable data, Object context);
}
