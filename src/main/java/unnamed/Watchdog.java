package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The transports' watchdog (Utils.getNetwork): arm(t) arms it for t ms, stop disarms it, resume
 * re-arms it with the last delay, pause disarms it for good until start. On expiry it calls the
 * fetcher's onTimeout with the scheduled data.
 */
public final class Watchdog implements Scheduler {
    private static final Timer timer = new Timer();
    private Fetcher fetcher;
    private long delay;
    private Object data;
    private TimerTask task;
    private boolean killed;

    public final synchronized void scheduleTask(Fetcher fetcher, long delay, Object data) {
        this.fetcher = fetcher;
        this.delay = delay;
        this.data = data;
    }

    public final synchronized void start() {
        killed = false;
    }

    public final synchronized void pause() {
        stop();
        killed = true;
    }

    public final void resume() {
        arm(delay);
    }

    public final synchronized void arm(long duration) {
        stop();
        delay = duration;
        if (!killed && fetcher != null) {
            task = new TimerTask() {
                public void run() {
                    try {
                        fetcher.onTimeout(data);
                    } catch (RuntimeException e) {
                        // the shared timer must outlive a failing fetcher
                    }
                }
            };
            timer.schedule(task, duration);
        }
    }

    public final synchronized void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
