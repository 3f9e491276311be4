/*
 * Singleton facade that builds request transactions as CopyableTable maps (cmd, localurl,
 * remoteurl, event-id and more) and sends them through the XmlLoader created in initialize; most
 * other calls look up StreamApp, PersistentStore, PropertySource or Utils in the ServiceLocator by
 * name. initialize must run first, since logger, server and eventSink stay null until then. Each
 * request method returns its transaction, and passing that object back as param on the next call
 * reuses its event-id, sleeps if the last attempt began under 900 ms ago, and bumps core.retrycnt,
 * which canRetry checks against a limit. EventDispatcher carries stream events on to the caller's
 * CoreEventListener.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class AppCore {
    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    private static AppCore instance;
    private boolean initialized;
    private Logger logger;
    private XmlLoader server;
    /**
     * Set from the Use-Cdn property; when true, requestChannel may replace its base URL with the
     * stored cdn_channels value.
     */
    private boolean useCdn;
    /**
     * Wraps the CoreEventListener given to initialize; installed on the StreamApp before inserts
     * and retries so stream events reach the caller.
     */
    private EventDispatcher eventSink;

    /**
     * Synchronized so that concurrent first callers cannot create two instances.
     */
    public static synchronized AppCore getInstance() {
        if (instance == null) {
            instance = new AppCore();
        }
        return instance;
    }

    private AppCore() {
        this.initialized = false;
        this.logger = null;
        this.server = null;
        this.useCdn = false;
    }

    /**
     * Starts AppHost, then resolves the logger, registers a UiMessageBridge and the XmlLoader
     * under their lookup names, builds the EventDispatcher and reads Use-Cdn; only the last step
     * sets initialized.
     */
    public final void initialize(ObjectStore responseHandler, CoreEventListener coreListener,
            ObjectSink channelHandler, UiHandler uiHandler, MIDlet midlet) {
        // A repeat call logs and returns, so the new handlers and MIDlet are ignored.
        if (this.initialized) {
            this.logger.writeToFile("MediaKit already initialized");
            return;
        }

        AppHost appHost = new AppHost();
        appHost.start(midlet);

        ServiceLocator locator = ServiceLocator.getInstance();
        this.logger = (Logger) locator.lookup("LogIntf.class");

        UiMessageBridge bridge = new UiMessageBridge(uiHandler);
        locator.registerWithDependencies("UiIntf.class.getName()", bridge, null);

        this.server = new XmlLoader(responseHandler, channelHandler);
        locator.registerWithDependencies("PingIntf", this.server, null);

        this.eventSink = new EventDispatcher(coreListener);

        PropertySource props = (PropertySource) locator.lookup("PropertiesIntf");
        // Only the exact string "true" enables the CDN; null or any other value leaves it off.
        this.useCdn = "true".equals(props.getProperty("Use-Cdn"));

        this.initialized = true;
        this.logger.writeListeners("MediaKit successfully initialized");
    }

    /**
     * Any failure, including a missing StreamApp, is swallowed so callers need not handle it.
     */
    public static void closeStream() {
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * param is null for a first attempt or the previous CopyableTable for a retry; any other type
     * fails the cast.
     */
    public final Object requestAppSync(Object param) throws TransportException, ProtocolException {
        this.logger.warn("core: initiating appsyncreq");

        // Picks the remote URL form: with Minezo-Chocolate true it is BootAvp-Url +
        // Minezo-Package-Id + "/" + BootAvp-File, otherwise Uuid-Url with ?format=xml appended.
        boolean isChocolate = "true".equals(getProperty("Minezo-Chocolate"));

        ServiceLocator locator = ServiceLocator.getInstance();
        Utils utils = (Utils) locator.lookup("UtilsIntf.class.getName()");
        PropertySource props = (PropertySource) locator.lookup("PropertiesIntf");

        CopyableTable trans = new CopyableTable();
        trans.put("cmd", "appsync");
        trans.put("localurl", "mem:///appsync");
        trans.put("event-data-1", props.getPlatform());

        if (isChocolate) {
            String bootUrl = props.getProperty("BootAvp-Url");
            String packageId = props.getProperty("Minezo-Package-Id");
            String bootFile = props.getProperty("BootAvp-File");
            trans.put("remoteurl", bootUrl + packageId + "/" + bootFile);
        } else {
            String uuidUrl = props.getProperty("Uuid-Url");
            trans.put("remoteurl", uuidUrl + "?format=xml");
        }

        // A retry keeps the earlier transaction's event-id so all attempts of one request share
        // it; a first attempt draws a fresh id.
        String eventId = (param == null) ? utils.nextId()
                : (String) ((CopyableTable) param).get("event-id");
        CopyableTable prevTrans = (CopyableTable) param;

        // Back off when the previous attempt started less than 900 ms ago
        if (prevTrans != null) {
            long elapsed = getElapsedTime(prevTrans);
            if (elapsed < 900L) {
                int retryCnt = getRetryCount(prevTrans);
                try {
                    // The wait grows with attempts: a previous core.retrycnt of 2 gives 1000 ms,
                    // while the first retry, whose predecessor has count 0, sleeps 0 ms; an
                    // interruption is ignored.
                    Thread.sleep(retryCnt * 500);
                } catch (Exception e) {}
            }
        }

        trans.put("event-id", eventId);
        // Runs after the back-off so core.start records when this attempt is sent, which the next
        // retry's elapsed check measures.
        updateRetryCount(trans, prevTrans);

        this.logger.warn("core: requesting server for appsync");
        // The returned transaction is the handle a caller passes back as param to retry.
        this.server.loadRemoteXml(trans);

        return trans;
    }

    /**
     * Builds an appauth transaction against a base URL taken from the stored firstcontact value
     * when Minezo-Chocolate is true, else from Boot-Url-Prefix, and follows the same retry scheme
     * as requestAppSync, except that an interrupted back-off propagates as InterruptedException.
     */
    public final Object requestAppAuth(Object param) throws InterruptedException,
            TransportException, ProtocolException {
        PersistentStore store = (PersistentStore) ServiceLocator.getInstance()
                .lookup("PersistHashIntf");

        this.logger.warn("core: initiating appauth");

        CopyableTable trans = new CopyableTable();
        trans.put("cmd", "appauth");
        trans.put("localurl", "mem:///bootfile");

        String baseUrl;
        if ("true".equals(getProperty("Minezo-Chocolate"))) {
            baseUrl = store.lookup("firstcontact");
        } else {
            baseUrl = getProperty("Boot-Url-Prefix");
        }

        getProperty("Minezo-Package-Id");
        trans.put("remoteurl", baseUrl + "api/mobiapp/appauth");

        // String.valueOf turns a missing newclient entry into the text "null" rather than failing.
        String newClient = String.valueOf(store.lookup("newclient"));
        trans.put("event-data-1", newClient);

        CopyableTable prevTrans = (CopyableTable) param;
        Utils utils = (Utils) ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()");
        String eventId;

        if (prevTrans != null) {
            eventId = (String) prevTrans.get("event-id");
            long elapsed = getElapsedTime(prevTrans);
            if (elapsed < 900L) {
                int retryCnt = getRetryCount(prevTrans);
                Thread.sleep(retryCnt * 500);
            }
        } else {
            eventId = utils.nextId();
        }

        trans.put("event-id", eventId);
        updateRetryCount(trans, prevTrans);
        this.server.loadRemoteXml(trans);

        return trans;
    }

    /**
     * channelId is either a folder name or a path ending in ".xml"; param is null or the previous
     * CopyableTable.
     */
    public final Object requestChannel(String channelId, Object param) throws InterruptedException,
            TransportException, ProtocolException {
        CopyableTable trans = new CopyableTable();
        trans.put("cmd", "creq");
        trans.put("localurl", "mem://" + channelId);
        trans.put("channelid", channelId);

        // The default base is the loader's server URL plus api/file/; with the CDN on and a stored
        // cdn_channels value, that value replaces it whole.
        String baseUrl = this.server.serverUrl + "api/file/";
        String cdnUrl = null;

        if (this.useCdn) {
            ServiceLocator locator = ServiceLocator.getInstance();
            PersistentStore store = (PersistentStore) locator.lookup("PersistHashIntf");
            cdnUrl = store.lookup("cdn_channels");
            if (cdnUrl != null) {
                baseUrl = cdnUrl;
            }
        }

        String remoteUrl;
        String category;

        // Example: "news/page2.xml" fetches base + "news/page2.xml" with category "news", while
        // "news" fetches base + "news/page1.xml" with category "news".
        if (channelId.endsWith(".xml")) {
            remoteUrl = baseUrl + channelId;
            category = channelId.substring(0, channelId.indexOf('/'));
        } else {
            remoteUrl = baseUrl + channelId + "/page1.xml";
            category = channelId;
        }

        trans.put("remoteurl", remoteUrl);
        trans.put("event-data-1", category);

        CopyableTable prevTrans = (CopyableTable) param;
        ServiceLocator locator = ServiceLocator.getInstance();
        String eventId;

        if (param == null) {
            Utils utils = (Utils) locator.lookup("UtilsIntf.class.getName()");
            eventId = utils.nextId();
        } else {
            eventId = (String) prevTrans.get("event-id");
        }

        trans.put("event-id", eventId);

        // A history record keyed by event-id is written only when the CDN base was used; it joins
        // a v001 tag, the current time, creq, the event-id and the category with dots.
        if (cdnUrl != null) {
            KeyedResource history = (KeyedResource) locator.lookup("event-history");
            history.setValue(eventId, "v001." + System.currentTimeMillis() + ".creq."
                    + eventId + "." + category);
        }

        // The back-off comes after the history entry is written, so that entry's timestamp
        // precedes the wait.
        if (prevTrans != null) {
            long elapsed = getElapsedTime(prevTrans);
            if (elapsed < 900L) {
                int retryCnt = getRetryCount(prevTrans);
                Thread.sleep(retryCnt * 500);
            }
        }

        updateRetryCount(trans, prevTrans);
        this.server.loadRemoteXml(trans);

        return trans;
    }

    /**
     * Attaches eventSink before inserting so events from this insert reach the CoreEventListener.
     */
    public final void sendStreamData(ParamTable record, int position) {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        stream.setListener(this.eventSink);
        stream.insertAt(record, position);
    }

    public static CopyableTable getStreamInfo() {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        return stream.startNext();
    }

    public static void resetStream() {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        stream.stop();
    }

    /**
     * True only if StreamApp deems the transaction retriable and its retry count is within limits;
     * param must be a CopyableTable.
     */
    public final boolean canRetry(Object param) {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        CopyableTable trans = (CopyableTable) param;

        if (!stream.isRetriable(trans)) {
            return false;
        }

        if (isRetryLimitReached(trans)) {
            this.logger.warn("core: too many retries");
            return false;
        }

        return true;
    }

    public static Exception getException(Object param) {
        ServiceLocator locator = ServiceLocator.getInstance();
        locator.lookup("StreamAppIntf");
        CopyableTable trans = (CopyableTable) param;
        return (Exception) trans.get("exception");
    }

    /**
     * StreamApp builds the new transaction; its retry count becomes the old one plus one and its
     * start time is reset, which isRetryLimitReached reads next.
     */
    public final Object reissueRequest(Object param) throws TransportException {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        stream.setListener(this.eventSink);
        CopyableTable newTrans = stream.retry((CopyableTable) param);
        updateRetryCount(newTrans, (CopyableTable) param);
        return newTrans;
    }

    public static void setStorage(int storageType) {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        stream.setStorageMode("rms");
    }

    /**
     * Maps the storage mode name to 1 for "file" and to 2 for anything else, null included.
     */
    public static int getStorageType() {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        String name = stream.getStorageMode();
        return "file".equals(name) ? 1 : 2;
    }

    public final void flushLog() {
        this.logger.markInitialized();
    }

    public static String getDeviceId() {
        ServiceLocator locator = ServiceLocator.getInstance();
        Utils utils = (Utils) locator.lookup("UtilsIntf.class.getName()");
        return utils.getInstanceId();
    }

    /**
     * Collects device and location facts as strings; appending "" renders null values as "null".
     * Any exception stops filling, and the entries added so far are returned.
     */
    public static Hashtable getDeviceInfo() {
        Hashtable info = new Hashtable();
        ServiceLocator locator = ServiceLocator.getInstance();

        try {
            Utils utils = (Utils) locator.lookup("UtilsIntf.class.getName()");
            info.put("iid", utils.getInstanceId());
            info.put("freemem", utils.getFreeMemory() + "");

            StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
            RangeTable entries = stream.getCurrentProfile();
            if (entries != null) {
                info.put("acodec", entries.subtitle + "");
                info.put("vcodec", entries.description + "");
            }

            PropertySource props = (PropertySource) locator.lookup("PropertiesIntf");
            String model = props.getPlatform();
            info.put("model", model + "");
            info.put("s40hi", utils.isSeries40Hi() + "");
            info.put("s60", utils.isSeries60() + "");
            info.put("version", props.getAppVersion() + "");

            locator = ServiceLocator.getInstance();
            PersistentStore store = (PersistentStore) locator.lookup("PersistHashIntf");
            info.put("country", store.lookup("country") + "");
            info.put("ccode", store.lookup("ccode") + "");
            info.put("city", store.lookup("city") + "");
            info.put("rmsavsize", store.lookup("rmsav") + "");
        } catch (Exception e) {
        }

        return info;
    }

    public final void logMessage(LogEntry entry) {
        this.logger.addListener(entry);
    }

    public static int getStreamLength(ParamTable record) {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        return stream.getSavedPosition(record);
    }

    /**
     * Packs recipient, subject and body as newline-separated text sent as a plain-text POST to the
     * events endpoint; getBytes uses the platform default encoding.
     */
    public final Object sendEmail(String to, String subject, String body) throws TransportException,
            ProtocolException {
        StringBuffer sb = new StringBuffer();
        sb.append(to + "\n");
        sb.append(subject + "\n");
        sb.append(body);

        CopyableTable trans = new CopyableTable();
        trans.put("cmd", "eventreq");
        trans.put("localurl", "mem://email");
        trans.put("httpmethod", "POST");
        trans.put("content", sb.toString().getBytes());
        trans.put("nhttpheaders", "1");
        trans.put("httpheader1", "Content-Type:text/plain");
        trans.put("remoteurl", this.server.serverUrl + "api/events?t=email&format=xml");

        this.server.loadRemoteXml(trans);
        return trans;
    }

    /**
     * Returns the transaction on success; if loadRemoteXml throws, it logs, hands the transaction
     * with code 2 to the channel handler from a new BinaryRetryThread, and returns null.
     */
    public final Object requestBinary(String remoteUrl, String localUrl) {
        CopyableTable trans = new CopyableTable();
        trans.put("cmd", "binreq");
        trans.put("localurl", localUrl);
        trans.put("remoteurl", remoteUrl);
        trans.put("event-data-1", remoteUrl);

        try {
            this.server.loadRemoteXml(trans);
            return trans;
        } catch (Exception e) {
            this.logger.writeToFile("binaryreq failed: " + e.toString());
            Thread retryThread = new BinaryRetryThread(this.server, trans);
            retryThread.start();
            return null;
        }
    }

    /**
     * Splits the stored thumbsizes string on spaces; any failure, such as a missing value, returns
     * the Vector as it stands, possibly empty.
     */
    public static Vector getThumbSizes() {
        Vector sizes = new Vector();
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            PersistentStore store = (PersistentStore) locator.lookup("PersistHashIntf");
            String sizeStr = store.getValue("thumbsizes");
            Utils utils = (Utils) ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()");
            utils.splitInto(sizeStr, " ", sizes);
        } catch (Exception e) {
        }
        return sizes;
    }

    /**
     * Strips the page part of the id only when it contains both "/page" and ".xml":
     * "news/page3.xml" becomes "news", giving the loader's file base for "news" followed by
     * qualityLevel and ".jpg".
     */
    public final String buildImageUrl(Hashtable params, String qualityLevel) {
        String localUrl = (String) params.get("id");

        if (localUrl != null) {
            int pageIdx = localUrl.indexOf("/page");
            int xmlIdx = localUrl.indexOf(".xml");
            if (pageIdx != -1 && xmlIdx != -1) {
                localUrl = localUrl.substring(0, localUrl.indexOf("/page"));
            }
        }

        String baseUrl = this.server.getFileBaseUrl(localUrl);
        return baseUrl + qualityLevel + ".jpg";
    }

    public static void pauseStream() {
        ServiceLocator locator = ServiceLocator.getInstance();
        StreamApp stream = (StreamApp) locator.lookup("StreamAppIntf");
        stream.reset();
    }

    /**
     * Concatenates psbase-waplink, then family, edition and fp joined by dots, with spaces turned
     * to underscores; a missing entry appears as "null".
     */
    public static String getPsbaseVersion() {
        PersistentStore store = (PersistentStore) ServiceLocator.getInstance()
                .lookup("PersistHashIntf");
        String version = store.lookup("psbase-waplink") + "" + store.lookup("family") + "."
                + store.lookup("edition") + "." + store.lookup("fp");
        return version.replace(' ', '_');
    }

    public static int getFormatId() {
        return 6;
    }

    /**
     * Lets the caller attach its own object to a transaction under app.opaque, which getAppOpaque
     * reads back.
     */
    public static void setAppOpaque(Object param, Object value) {
        CopyableTable trans = (CopyableTable) param;
        trans.put("app.opaque", value);
    }

    public static Object getAppOpaque(Object param) {
        CopyableTable trans = (CopyableTable) param;
        return trans.get("app.opaque");
    }

    private static String getProperty(String key) {
        ServiceLocator locator = ServiceLocator.getInstance();
        PropertySource props = (PropertySource) locator.lookup("PropertiesIntf");
        return props.getProperty(key);
    }

    /**
     * Sets core.retrycnt to the previous count plus one, or to 0 when prevTrans is null or has no
     * count, and stamps core.start with the current time. Example: a previous count of 3 gives 4.
     */
    private static void updateRetryCount(CopyableTable trans, CopyableTable prevTrans) {
        int cnt = 0;
        try {
            cnt = ((Integer) prevTrans.get("core.retrycnt")).intValue();
            cnt++;
        } catch (Exception e) {
        }

        trans.put("core.retrycnt", new Integer(cnt));
        trans.put("core.start", new Long(System.currentTimeMillis()));
    }

    /**
     * Returns milliseconds since core.start; without a readable start time it returns the current
     * time itself, which far exceeds 900, so no back-off happens.
     */
    private static long getElapsedTime(CopyableTable trans) {
        long startTime = System.currentTimeMillis();

        try {
            startTime = ((Long) trans.get("core.start")).longValue();
            return System.currentTimeMillis() - startTime;
        } catch (Exception e) {
            return startTime;
        }
    }

    /**
     * A missing or non-Integer count reads as 0.
     */
    private static int getRetryCount(CopyableTable trans) {
        int cnt = 0;
        try {
            cnt = ((Integer) trans.get("core.retrycnt")).intValue();
        } catch (Exception e) {
        }
        return cnt;
    }

    /**
     * Below 10 retries there is never a limit and above 40 there always is; from 10 to 40 the
     * limit applies only when the last attempt started at most 900 ms ago. Example: count 12
     * started 300 ms ago is limited, started 2 s ago is not, and a missing start is never limited.
     */
    private static boolean isRetryLimitReached(CopyableTable trans) {
        int retryCnt = 0;

        try {
            retryCnt = ((Integer) trans.get("core.retrycnt")).intValue();
        } catch (Exception e) {
        }

        if (retryCnt < 10) {
            return false;
        }

        if (retryCnt > 40) {
            return true;
        }

        long startTime = System.currentTimeMillis();
        try {
            startTime = ((Long) trans.get("core.start")).longValue();
            long elapsed = System.currentTimeMillis() - startTime;
            return elapsed <= 900L;
        } catch (Exception e) {
            return false;
        }
    }
}
