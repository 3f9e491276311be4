/*
 * Schedules fetch tasks and controls a start/pause/resume/stop timer.
 */
package unnamed;

public interface Scheduler {
    void scheduleTask(Fetcher fetcher, long delay, Object data);

    void start();

    void pause();

    void resume();

    void arm(long duration);

    void stop();
}
