/*
 * Timer task that hides the canvas controls unless the canvas reports itself idle, and logs any
 * failure so the exception does not reach the Timer thread.
 */
package unnamed;

import java.util.TimerTask;

final class HideControlsTask
extends TimerTask {
    private final MediaPlayerCanvas owner;

    HideControlsTask(MediaPlayerCanvas canvas) {
        this.owner = canvas;
    }

    public final void run() {
        try {
            if (!MediaPlayerCanvas.isIdle(owner)) {
                MediaPlayerCanvas.hideControlsNow(owner);
            }
            return;
        }
        catch (Exception e) {
            MediaPlayerCanvas.getLog(owner).writeToFile(new StringBuffer().append("Error hiding controls, ").append(e.getMessage()).toString());
            return;
        }
    }
}
