/*
 * Controls the player: opening items, pause, volume, full screen.
 */
package unnamed;

public interface PlayerControl {

    void pause();

    void resume();

    void addListener(PlaybackListener listener);

    void removeListener(PlaybackListener listener);

    void openItem(String url, String startTime, CopyableTable item);

    boolean isPaused();

    void stop();

    void setMuted(boolean muted);

    boolean setFullScreen(boolean fullScreen);

    void reset();

    int raiseVolume();

    int lowerVolume();

    int getVolume();

    /**
     * BitrateSettings reads the "brate" field of this item.
     */
    CopyableTable getCurrentItem();
}
