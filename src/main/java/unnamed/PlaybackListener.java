package unnamed;

public interface PlaybackListener {
    void onStart();

    void onResume2();

    void onCancel();

    void onFinish();

    void onUpdate();

    void setAttribute(String key, Object value);

    /**
     * Takes a boxed Long, so implementations can receive null.
     */
    void setTime(Long time);
}
