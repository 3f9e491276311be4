/*
 * Callbacks for player state changes, errors and progress times.
 */
package unnamed;

public interface PlaybackListener {
    void onEndOfMedia();

    void onStarted();

    void onClosed();

    void onError();

    void onStopped();

    void onException(String message, Object error);

    void onProgress(Long time);
}
