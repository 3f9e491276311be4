/*
 * Single callback handler that drives application start-up and channel loading in response to core
 * results. The constructor registers itself with the core and requests an app sync.
 * onAppSyncResult then requests authorisation, and onAppAuthResult parses the app spec into
 * commands, cached items and settings before requesting the recent channel list. onChannelResult
 * chains the featured, popular and default lists, then starts thumbnail loading. loadThumbnails
 * fills the static pendingKeys queue, and processPending and onBinaryResult download the
 * thumbnails one at a time. Failures go to showError, which sends a report and shows an error
 * form.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PlayerController
implements UiHandler, ObjectStore, ObjectSink, CoreEventListener, LogEntry
{
    private boolean ignoreEvents;
    /**
     * Singleton created on the first getInstance call.
     */
    private static PlayerController instance;
    private AppController app;
    private HashtableList channelList;
    private int mode;
    /**
     * Starts empty and is set from a PlaybackError message. Every later report includes it.
     */
    private String errorMessage = "";
    /**
     * Built image URLs waiting to be downloaded, in FIFO order; processPending takes the head.
     */
    private static Vector pendingKeys = new Vector(10, 6);
    private Hashtable pendingUrls = new Hashtable(10);
    /**
     * Thumbnails of mode 1 lists, oldest first. It is capped so that reaching 12 entries moves the
     * oldest to evictedUrls.
     */
    private static Vector recentUrls = new Vector(10, 6);
    /**
     * Thumbnails dropped from recentUrls. processPending deletes their stores once the queue
     * empties on a ClipPlayerScreen.
     */
    private static Vector evictedUrls = new Vector(10, 6);
    private static Vector screenStack = new Vector(6, 2);
    /**
     * The cmd value of each app spec element, in element order.
     */
    private static String[] commands;
    /**
     * Counts binary results whose index is not 2.
     */
    private static int pendingCount;
    private String baseUrl;
    /**
     * Thumbnails seen by mode 0 loads. cleanupCache keeps these and deletes the other cached
     * entries.
     */
    private Vector trackedUrls = new Vector(9, 9);

    /**
     * One-shot switch: while set, the next onEvent, onChannelResult or onSearchDone call does
     * nothing except reset it to false.
     */
    public final void setIgnoreEvents(boolean ignoreEvents) {
		this.ignoreEvents = ignoreEvents;
	}

    /**
     * Exceptions from core set-up are swallowed, so the controller is built even if initialisation
     * or the sync request fails.
     */
    private PlayerController(AppController app) {
        this.app = app;

        try {
            app.getCore().initialize(this, this, this, this, app.getMIDlet());
            app.getCore().flushLog();
            app.getCore().requestAppSync(this);
        } catch (Exception e) {
        }

        // Startup mode 0 leaves the stream alone; any other value pauses it.
        switch(app.getSettings().getStartupMode()) {
            case 0:
                break;
            default:
                app.getCore();
                AppCore.pauseStream();
                break;
        }

        ServiceLocator.getInstance();
        ServiceLocator.getCache().loadList(0);
    }

    /**
     * The app argument is used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static PlayerController getInstance(AppController app) {
        if(instance == null) {
            instance = new PlayerController(app);
        }

        return instance;
    }

    /**
     * Codes 2, 5 and 10 return to the current form, and code 6 reports a failed request. Code 1
     * and any other code do nothing.
     */
    public final void onEvent(Object event, int code) {
        if(ignoreEvents) {
            ignoreEvents = false;
            return;
        }

        switch(code) {
            default:
                break;
            
            case 1:
                break;
            
            case 2:
                // When help was shown, code 2 clears that flag and returns to the main screen with
                // tabs reset, instead of to the current form.
                if(MediaPlayerCanvas.helpShown) {
                    MediaPlayerCanvas.helpShown = false;
                    BrowseScreen.resetTabs(0);
                    app.getMainScreen().refreshLayout();
                    app.getMainScreen().show();
                    return;
                }
                
                // Codes 2, 5 and 10 go back to the current form, or re-show the main screen if
                // there is none; failures here are ignored.
                try {
                    if(app.getNavInfo().getCurrentForm() != null) {
                        app.getNavInfo().getCurrentForm().show();
                    } else {
                        app.getMainScreen().repaintScreen();
                    }
                    return;
                } catch(Exception e) {
                    return;
                }
            
            case 5:
                try {
                    if(app.getNavInfo().getCurrentForm() != null) {
                        app.getNavInfo().getCurrentForm().show();
                    } else {
                        app.getMainScreen().repaintScreen();
                    }
                } catch(Exception e) {
                }
                break;
            
            case 6: {
                // A retryable request is reissued. Otherwise the exception type picks the error:
                // SecurityException gives type 0 with exit, PlaybackError gives type 1,
                // CancelException gives type 0 without exit, and anything else gives type 3.
                if(app.getCore().canRetry(event)) {
                    try {
                        app.getCore().reissueRequest(event);
                    } catch(Exception e) {
                        showError((byte) 3, false, e);
                    }
                    return;
                }
                
                app.getCore();
                Exception e;
                if((e = AppCore.getException(event)) instanceof SecurityException) {
                    showError((byte) 0, true, e);
                    return;
                }
                
                if(e instanceof PlaybackError) {
                    // Stored before showError so the playback reports carry the failure message.
                    errorMessage = e.getMessage();
                    showError((byte) 1, false, e);
                    return;
                }
                
                if(e instanceof CancelException) {
                    showError((byte) 0, false, e);
                    return;
                }
                
                showError((byte) 3, false, e);
                return;
            }
            
            case 10:
                try {
                    if(app.getNavInfo().getCurrentForm() != null) {
                        app.getNavInfo().getCurrentForm().show();
                    } else {
                        app.getMainScreen().repaintScreen();
                    }
                } catch(Exception e) {
                }
                break;
        }
    }

    public final void onVersionBlocked(Object value) {
        // The flag is true here and false in onUpgradeAvailable, where both values are passed on.
        new UpgradeScreen(app, true, value, null);
    }

    public final void onUpgradeAvailable(Object first, Object second) {
        new UpgradeScreen(app, false, first, second);
    }

    public final void onAppAuthResult(Object key, int index, Object value) {
        // Index 4 is the failure path: retry authorisation if the core allows it, otherwise show
        // error type 2 with exit.
        if(4 == index) {
            if(app.getCore().canRetry(key)) {
                try {
                    app.getCore().requestAppAuth(key);
                    return;
                } catch(Exception e) {
                    showError((byte) 2, true, e);
                    return;
                }
            }
            
            showError((byte) 2, true, null);
            return;
        }
        
        app.onCommand((short) 31);
        
        try {
            Hashtable appSpec = (Hashtable) ((Hashtable) value).get("appspec");
            Vector items = new Vector();
            // nelems gives the element count, and elements are keyed "elem-1" to "elem-N". For
            // example, "3" reads elem-1 to elem-3 into commands[0] to commands[2]. A missing
            // element throws into the outer catch, which skips the rest of parsing, but the
            // channel download below still runs.
            int count = Integer.parseInt((String) appSpec.get("nelems"));
            
            commands = new String[count];
            int i = 1;
            
            while(i <= count) {
                Hashtable elem;
                String pos = (String) (elem = (Hashtable) appSpec.get("elem-" + i)).get("pos");
                String idx = (String) elem.get("index");
                String cmd = (String) elem.get("cmd");
                String img = (String) elem.get("img");
                String text = (String) elem.get("text");
                commands[i - 1] = cmd;
                items.addElement(new ChannelInfo(pos, idx, "false", text, cmd, img));
                ++i;
            }
            
            ServiceLocator.getInstance();
            ServiceLocator.getCache().saveVector(items);
            Hashtable data = (Hashtable)value;
            
            try {
            	String[] titles;
            	String[] ids;
            	// Needs at least three home channels. With fewer, the index error is caught here
            	// and the settings keep their previous ids and names.
            	int homeCount = Integer.parseInt((String)data.get("homechcount"));
            	titles = new String[homeCount];
            	ids = new String[homeCount];
            	
            	for(int j = 1; j <= homeCount; j++)
            	{
            		ids[j-1] = (String) data.get("homechid" + j);
            		titles[j-1] = (String) data.get("homechtitle" + j);
            	}
            	String channelId=null;
            	
            	try{
            	// A missing value throws on equalsIgnoreCase and lands in the catch, so null,
            	// "null" and empty all become "defaultchannel".
            	channelId =(String)data.get("defaultchannel");
            	if(channelId.equalsIgnoreCase("null")||channelId.length()<=0)
            	channelId = "defaultchannel";         	
            	}
            	catch(Exception e)
            	{
            		channelId = "defaultchannel";
            	}
            	// Only the first three home ids and titles are stored, even when homechcount is
            	// larger.
            	this.app.getSettings().setChannelIds(ids[0], ids[1], ids[2],channelId);
                
                this.app.getSettings().setChannelNames(titles[0], titles[1], titles[2]);
            } catch( Exception e)
            {
            	
            }
            
            try {
            	this.app.getCore();
            	this.baseUrl = AppCore.getPsbaseVersion();
            	// For a version "v" on a 240x320 display this yields "v_240x320/index.xhtml". If
            	// it fails partway, baseUrl keeps what was assigned so far.
            	this.baseUrl = this.baseUrl + "_" 
            								+ DeviceInfo.getInstance().getDisplayWidth() 
            								+ "x" 
            								+ DeviceInfo.getInstance().getDisplayHeight() 
            								+ "/index.xhtml";
            	appSpec.get("wap-networktips-url");
            	
            	
            } catch(Exception e) {
            	
            }
            
            // City, country and country code are optional; the settings are only updated for the ones
            // present.
            Object city = data.get("city");
            
            if (city != null) {
                this.app.getSettings().setCity((String)city);
            }
            
            Object country = data.get("country");
            
            if (country != null) {
                this.app.getSettings().setCountry((String)country);
            }
            
            Object ccode = data.get("ccode");
            
            if (ccode != null) {
                this.app.getSettings().setCountryCode((String)ccode);
            }
            
        } catch(Exception e) {
        }
        
        // Starts the list chain in onChannelResult. The response is tagged with recentId so its result
        // can be recognised there.
        try {
            app.getStatusScreen().setStatus("Downloading Channels...");
            // The response is tagged with recentId so that onChannelResult can tell which list
            // arrived.
            Object response = app.getCore().requestChannel(AppSettings.recentId, null);
            app.getCore();
            AppCore.setAppOpaque(response, AppSettings.recentId);
        } catch(Exception e) {
            showError((byte) 3, true, e);
        }
    }

    public final void onAppSyncResult(Object key, int index) {
        // Command 30 is issued before checking success. Index 2 is the failure path: retry the
        // sync if possible, otherwise show error type 2 with exit.
        app.onCommand((short) 30);
        
        try {
            if(2 == index) {
                if(app.getCore().canRetry(key)) {
                    app.getCore().requestAppSync(key);
                } else {
                    showError((byte) 2, true, null);
                }
                return;
            }
            
            app.getStatusScreen().setStatus("Authorizing...");
            // A null key starts a fresh authorisation; retries in onAppAuthResult pass the failed
            // key instead.
            app.getCore().requestAppAuth(null);
        } catch(Exception e) {
            showError((byte) 2, true, e);
        }
    }

    public final HashtableList getChannelList() {
        return channelList;
    }

    public final void setState(byte value) {
    }

    public final void setSelection(int mode) {
        this.mode = mode;
    }

    public final int getSelection() {
        return mode;
    }

    /**
     * Handles a loaded list by the id its request was tagged with. The chain recent, then
     * featured, then popular, then default fills channel list slots 8, 6, 7 and 2 in turn. The
     * main screen is shown only once the popular list arrives.
     */
    public final void onChannelResult(Object key, int index, String name, Object value) {
        if(ignoreEvents) {
            ignoreEvents = false;
            return;
        }

        // Index 1 carries a loaded list. Index 2 is a failed request, retried under the same name
        // when the core allows it.
        switch(index) {
            case 1:
                channelList = (HashtableList) value;
                StringBuffer builder = (new StringBuffer()).append("");
                app.getCore();
                String id;
                // Appending to an empty buffer turns a null tag into the text "null", so the
                // comparisons below never throw on a missing tag.
                if((id = builder.append((String) AppCore.getAppOpaque(key)).toString()).equalsIgnoreCase(AppSettings.recentId)) {
                    AppController.setChannelList(8, channelList);
                    app.getStatusScreen().setStatus("Downloading Channels...");
                    app.loadData((byte) 6, AppSettings.featuredId);
                    return;
                }
                
                if(id.equalsIgnoreCase(AppSettings.featuredId)) {
                    AppController.setChannelList(6, channelList);
                    app.loadData((byte) 7, AppSettings.popularId);
                    return;
                }
                
                if(id.equalsIgnoreCase(AppSettings.popularId)) {
                    AppController.setChannelList(7, channelList);
                    // After the popular list arrives, the main screen is shown, cached list 0 is
                    // reloaded and the default list is requested, with any failure of that request
                    // ignored.
                    app.showMain();
                    ServiceLocator.getInstance();
                    ServiceLocator.getCache().loadList(0);
                    try {
                        app.loadData((byte) 2, AppSettings.defaultChannel);
                    } catch(Exception e) {
                    }
                    return;
                }
                
                String defaultId;
                defaultId = "";
                try {
                    defaultId = AppSettings.defaultChannel;
                } catch(Exception e) {
                }
                
                if(defaultId != null && id.equalsIgnoreCase(defaultId)) {
                    AppController.setChannelList(2, channelList);
                    
                    try {
                        BaseForm form;
                        if((form = DeviceInfo.getInstance().getCurrent()) instanceof BrowseScreen) {
                            // The main screen is told only when a BrowseScreen is current;
                            // otherwise the list is just stored.
                            app.getMainScreen().onChannelsLoaded();
                        }
                    } catch(Exception e) {
                    }
                    
                    // The three home lists load at position 0 in mode 0, so their thumbnails are
                    // added to trackedUrls.
                    this.loadThumbnails(AppController.getRecentList(), 0, 0);
                    this.loadThumbnails(AppController.getFeaturedList(), 0, 0);
                    this.loadThumbnails(AppController.getPopularList(), 0, 0);
                    return;
                }
                
                // Any other tag is treated as a clip list: its thumbnails load at position 1 in
                // mode 1, and a player screen opens on it.
                this.loadThumbnails(channelList, 1, 1);
                ClipPlayerScreen clipPlayer;
                (clipPlayer = new ClipPlayerScreen(app, channelList, app.getMainScreen())).show();
                break;
            
            case 2:
                if(app.getCore().canRetry(key)) {
                    try {
                        // The retried response is tagged with the same name so the chain above
                        // still recognises it.
                        Object response = app.getCore().requestChannel(name, key);
                        app.getCore();
                        AppCore.setAppOpaque(response, name);
                    } catch(Exception e) {
                        showError((byte) 3, false, e);
                    }
                    return;
                }
                
                showError((byte) 3, false, null);
                return;
            
            default:
                break;
        }
    }

    /**
     * Builds and sends a report for every error. It shows a form unless the message equals "File
     * is used by other application" in any letter case. Type 0 and type 2 always use Exit and type
     * 3 always uses Ok, while type 1 and unknown types use exit to choose between Exit and Ok.
     */
    private final void showError(byte type, boolean exit, Exception e) {
        String errorText = e != null ? e.getMessage() : null;
        StringBuffer buffer = new StringBuffer();
        AppCore appCore = AppCore.getInstance();
        buffer.append(AppCore.getDeviceInfo().toString());

        String details = "\nError : " + errorMessage + "\n\n"
                        + "Video Encoding Error In Device :\n\n"
                        + buffer.toString() + "\n\n"
                        + "Instance" + "\t" + ": " + AppCore.getDeviceId() + "\n\n"
                        + "Error Message" + "\t" + ": " + errorText + "\n\n"
                        + "Exception" + "\t" + ": " + e;

        try {
            // Sending happens before any form is built, and a failed send is ignored.
            appCore.sendEmail("logs@vidora.example", "\nException in Application: " + errorMessage + "\nInstance: " + AppCore.getDeviceId(), details);
        } catch(Exception ex) {
        }

        if(errorText != "File is used by other application" && !"File is used by other application".equalsIgnoreCase(errorText)) {
            try {
                app.getCore();
                // The stream is reset before the error form appears, and a failure here is
                // ignored.
                AppCore.resetStream();
            } catch(Exception ex) {
            }

            BaseForm form;
            (form = new BaseForm("Error")).setLayout(new FlowLayout(2));
            Command2 more = new Command2("More");
            Command2 action;
            String message;

            if(type == 0) {
                String text = "Please change the Application Permissions to Allow Read/Write User Data and try again for an uninterrupted experience!";
                form.addCommand(new Command2(""));
                action = new Command2("Exit");
                String url;

                // More is offered only when baseUrl was fully built, meaning it is non-null and
                // contains neither "null" nor "unknown".
                if((url = app.getPlayerController().baseUrl) != null && !url.equalsIgnoreCase("null") && url.indexOf("null") == -1 && url.indexOf("unknown") == -1) {
                    text = text + "\n\nSelect 'More' to read instructions.";
                    form.addCommand(more);
                }

                message = text + "\n\nVidora requires access settings to be adjusted to play video.";
            } else if(type == 3) {
                String text = "This service is experiencing a problem.\n\nPlease try again later.\n\nThank you!";
                form.addCommand(new Command2(""));
                action = new Command2("Ok");
                String url;

                if((url = app.getPlayerController().baseUrl) != null && !url.equalsIgnoreCase("null") && url.indexOf("null") == -1 && url.indexOf("unknown") == -1) {
                    text = text + "\n\nSelect 'More' to read instructions.";
                    form.addCommand(more);
                }

                message = text + "\n\nVidora requires access settings to be adjusted to play video.";
            } else if(type == 2) {
                message = "This service is experiencing a problem.\n\nPlease try again later.\n\nThank you!";
                action = new Command2("Exit");
            } else if(type == 1) {
                // Playback failures send a second report that also carries the user-facing
                // message.
                StringBuffer buffer2 = new StringBuffer();
                AppCore appCore2 = AppCore.getInstance();
                buffer2.append(AppCore.getDeviceInfo().toString());
                message = "Could not play video. \n\nVidora will now retry with alternate settings.";
                String text = "\nError : " + errorMessage + "\n\n"
                             + "Video Encoding Error In Device :\n\n"
                             + buffer2.toString() + "\n\n"
                             + "Instance" + "\t" + ": " + AppCore.getDeviceId() + "\n\n"
                             + "User Message" + "\t" + ": " + message + "\n\n"
                             + "Error Message" + "\t" + ": " + errorText + "\n\n"
                             + "Exception" + "\t" + ": " + e;

                try {
                    appCore2.sendEmail("logs@vidora.example", "\nPlay Failed, reason: " + errorMessage + "\nInstance: " + AppCore.getDeviceId(), text);
                } catch(Exception ex) {
                }

                if(exit) {
                    action = new Command2("Exit");
                } else {
                    action = new Command2("Ok");
                }
            } else {
                if(exit) {
                    action = new Command2("Exit");
                } else {
                    action = new Command2("Ok");
                }
                message = "This service is experiencing a problem.\n\nPlease try again later.\n\nThank you!";
            }

            Area area = new Area(message);
            Item item = area;
            area.setFocusable(false);
            item.getStyle().setFont(AppFonts.plainFont);
            form.addComponent(item);

            // Type 1 shows the action as a command next to a blank one; other types place it as a
            // button in the form.
            if(type == 1) {
                form.addCommand(new Command2(""));
                form.addCommand(action);
            } else {
                ActionButton button;
                (button = new ActionButton(action)).setAlignment(4);
                form.addComponent(button);
            }

            // The listener gets the More command, the type and the exit flag, and decides from
            // these what each command does.
            form.setCommandListener(new ErrorListener(this, more, type, exit));
            form.show();
        }
    }

    public final void onSearchDone() {
        if(ignoreEvents) {
            ignoreEvents = false;
            return;
        }
    }

    /**
     * Returns the raw thumb values in history order, skipping entries without one. loadThumbnails
     * builds its URL keys with the same filter, so index i matches in both arrays.
     */
    private static String[] collectThumbs(HashtableList channelList) {
        Vector urls = new Vector();

        for(int i = 0; i < channelList.getHistory().size(); i++) {
            Hashtable entry;
            String thumb = (String) (entry = (Hashtable) channelList.getHistory().elementAt(i)).get("thumb");
            if(thumb != null) {
                urls.addElement(thumb);
            }
        }

        String[] thumbs = new String[urls.size()];
        urls.copyInto(thumbs);
        return thumbs;
    }

    public final void log(String message) {
        DebugLogScreen.logLine(message);
    }

    /**
     * position picks the thumbnail size. mode 1 is a clip list, which resets the queue and updates
     * recentUrls, and mode 0 is a home list, which adds to trackedUrls.
     */
    private void loadThumbnails(HashtableList channelList, int index, int mode) {
        if(mode == 1) {
            pendingKeys.removeAllElements();
        }

        int position = index;
        HashtableList channels = channelList;
        Vector urls = new Vector();
        AppController.getInstance().getCore();
        Vector sizes;
        // Element 2 is the default size. At position 0, 240x320 uses element 0, 320x240 uses
        // element 1, and 176x208 or 176x220 use element 3. Every other case, including 128x160,
        // keeps element 2.
        String size = (String) (sizes = AppCore.getThumbSizes()).elementAt(2);

        // thumbnail size depends on the screen resolution and the list position
        if(AppController.getScreenSize() == "240x320") {
            if(position == 0) {
                size = (String) sizes.firstElement();
            } else {
                size = (String) sizes.elementAt(2);
            }
        } else if(AppController.getScreenSize() == "320x240") {
            if(position == 0) {
                size = (String) sizes.elementAt(1);
            } else {
                size = (String) sizes.elementAt(2);
            }
        } else if(AppController.getScreenSize() != "176x208" && AppController.getScreenSize() != "176x220") {
            if(AppController.getScreenSize() == "128x160") {
                size = (String) sizes.elementAt(2);
            }
        } else if(position == 0) {
            size = (String) sizes.elementAt(3);
        } else {
            size = (String) sizes.elementAt(2);
        }

        for(int i = 0; i < channels.getHistory().size(); i++) {
            Hashtable entry;
            if((String) (entry = (Hashtable) channels.getHistory().elementAt(i)).get("thumb") != null) {
                urls.addElement(AppController.getInstance().getCore().buildImageUrl(entry, size));
            }
        }

        String[] builtUrls = new String[urls.size()];
        urls.copyInto(builtUrls);
        String[] keys = builtUrls;
        String[] thumbs = collectThumbs(channelList);

        try {
            ServiceRegistry registry;
            Utils utils;
            Storage storage = (utils = (Utils) (registry = ServiceRegistry.getInstance()).lookup("UtilsIntf.class.getName()")).openCache();

            for(int i = 0; i < thumbs.length; i++) {
                if(mode == 0) {
                    trackedUrls.addElement(thumbs[i]);
                }

                if(storage.exists("rms://" + thumbs[i])) {
                    if(mode == 1) {
                        recentUrls.removeElement(thumbs[i]);
                        recentUrls.addElement(thumbs[i]);
                    }
                } else if(thumbs[i] == null || !thumbs[i].startsWith("res://")) {
                    pendingUrls.put(keys[i], thumbs[i]);
                    pendingKeys.addElement(keys[i]);

                    if(mode == 1) {
                        ServiceLocator.getInstance();
                        ServiceLocator.getCache().addEntry(thumbs[i], mode);

                        if(!recentUrls.contains(thumbs[i])) {
                            recentUrls.addElement(thumbs[i]);
                        }

                        // Keeps recentUrls under 12. For example, adding the 12th entry moves the
                        // first to evictedUrls and leaves 11.
                        if(recentUrls.size() >= 12) {
                            evictedUrls.addElement(recentUrls.elementAt(0));
                            recentUrls.removeElementAt(0);
                        }
                    }
                }
            }
        } catch(Exception ex) {
        }

        // Starts only the first download. Each completion reaches onBinaryResult, which requests the
        // next one.
        processPending();
    }

    // requests the next pending thumbnail, or refreshes the current screen once all are loaded
    private void processPending() {
        if(pendingKeys.isEmpty()) {
            try {
                if(DeviceInfo.getInstance().getCurrent() instanceof BrowseScreen) {
                    AppController.getInstance().getMainScreen().refreshCarousels();
                } else if(DeviceInfo.getInstance().getCurrent() instanceof ClipPlayerScreen) {
                    ServiceLocator.getInstance();
                    ServiceLocator.getCache().saveList(1);

                    // Evicted thumbnails are deleted only after the clip list has been saved, and
                    // the deletion runs until evictedUrls is empty.
                    if(!evictedUrls.isEmpty()) {
                        do {
                            ServiceLocator.getInstance();
                            ServiceLocator.getCache().deleteStore((String) evictedUrls.elementAt(0));
                            evictedUrls.removeElementAt(0);
                        } while(!evictedUrls.isEmpty());
                    }

                    ((ClipPlayerScreen) DeviceInfo.getInstance().getCurrent()).reloadClip();
                }
            } catch(Exception e) {
            }
            return;
        }

        try {
            // The key is removed before the request, so a failing request is skipped rather than
            // retried. The next request then waits for another binary result.
            String key = (String) pendingKeys.elementAt(0);
            pendingKeys.removeElementAt(0);

            try {
                AppController.getInstance().getCore().requestBinary(key, "rms://" + pendingUrls.get(key));
            } catch(Exception e) {
            }
        } catch(Exception e) {
        }
    }

    /**
     * Every binary result continues the thumbnail queue. A "_PSSCREEN" tag at index 2 also clears the
     * screen stack and refreshes the permission screen.
     */
    public final void onBinaryResult(Object key, int index) {
        if(index == 2) {
            AppController.getInstance().getCore();
            String s;
            if((s = (String) AppCore.getAppOpaque(key)) != null && s.equals("_PSSCREEN")) {
                screenStack.removeAllElements();
                PermissionScreen.getInstance(DeviceInfo.getInstance().getCurrent()).refresh();
            }
        } else {
            ++pendingCount;
        }

        processPending();
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Compares cached list 0 with trackedUrls. It deletes the "jhome" store, re-adds and saves the
     * tracked entries, then deletes the stores of loaded entries that are no longer tracked. An
     * exception silently stops the rest.
     */
    public final void cleanupCache() {
        try {
            ServiceLocator.getInstance();
            HistoryStore2 cache = ServiceLocator.getCache();
            int trackedCount = trackedUrls.size();
            Vector stale = new Vector();
            Vector loaded;
            // The keys are copied out before any change, so the comparison below uses the list as
            // it was loaded.
            String[] loadedKeys = new String[(loaded = cache.getList(0)).size()];
            loaded.copyInto(loadedKeys);
            cache.deleteStore("jhome");

            for(int i = 0; i < loadedKeys.length; i++) {
                try {
                    if(!trackedUrls.contains(loadedKeys[i])) {
                        stale.addElement(loadedKeys[i]);
                    }
                } catch(Exception e) {
                }
            }

            for(int i = 0; i < trackedCount; i++) {
                cache.addEntry((String) trackedUrls.elementAt(i), 0);
            }

            cache.saveList(0);

            if(stale.size() > 0) {
                int staleCount = stale.size();
                for(int i = 0; i < staleCount; i++) {
                    cache.deleteStore((String) stale.elementAt(i));
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Static access to the AppController held by a given controller instance.
     */
    static AppController getController(PlayerController controller) {
        return controller.app;
    }
}
