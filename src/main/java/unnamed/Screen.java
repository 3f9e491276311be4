package unnamed;

import javax.microedition.lcdui.Canvas;

public interface Screen {
    void addObserver(ScreenObserver observer);

    void show();

    void hide();

    void removeObserver(ScreenObserver observer);

    /**
     * Exposes the underlying lcdui Canvas for callers that need more than these wrappers.
     */
    Canvas getCanvas();

    int getWidth2();

    int getHeight2();

    void repaint2();

    void tick();

    void clearScreen();

    void flushBuffer();

    void showMenu();

    void hideMenu();
}
