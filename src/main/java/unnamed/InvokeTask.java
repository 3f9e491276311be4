/*
 * Runs one unit of work on a thread: either showing a screen, or running a wrapped Runnable in a
 * way chosen by a mode number. A screen task either makes the screen current at once or, when a
 * painter is given, waits for an Alert to be disposed and then sets that painter as its
 * background. Mode 0 and mode 2 tasks work together through DeviceInfo.lock: a mode 2 task polls
 * until the mode 0 task it wraps marks itself done and notifies. invokeLater puts Runnables on a
 * shared queue guarded by LOCK, and at most three mode 4 worker threads take from it without end.
 */
package unnamed;

import java.util.Vector;

final class InvokeTask implements Runnable
{
    private static final Object LOCK = new Object();
    /**
     * FIFO queue of Runnables from invokeLater; it is read and changed only while holding LOCK.
     */
    private static Vector tasks = new Vector();
    /**
     * Counts the workers started by invokeLater. Workers loop forever, so the count only grows and
     * caps the pool at maxThreads.
     */
    private static int activeThreads = 0;
    private static int maxThreads = 3;
    private static int idleThreads = 0;
    /**
     * Set by mode 0 before it notifies, and at the end of run for screen tasks with a painter and
     * for modes 1, 2 and 3.
     */
    private boolean done = false;
    private Runnable task;
    private int mode;
    /**
     * Holds the RuntimeException thrown by a mode 1 task. Other modes let exceptions leave run.
     */
    private RuntimeException failure;
    private BaseForm screen;
    private Painter transition;
    private boolean animate;

    /**
     * Screen task: task stays null and screen is non-null, so run takes the screen branch and
     * ignores mode.
     */
    public InvokeTask(BaseForm screen, Painter transition, boolean animate) {
        this.screen = screen;
        this.transition = transition;
        this.animate = animate;
    }

    /**
     * Runnable task: screen stays null, so run dispatches on mode.
     */
    public InvokeTask(Runnable task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    public final RuntimeException getFailure() {
        return failure;
    }

    public final boolean isDone() {
        return done;
    }

    public final void run() {
        if(this.screen != null) {
            if(transition == null) {
                // Returns before done is set, so isDone stays false for this kind of task.
                DeviceInfo.getInstance().setCurrent(this.screen, animate);
                return;
            }

            // When a transition is given, the screen must be an Alert. The painter is set only
            // after it is disposed, checked every 40 ms.
            Alert alert = (Alert) this.screen;

            while(!alert.isDisposed()) {
                try {
                    synchronized(DeviceInfo.lock) {
                        // A timed wait, so no notify is needed: disposal is noticed within about
                        // 40 ms.
                        DeviceInfo.lock.wait(40L);
                    }
                } catch(InterruptedException e) {
                }
            }

            this.screen.getStyle().setBgPainter(transition);
        } else {
            switch(mode) {
                case 0:
                    // If the task throws, done is never set and nobody is notified; a mode 2
                    // waiter then keeps polling.
                    task.run();
                    // done is set before notifying, so a woken mode 2 waiter already sees it as
                    // done.
                    done = true;
                    synchronized(DeviceInfo.lock) {
                        // notify wakes a single waiter. Mode 2 also wakes every 10 ms on its own,
                        // so a wakeup that goes elsewhere only delays it.
                        DeviceInfo.lock.notify();
                    }
                    return;

                case 1:
                    try {
                        task.run();
                    } catch(RuntimeException e) {
                        // The exception is kept for getFailure instead of reaching the thread, and
                        // done is still set after the switch.
                        failure = e;
                    }
                    break;

                case 2:
                    // Waits on the shared lock in 10 ms steps until its task, a mode 0 task run
                    // elsewhere, is done.
                    while(!((InvokeTask) task).isDone()) {
                        synchronized(DeviceInfo.lock) {
                            try {
                                DeviceInfo.lock.wait(10L);
                            } catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case 3:
                    DeviceInfo.getInstance().refreshDisplay();
                    break;

                case 4:
                    // worker loop: runs queued tasks, waiting while the queue is empty
                    while(true) {
                        Runnable runnable = null;
                        synchronized(LOCK) {
                            if(tasks.size() > 0) {
                                runnable = (Runnable) tasks.elementAt(0);
                                tasks.removeElementAt(0);
                            } else {
                                try {
                                    // Counted as idle only while waiting, so invokeLater
                                    // creates a new worker only when none is free.
                                    ++idleThreads;
                                    // wait releases LOCK, which lets invokeLater add a task and
                                    // notify this worker.
                                    LOCK.wait();
                                    --idleThreads;
                                } catch(InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if(runnable != null) {
                            // Runs outside LOCK, so other workers and invokeLater are not blocked
                            // while the task executes.
                            runnable.run();
                        }
                    }

                default:
                    break;
            }
        }

        done = true;
    }

    static void invokeLater(Runnable runnable) {
        // A new worker starts only when no worker is waiting and fewer than three exist. With
        // three busy workers, the task just waits in the queue.
        if(idleThreads == 0 && activeThreads < maxThreads) {
            ++activeThreads;
            // Thread names carry the running count, so the first worker is "invokeAndBlock1".
            new Thread(new InvokeTask(null, 4), "invokeAndBlock" + activeThreads).start();
        }

        synchronized(LOCK) {
            tasks.addElement(runnable);
            // Adding and notifying under the same lock means an idle worker wakes to find the task
            // in the queue.
            LOCK.notify();
        }
    }
}
