/*
 * Queues CopyableTable items and drives the player service registered as "MinezoPlayerIntf",
 * adding itself as that service's PlaybackListener on each play. play opens the first item's
 * "PlayListIntf.localfileurl" at its "ts" offset; player callbacks then update state and become
 * codes for every MessageHandler. RTSP errors and closes arm a retry: the item gets "rtspretry"
 * set to "3", the heartbeat queue is started, and onResult counts that down to a new play call.
 * onBack marks an item invalid so no retry runs for it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Plays CopyableTable items one at a time through the player service and passes events to
 * MessageHandlers as codes 1 to 6, named by getName. state is 1 when idle, 2 while a clip plays
 * and 3 after a clip has ended; play proceeds only from 1 or 3.
 */
public final class PlayList
implements ResultCallback,
PlaybackListener,
ScreenObserver,
MediaNode {
    private ServiceRegistry services;
    private Logger log;
    /**
     * Items waiting to play, kept in attach order.
     */
    private Vector items;
    private CopyableTable current;
    /**
     * Maps each item's "key" value to the item; attach and detach keep it next to items.
     */
    private Hashtable itemsByKey;
    private Vector listeners;
    /**
     * When false, onEndOfMedia reports the end but does not call play again; setEnabled sets it.
     */
    private boolean advance;
    /**
     * Event queue from Utils whose results arrive at onResult; it is armed with setRange(1000,
     * 1000) for RTSP retries and stopped by cancel.
     */
    private EventQueue heartbeat;
    private int state;

    /**
     * Only services is ready here; items, listeners, log and heartbeat come from initialize, so
     * activate or resolve must run before any other method.
     */
    public PlayList() {
        this.state = 1;
        this.services = ServiceRegistry.getInstance();
        this.current = null;
        this.itemsByKey = new Hashtable();
        this.advance = true;
    }

    public final void activate() {
        String[] dependencies = new String[]{"LogIntf.class"};
        this.services.registerWithDependencies("PlayListIntf", this, dependencies);
        this.initialize();
        this.log.writeListeners("Playlist service successfully activated");
    }

    private void initialize() {
        this.items = new Vector();
        this.listeners = new Vector();
        this.log = (Logger)this.services.lookup("LogIntf.class");
        Utils utils = (Utils)this.services.lookup("UtilsIntf.class.getName()");
        this.heartbeat = utils.getEventQueue();
        this.heartbeat.registerListener(this);
    }

    public final void setHandler(MessageHandler handler) {
        // A handler that is already present is not added twice, so it gets each event once.
        if (!listeners.contains(handler)) {
            listeners.addElement(handler);
        }
    }

    /**
     * Every handler receives the code, the current item (null before the first play) and the event
     * data.
     */
    private void notifyListeners(int eventType, Object eventData) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            MessageHandler handler = (MessageHandler)this.listeners.elementAt(i);
            handler.onMessage(eventType, this.current, eventData);
        }
    }

    public final void attach(CopyableTable item) {
        synchronized (this) {
            this.items.addElement(item);
            try {
                // Hashtable rejects a null key, so an item without "key" stays in items but is
                // left out of the map; the exception is swallowed.
                this.itemsByKey.put(item.get("key"), item);
            }
            catch (Exception e) {
                // empty catch block
            }
            return;
        }
    }

    public final void detach(CopyableTable item) {
        try {
            synchronized (this) {
                this.items.removeElement(item);
                this.itemsByKey.remove(item.get("key"));
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final void release() {
        synchronized (this) {
            // Clears only the queue and state; current and the player are left as they are.
            this.items.removeAllElements();
        }
        this.state = 1;
    }

    public final void unhook() {
        // Removes the listener that play adds, and also removes this object from the screen's
        // observers.
        PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
        player.removeListener(this);
        Screen screen = (Screen)this.services.lookup("MinezoPlayerScreenIntf");
        screen.removeObserver(this);
    }

    /**
     * Always plays the first item and never removes it, so the next play call plays it again unless
     * it was detached. Throws EmptyPlayListException on an empty list. Any failure sets state back
     * to 1 so a later call can try again.
     */
    public final void play() throws EmptyPlayListException {
        try {
            String url;
            synchronized (this) {
                if (this.items.isEmpty()) {
                    throw new EmptyPlayListException("Play list is empty");
                }
                // State 2 means a clip is already playing, so the call is logged and dropped
                // without throwing.
                switch (this.state) {
                    default:
                        Logger logger = this.log;
                        StringBuffer message = new StringBuffer().append("pl. play ignored: state=");
                        int currentState = this.state;
                        logger.writeListeners(message.append(currentState).toString());
                        return;
                    case 1: 
                    case 3: 
                }
                // Set inside the lock so a concurrent play call sees 2 and is ignored.
                this.state = 2;
                this.current = (CopyableTable)this.items.firstElement();
                url = (String)this.current.get("PlayListIntf.localfileurl");
            }
            // The lookup and openItem run outside the lock; openItem returns once the creating
            // thread starts, so creation errors come back later through onException, not from this
            // method.
            PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
            player.addListener(this);
            // The "ts" entry becomes the start text, so Long 1500 gives "1500"; without it, "0" is
            // sent.
            Long startOffset = (Long)this.current.get("ts");
            String startTime = "0";
            if (startOffset != null) {
                startTime = startOffset.toString();
            }
            Logger logger = this.log;
            StringBuffer buffer = new StringBuffer().append("playlist: starting player:");
            StringBuffer message = buffer.append(startTime).append(", ").append(url);
            String text = message.toString();
            logger.writeListeners(text);
            player.openItem(url, startTime, this.current);
            return;
        }
        catch (Exception e) {
            // Also catches the empty-list exception; state is reset and the same exception is
            // rethrown.
            this.state = 1;
            throw e;
        }
    }

    public final void setEnabled(boolean enabled) {
        this.advance = enabled;
    }

    public final void stop() {
        this.state = 1;
        PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
        player.stop();
        this.notifyListeners(4, null);
    }

    public final void onStarted() {
        this.notifyListeners(1, null);
    }

    /**
     * Because play never removes the first item, a handler that wants the queue to move on must
     * detach the finished item while handling code 2; if that empties the list, code 3 follows and
     * play is not called.
     */
    public final void onEndOfMedia() {
        this.log.writeListeners("playlist: clip ended");
        this.state = 3;
        this.notifyListeners(2, null);
        if (this.items.isEmpty()) {
            this.notifyListeners(3, null);
            return;
        }
        if (!this.advance) {
            return;
        }
        try {
            this.play();
            return;
        }
        catch (Exception e) {
            // A failed automatic play becomes code 6, with the exception as data.
            this.notifyListeners(6, e);
            return;
        }
    }

    /**
     * Resets state so play can run again; an RTSP item arms the retry countdown before code 6 is
     * sent with the received object. A null current item or URL is swallowed and the code is still
     * sent.
     */
    public final void onException(String name, Object object) {
        this.log.writeListeners(new StringBuffer().append("player exception: ").append(name).toString());
        this.state = 1;
        try {
            String url = (String)this.current.get("PlayListIntf.localfileurl");
            if (url.startsWith("rtsp://")) {
                this.current.put("rtspretry", "3");
                this.heartbeat.setRange(1000, 1000);
            }
        }
        catch (Exception e) {
            // empty catch block
        }
        this.notifyListeners(6, object);
    }

    public final Object resolve() {
        // Returns a new, initialized PlayList that is not registered with the services and has its
        // own items and handlers.
        PlayList concrete = new PlayList();
        concrete.initialize();
        return concrete;
    }

    public final String getName(int type) {
        // A code outside 1 to 6 keeps "unknown".
        String name = "unknown";
        switch (type) {
            case 1: {
                name = "item-started";
                break;
            }
            case 2: {
                name = "item-completed";
                break;
            }
            case 3: {
                name = "list-completed";
                break;
            }
            case 4: {
                name = "player-stopped";
                break;
            }
            case 5: {
                name = "progress";
                break;
            }
            case 6: {
                name = "exception";
            }
        }
        return name;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final void onStopped() {
        this.state = 1;
        this.notifyListeners(4, null);
    }

    public final void onPauseClicked() {
        // Unlike pause, this swallows any failure, including a missing player service.
        try {
            PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
            player.pause();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final boolean isPaused() {
        PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
        return player.isPaused();
    }

    public final void pause() {
        PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
        player.pause();
    }

    public final void resume() {
        PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
        player.resume();
    }

    public final void onResumeClicked() {
        try {
            PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
            player.resume();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Marks the current item "invalid"; onClosed and onResult then leave it alone.
     */
    public final void onBack() {
        try {
            Logger logger = this.log;
            StringBuffer buffer = new StringBuffer().append("plist: trans set invalid: ");
            Object key = this.current.get("key");
            StringBuffer message = buffer.append(key);
            String text = message.toString();
            logger.warn(text);
            this.current.put("invalid", "true");
            // Cancelling the heartbeat stops a retry countdown already armed for this item.
            this.heartbeat.cancel();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * An RTSP item arms the retry countdown and returns without ending; any other URL, or an
     * exception such as a null current item, falls through to onEndOfMedia, which sends code 2 and
     * may play again.
     */
    public final void onError() {
        try {
            String url = (String)this.current.get("PlayListIntf.localfileurl");
            Logger logger = this.log;
            StringBuffer message = new StringBuffer().append("pl.playererror: url=").append(url);
            String text = message.toString();
            logger.writeListeners(text);
            if (url.startsWith("rtsp://")) {
                this.current.put("rtspretry", "3");
                this.heartbeat.setRange(1000, 1000);
                return;
            }
        }
        catch (Exception e) {
            Logger logger = this.log;
            StringBuffer buffer = new StringBuffer().append("pl.playererror: ex=");
            String reason = e.toString();
            StringBuffer message = buffer.append(reason);
            String text = message.toString();
            logger.writeListeners(text);
        }
        this.onEndOfMedia();
    }

    public final void onProgress(Long time) {
        try {
            this.notifyListeners(5, time);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final void onClosed() {
        try {
            // State goes to 1 first, even for an invalid item; only a valid RTSP item arms a
            // retry, and handlers get no code here.
            this.state = 1;
            if (this.current.containsKey("invalid")) {
                this.log.writeListeners("pl.playerClosed: trans invalid");
                return;
            }
            String url = (String)this.current.get("PlayListIntf.localfileurl");
            Logger logger = this.log;
            StringBuffer message = new StringBuffer().append("pl.playerclosed: url=").append(url);
            String text = message.toString();
            logger.writeListeners(text);
            if (url.startsWith("rtsp://")) {
                this.current.put("rtspretry", "3");
                this.heartbeat.setRange(1000, 1000);
            }
            return;
        }
        catch (Exception e) {
            Logger logger = this.log;
            StringBuffer buffer = new StringBuffer().append("pl.playerclosed: ex=");
            String reason = e.toString();
            StringBuffer message = buffer.append(reason);
            String text = message.toString();
            logger.writeListeners(text);
            return;
        }
    }

    /**
     * Counts heartbeat results down from the "rtspretry" text: "3" becomes "2", then "1", and the
     * third result reaches 0, removes the key, cancels the heartbeat and calls play. A result with
     * no key or for an invalid item does nothing; a bad number or failed play is only logged.
     */
    public final void onResult(Object data) {
        try {
            if (this.current.containsKey("invalid")) {
                this.log.writeListeners("pl.heartbeat: invalid trans, ignored");
                return;
            }
            String retryValue = (String)this.current.get("rtspretry");
            if (retryValue == null) {
                return;
            }
            int retries = Integer.parseInt(retryValue);
            if (--retries <= 0) {
                this.current.remove("rtspretry");
                this.heartbeat.cancel();
                this.log.writeListeners("pl.heartbet: playing now...");
                this.play();
                return;
            }
            this.current.put("rtspretry", new StringBuffer().append("").append(retries).toString());
            return;
        }
        catch (Exception e) {
            Logger logger = this.log;
            StringBuffer buffer = new StringBuffer().append("pl.hearbeat: ");
            String reason = e.toString();
            StringBuffer message = buffer.append(reason);
            String text = message.toString();
            logger.writeListeners(text);
            return;
        }
    }

    /**
     * Both size callbacks call reset, which uses StreamPlayer's fullScreen flag; neither changes
     * that flag.
     */
    public final void onFitScreen() {
        try {
            PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
            player.reset();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final void onOriginalSize() {
        try {
            PlayerControl player = (PlayerControl)this.services.lookup("MinezoPlayerIntf");
            player.reset();
            return;
        }
        catch (Exception e) {
            return;
        }
    }
}
