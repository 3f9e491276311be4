package unnamed;

/**
 * Registered through Screen.addObserver; gets one callback per visibility or lifecycle change.
 */
public interface ScreenObserver {
    void onOpen();
    void onHide();
    void onPause();
    void onResume();
    void onDestroy();
}
