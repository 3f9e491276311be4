package unnamed;

public interface PlayerControl {

    void start3();

    void stop();

    void addListener(PlaybackListener listener);

    void removeListener(PlaybackListener listener);

    void openItem(String id, String url, CopyableTable item);

    boolean isPlaying();

    void pause();

    void setMuted(boolean muted);

    boolean applyFlag(boolean flag);

    void reset();

    int getPosition();

    int getDuration();

    int getVolume();

    /**
     * Callers such as BitrateSettings null-check the result before reading its "brate" entry.
     */
    CopyableTable getCurrentItem();
}
