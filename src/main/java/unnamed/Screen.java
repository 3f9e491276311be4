/*
 * Player screen that exposes its canvas and video size and shows or hides loading and menu
 * overlays.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public interface Screen {
    void addObserver(ScreenObserver observer);

    void removeCurrentClip();

    void markStarted();

    void removeObserver(ScreenObserver observer);

    Canvas getCanvas();

    int getVideoHeight();

    int getVideoWidth();

    void makeCurrent();

    void showControls();

    void showLoading();

    void hideLoading();

    void showMenu();

    void hideMenu();
}
