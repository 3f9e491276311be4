/*
 * Receives pause, resume, back and sizing actions from a screen.
 */
package unnamed;

public interface ScreenObserver {
    void onPauseClicked();
    void onResumeClicked();
    void onBack();
    void onFitScreen();
    void onOriginalSize();
}
