package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * the <code>Heartbeat</code> implements a callback timer with a listener
 * and a callback payload instance, to fire a call on the listener's onResult()
 * method with the payload  as parameter on every timeout.<p>
 *
 * The timer may be restarted by calling <code>setRange()</code> again, and
 * stopped by calling <code>cancel()</code>.
 *
 */
public final class Heartbeat implements EventQueue {
  private Timer timer = null;
  private TimerTask task = null;
  private boolean running = true;

  private ResultCallback listener = null;
  private long lastTime = 0L;
  private boolean started = false;
  private Logger log =
    (Logger) ServiceRegistry.getInstance().lookup("LogIntf.class");

  private Object payload = null;

  /**
   * creates a heartbeat with no timer scheduled
   *
   */
  public Heartbeat() {
  }

  /**
   * sets the payload passed to the listener on every fire
   * @param o Object the payload
   */
  public final void setPayload(Object o) {
    payload = o;
  }

  /**
   * (re)starts the timer
   * @param delay long number of millisecs before first fire
   * @param interval long number of millisecs between subsequent fires
   */
  public final void setRange(long delay, long interval) {
    try {

      // A cancelled java.util.Timer cannot schedule again, so every (re)start uses a fresh Timer
      // and started stays false until scheduling succeeds.
      if (timer == null) {
        timer = new Timer();
        started = false;
      } else {
        timer.cancel();
        timer = new Timer();
        started = false;
      }

      if (task != null) {
        task.cancel();
      }

      // A TimerTask cannot be scheduled twice, so each start needs a new task.
      task = new HeartbeatTask(this);

      lastTime = System.currentTimeMillis();

      // An interval of zero or less fires once after delay.
      if (interval > 0) {
        timer.schedule(task, delay, interval);
      } else {
        timer.schedule(task, delay);
      }

      started = true;
    } catch (Exception e) {
      log.writeToFile("heartbeat.start: " + e.toString());

      // On failure the timer is dropped and started stays false; if timer is still null, the inner
      // catch absorbs the error.
      try {
        timer.cancel();
        timer = null;
        started = false;
      } catch (Exception exb) {
        ;
      }
    }
  }

  /**
   * stops the timer and cancels its task
   */
  public final void cancel() {
    try {
      if (timer != null) {
        started = false;
        timer.cancel();
      }

      timer = null;

      if (task != null) {
        task.cancel();
        task = null;
      }
    } catch (Exception e) {
      log.writeToFile("heartbeat.cancel: " + e.toString());
    }
  }

  /**
   * Reports whether a schedule is active, which is not the running field checked by the task.
   */
  public final boolean isRunning() {
    return started;
  }

  /**
   * register the call back listener
   * @param list ResultCallback the listener
   */
  public final void registerListener(ResultCallback list) {
    listener = list;
  }

  /**
   * inner task that runs on the heartbeat interval and passes the payload
   * to the listener
   *
   */
  final static class HeartbeatTask extends TimerTask {
    private final Heartbeat owner;

    private HeartbeatTask(Heartbeat owner) {
      this.owner = owner;
    }

    public final void run() {
      if (!owner.running) {
        return;
      }

      if (owner.listener != null) {
        long curtime = System.currentTimeMillis();
        // The listener runs on the Timer's own thread; lastTime records the time the call began.
        owner.listener.onResult(owner.payload);
        owner.lastTime = curtime;
      }
    }
  }
}
