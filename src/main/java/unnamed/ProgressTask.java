/*
 * Timer task that, while the owner's timerEnabled flag is set, sends the player's media time in
 * whole seconds as a "progress" event.
 */
package unnamed;

import java.util.TimerTask;

final class ProgressTask
extends TimerTask {
    private final StreamPlayer owner;

    ProgressTask(StreamPlayer owner) {
        this.owner = owner;
    }

    public final void run() {
        if (!this.owner.timerEnabled) {
            return;
        }
        long seconds = 0;
        try {
            // MMAPI reports microseconds, so 2,500,000 becomes 2500 and then 2; a null player
            // throws and the tick is skipped.
            long time = this.owner.player.getMediaTime();
            time /= 1000;
            seconds = time / 1000;
            if (seconds >= 0) {
                this.owner.notifyListeners("progress", new Long(seconds));
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }
}
