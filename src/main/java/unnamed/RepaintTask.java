/*
 * Runnable whose run only asks the owning MediaPlayerCanvas to repaint.
 */
package unnamed;

final class RepaintTask
implements Runnable {
    private final MediaPlayerCanvas owner;

    RepaintTask(MediaPlayerCanvas canvas) {
        this.owner = canvas;
    }

    public final void run() {
        this.owner.repaint();
    }
}
