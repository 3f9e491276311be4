/*
 * Owns the MMAPI Player behind "MinezoPlayerIntf". openItem closes any old player and starts a
 * CreatePlayerThread, which builds the new one and calls startPlayer to realize, prefetch, set up
 * video and volume, and start it. MMAPI events arrive in playerUpdate, which closes the player on
 * end of media or error and restarts a one-second ProgressTask on start, then forwards the event
 * name through notifyListeners. The player field is written by CreatePlayerThread and read by
 * ProgressTask and the control methods, and it is null between closePlayer and the next creation.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Player service registered as "MinezoPlayerIntf". It holds at most one MMAPI Player, passes its
 * events on to PlaybackListener objects, and keeps a volume level from 0 to 100 that carries over
 * from one player to the next.
 */
public final class StreamPlayer
implements PlayerControl, PlayerListener {
    /**
     * Stays null until activate, so listeners can be added only after activation.
     */
    private Vector listeners;
    /**
     * Set by openItem before the player exists and cleared by closePlayer, so getCurrentItem can
     * return an item while creation is still running.
     */
    private volatile CopyableTable currentItem;
    ServiceRegistry services = ServiceRegistry.getInstance();
    /**
     * Wanted level from 0 to 100, kept across players; startPlayer and the "started" event push it
     * to each new player's VolumeControl.
     */
    private int volume = 90;
    private boolean paused;
    volatile Player player;
    volatile Logger log;
    private Timer progressTimer;
    /**
     * True from the constructor until setMuted; while true, closePlayer and CreatePlayerThread
     * look up "FdloadAppIntf".
     */
    volatile boolean active;
    private boolean fullScreen;
    /**
     * Read by ProgressTask on every tick; "started" sets it and "stopped" clears it, so a paused
     * player sends no progress.
     */
    boolean timerEnabled;
    LockRegistry trace;

    /**
     * The timer made here is cancelled by the first closePlayer, which openItem always calls; each
     * "started" event makes a new one.
     */
    public StreamPlayer() {
        this.active = true;
        this.fullScreen = true;
        this.timerEnabled = true;
        this.trace = LockRegistry.getInstance();
        this.progressTimer = new Timer();
    }

    public final void activate() {
        String[] dependencies = new String[]{"LogIntf.class"};
        this.services.registerWithDependencies("MinezoPlayerIntf", this, dependencies);
        this.listeners = new Vector();
        this.log = (Logger)this.services.lookup("LogIntf.class");
        this.paused = false;
        this.currentItem = null;
        this.log.writeListeners("Vidmo player service successfully activated");
    }

    public final void setMuted(boolean muted) {
        this.active = false;
    }

    public final boolean setFullScreen(boolean fullScreen) {
        // Only records the choice; it takes effect on the next reset, from startPlayer or a size
        // callback.
        this.fullScreen = fullScreen;
        return this.fullScreen;
    }

    /**
     * Without a player or VideoControl the exception is logged and nothing changes; in windowed
     * mode the video is sized to the screen's video width and height at the top-left corner.
     */
    public final void reset() {
        try {
            Screen screen = (Screen)this.services.lookup("MinezoPlayerScreenIntf");
            VideoControl control = (VideoControl)this.player.getControl("VideoControl");
            if (this.fullScreen) {
                control.setDisplayFullScreen(this.fullScreen);
                return;
            }
            control.setDisplayFullScreen(false);
            control.setDisplaySize(screen.getVideoWidth(), screen.getVideoHeight());
            control.setDisplayLocation(0, 0);
            return;
        }
        catch (Exception e) {
            this.log.writeListeners(new StringBuffer().append("vidmoplayer: rescale failed: ").append(e).toString());
            return;
        }
    }

    void closePlayer() {
        // Each of stop, deallocate and close has its own try, so one failure does not skip the
        // rest, and the reference is dropped afterwards. The progress timer is cancelled and set
        // to null because a cancelled Timer cannot schedule again.
        this.currentItem = null;
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        try {
            if (this.player != null) {
                if (this.player.getState() == Player.CLOSED) {
                    this.player = null;
                } else {
                    try {
                        this.player.stop();
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                    try {
                        this.player.deallocate();
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                    try {
                        this.player.close();
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                    this.player = null;
                }
            } else {
                this.player = null;
            }
        }
        catch (Exception e) {
            this.log.writeListeners(new StringBuffer().append("jp.closeplayer: ").append(e.toString()).toString());
        }
        if (this.active) {
            this.services.lookup("FdloadAppIntf");
            return;
        }
    }

    public final void addListener(PlaybackListener listener) {
        // Duplicates are ignored so a listener gets each event once; PlayList calls this on every
        // play.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.addElement(listener);
    }

    public final void removeListener(PlaybackListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Maps event names to callbacks: "progress" to onProgress, "started" to onStarted, "endOfMedia"
     * to onEndOfMedia, "closed" to onClosed, "error" to onError, "player_stopped" to onStopped. Device
     * events and any other name reach no listener.
     */
    void notifyListeners(String event, Object obj) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            PlaybackListener listener = (PlaybackListener)this.listeners.elementAt(i);
            if (event.equals("progress")) {
                listener.onProgress((Long)obj);
                continue;
            }
            if (event.equals("started")) {
                listener.onStarted();
                continue;
            }
            if (event.equals("endOfMedia")) {
                listener.onEndOfMedia();
                continue;
            }
            if (event.equals("closed")) {
                listener.onClosed();
                continue;
            }
            if (event.equals("deviceUnavailable") || event.equals("deviceAvailable")) continue;
            if (event.equals("error")) {
                listener.onError();
                continue;
            }
            if (!event.equals("player_stopped")) continue;
            listener.onStopped();
        }
    }

    public final void openItem(String url, String startTime, CopyableTable transaction) {
        this.closePlayer();
        // Any other prefix raises a checked Exception through throwUnchecked before currentItem
        // changes, although the old player is already closed. The start time becomes the thread's
        // tag, and openItem returns as soon as the thread starts.
        if (!url.startsWith("file://") && !url.startsWith("mem://") && !url.startsWith("rms://") && !url.startsWith("rtsp://")) {
            throw StreamPlayer.<RuntimeException>throwUnchecked(new Exception(new StringBuffer().append("Invalid url for playback: ").append(url).toString()));
        }
        this.currentItem = transaction;
        CreatePlayerThread thread = new CreatePlayerThread(this, url, transaction, startTime);
        thread.start();
    }

    public final void pause() {
        // With no player this does nothing; if stop fails, the MediaException is rethrown
        // unchecked and paused keeps its old value.
        this.trace.unlock("MinezoPlayerIntf.playerpause");
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (MediaException e) {
            throw throwUnchecked(e);
        }
        this.paused = true;
    }

    public final void resume() {
        // Works like pause: a failed start is rethrown unchecked and leaves paused set.
        this.trace.unlock("MinezoPlayerIntf.playerresume");
        if (this.player == null) {
            return;
        }
        try {
            this.player.start();
        } catch (MediaException e) {
            throw throwUnchecked(e);
        }
        this.paused = false;
    }

    /**
     * Returns the paused flag, which is true after pause and false after resume or startPlayer.
     */
    public final boolean isPaused() {
        return this.paused;
    }

    public final void stop() {
        // Listeners get "player_stopped" even when no player existed.
        this.closePlayer();
        this.notifyListeners("player_stopped", null);
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // The event is forwarded only after local handling, so listeners hearing "endOfMedia" or
        // "error" find the player already closed.
        this.log.writeListeners(new StringBuffer().append("jp.pupdate: ").append(event).toString());
        if (event.equals("endOfMedia")) {
            this.closePlayer();
        } else if (event.equals("started")) {
            // Reapplies the stored volume to the started player; a missing control is ignored.
            int level = this.volume;
            try {
                VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
                control.setLevel(level);
            }
            catch (Exception e) {
                // empty catch block
            }
            long period = 1000;
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer = null;
            }
            this.timerEnabled = true;
            // A fresh Timer is needed because the old one may have been cancelled; ticks start
            // after 1000 ms and repeat every 1000 ms.
            this.progressTimer = new Timer();
            try {
                this.progressTimer.scheduleAtFixedRate(new ProgressTask(this), period, period);
            }
            catch (Exception e) {
                this.log.writeToFile(new StringBuffer().append("jp.startimer: ").append(e.toString()).toString());
            }
        } else if (event.equals("stopped")) {
            // Only silences ProgressTask; the timer keeps running until the next closePlayer or
            // start.
            this.timerEnabled = false;
        } else if (event.equals("deviceUnavailable")) {
            // nothing to do until the device is available again
        } else if (event.equals("deviceAvailable")) {
            try {
                // resume() starts the player again once the device is back.
                this.resume();
            }
            catch (Exception e) {
                this.log.writeListeners(new StringBuffer().append("jp.pupdate: resume: ").append(e.toString()).toString());
            }
        } else if (event.equals("error")) {
            this.log.writeToFile(new StringBuffer().append("jp.pupdate: error: ").append(data).toString());
            this.closePlayer();
        }
        this.notifyListeners(event, data);
    }

    public final int raiseVolume() {
        // Adds 10 to the level the VolumeControl reports, capped at 100, so 95 becomes 100, and
        // stores the result. With no player or control, the catch adds 10 to the stored volume
        // instead, so the level still changes for the next player.
        int level = this.volume;
        try {
            VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
            level = control.getLevel();
            if ((level += 10) > 100) {
                level = 100;
            }
            this.volume = level;
            control.setLevel(level);
        }
        catch (Exception e) {
            if ((level += 10) > 100) {
                level = 100;
            }
            this.volume = level;
        }
        return level;
    }

    /**
     * Lowers the volume by 10, floored at 0; for example, 5 becomes 0. It falls back the same way
     * as raiseVolume.
     */
    public final int lowerVolume() {
        int level = this.volume;
        try {
            VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
            level = control.getLevel();
            if ((level -= 10) < 0) {
                level = 0;
            }
            this.volume = level;
            control.setLevel(level);
        }
        catch (Exception e) {
            if ((level -= 10) < 0) {
                level = 0;
            }
            this.volume = level;
        }
        return level;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final CopyableTable getCurrentItem() {
        return this.currentItem;
    }

    void startPlayer(String contentType) throws Exception {
        // Called by CreatePlayerThread once player is set. Realize runs only from UNREALIZED and
        // prefetch only from REALIZED, so a player already past those states skips them. Video
        // content without a VideoControl throws VideoControlException, which CreatePlayerThread
        // reports through notifyError.
        this.player.addPlayerListener(this);
        int initialState = this.player.getState();
        if (initialState == Player.UNREALIZED) {
            this.trace.unlock("MinezoPlayerIntf.realize");
            this.player.realize();
        }
        int realizedState = this.player.getState();
        if (realizedState == Player.REALIZED) {
            this.trace.unlock("MinezoPlayerIntf.prefetch");
            this.player.prefetch();
        }
        if (contentType.startsWith("video/")) {
            VideoControl videoControl = (VideoControl)this.player.getControl("VideoControl");
            if (videoControl == null) {
                throw new VideoControlException("Device does not support video control");
            }
            Screen screen = (Screen)this.services.lookup("MinezoPlayerScreenIntf");
            screen.makeCurrent();
            // A failed initDisplayMode is only logged; the setVisible and reset calls after it
            // still run.
            try {
                videoControl.initDisplayMode(1, screen.getCanvas());
            }
            catch (Exception e) {
                Logger logger = this.log;
                String prefix = "jplayer.start: [ignored]: ";
                StringBuffer message = new StringBuffer().append(prefix).append(e.toString());
                logger.writeToFile(message.toString());
            }
            videoControl.setVisible(true);
            videoControl.setDisplayFullScreen(false);
            screen.showMenu();
            // Applies the layout chosen by setFullScreen over the defaults set above.
            this.reset();
        }
        VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        // The device is changed only when its level differs from the stored one; a stored 100 is
        // first lowered to 99 and sent, and the level the control then reports becomes the stored
        // volume.
        if (volumeControl != null && this.volume != volumeControl.getLevel()) {
            if (100 == this.volume) {
                --this.volume;
            }
            volumeControl.setLevel(this.volume);
            this.volume = volumeControl.getLevel();
        }
        this.trace.unlock("MinezoPlayerIntf.playerstart");
        this.player.start();
        this.paused = false;
    }

    void notifyError(Exception error) {
        // Each listener gets the exception's text as the name and the exception itself as data.
        for (int i = 0; i < this.listeners.size(); ++i) {
            PlaybackListener listener = (PlaybackListener)this.listeners.elementAt(i);
            listener.onException(error.toString(), error);
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
