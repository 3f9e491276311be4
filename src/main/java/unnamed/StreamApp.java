/*
 * Streams a clip as a series of numbered slices. Each slice is downloaded through a transaction
 * queue and a download session, attached to a playlist once complete, and played while the
 * following slice downloads. Clip requests wait in pendingQueue. startNext or startNextFromQueue
 * takes the first one and builds its first transaction through buildTransaction, requestStream and
 * configureStream, which call prepareSlice. That transaction is tracked in activeQueue. A
 * completed download arrives in onEvent as event 5. It updates the bandwidth estimate, and
 * addToPlaylist queues the next slice. kickoffDownload then commits the queue while the playlist
 * has room. Playlist events arrive in onMessage, which records play events in the "event-history"
 * store, deletes finished slice files and restarts downloads; resetState tears all of this down,
 * and activate must run before any of it because it creates the listener list and resolves the
 * logger, queue and playlist.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The transaction tables are mutated in place by all event paths. prepareSlice, requestStream and
 * addToPlaylist must set keys such as "sliceindex", "tslices", "stream.attr", "stopwatch" and
 * "start-time" before the download and playlist events that parse them arrive.
 */
public final class StreamApp implements EventListener, ScreenObserver,
		MessageHandler, Playlist, ItemReceiver {

	/**
	 * Retry count of the last restarted download, set by restartDownload. prepareSlice copies it
	 * into each new slice as "nretries", and resetState sets it back to 0.
	 */
	private int nretries;

	/**
	 * Loaded from the persisted "bitrate" value in activate, falling back to 40.
	 */
	private int bitrate;

	/**
	 * Index into spinFrames, advanced modulo 4 by each updateSliceProgress call that reaches its
	 * end or fails.
	 */
	private int spinIndex;

	/**
	 * Download transaction queue resolved in activate. While it is empty, onEvent drops every
	 * download event.
	 */
	private volatile Store transQueue;
	private volatile Logger logger;

	/**
	 * Playlist of downloaded slices. Its getCount is compared with playlistLimit to decide whether
	 * another download may start.
	 */
	private volatile MediaNode playList;

	ServiceRegistry registry;

	/**
	 * EventSink instances that receive dispatchEvent codes. The vector is created in activate, so
	 * setListener and dispatchEvent need activate to have run first.
	 */
	private Vector listeners;

	/**
	 * Measured in addToPlaylist from the last slice's size and download time. It is -1 when that
	 * time was not positive, and is sent with each new slice as "drate".
	 */
	private int dataRate;

	/**
	 * Maximum playlist size before kickoffDownload stops starting downloads, and also the modulus
	 * for local slice file names. prepareSlice forces it to 3 outside the file modes, and
	 * resetState restores defaultPlaylistLimit.
	 */
	private static int playlistLimit;
	private static final int rmsSliceCount;
	/**
	 * Milliseconds between "stopwatch" and completion of the last slice, sent with the next slice
	 * as "dtime".
	 */
	private long dtime;

	/**
	 * Saved playback position per clip id. logEvent writes it, getSavedPosition reads it, and it
	 * is removed once a clip plays to its last slice.
	 */
	private KeyedResource eventHistory;

	private String[] spinFrames = { "--", "\\ ", "| ", "/ " };

	/**
	 * Selects the local storage scheme in prepareSlice: "file", "cfile", "rms", or memory for any
	 * other value. It defaults to "file" when the "Sbuf" property is absent.
	 */
	private String storageMode;
	private boolean cacheCleanup;
	/**
	 * Directory prefix for local slice names: the utility base path in the file modes, and "dir"
	 * otherwise.
	 */
	private String storageDir;
	private static int defaultPlaylistLimit;
	private static int defaultRdChunk;
	private static int maxRdChunk;

	private BitrateSettings bandwidth;

	/**
	 * pendingQueue holds ParamTable clip requests, each with an Integer "timeoffset". activeQueue
	 * holds the transaction of the clip being streamed, and addToPlaylist swaps in each next
	 * slice.
	 */
	private volatile Vector pendingQueue;
	private volatile Vector activeQueue;

	/**
	 * Holds at most one finished slice. cleanupTrash deletes its local file on the following call.
	 */
	private Vector trashList;

	/**
	 * Next rms slot to use, wrapping at rmsSliceCount.
	 */
	private int rmsIndex;

	private static final int STATE_IDLE = 1;

	/**
	 * Download state. onItem and restartDownload set 2, a completed slice in onEvent sets 3, and a
	 * download error sets 4. onMessage restarts downloads only in states 1 and 4.
	 */
	private int state;

	/**
	 * Play status. startPlayback plays only from 1 and sets 2. A playlist error sets 3, and a
	 * completed or stopped item sets it back to 1.
	 */
	private int playStatus;

	/**
	 * True from the start of a full (non-queue-only) stream request until resetState. removeEvent
	 * reads it.
	 */
	private volatile boolean streaming;

	/**
	 * Transaction last handed to onItem, cleared by resetState.
	 */
	private CopyableTable currentTransaction;

	private String lastOffset;
	/**
	 * True only when the "Use-Cdn" property is exactly "true". It limits piggybacked events and
	 * enables pings after a stream stops or completes.
	 */
	private boolean useCdn;

	/**
	 * Only the registry is obtained here. The logger, queue, playlist and listener list stay null
	 * until activate.
	 */
	public StreamApp() {
		this.nretries = 0;
		this.dtime = 0;
		this.bitrate = 40;
		this.dataRate = 0;
		this.spinIndex = 0;
		this.cacheCleanup = false;
		this.registry = ServiceRegistry.getInstance();
		this.storageDir = "";
		this.state = STATE_IDLE;
		this.playStatus = 1;
		this.bandwidth = null;
		this.pendingQueue = new Vector();
		this.activeQueue = new Vector();
		this.trashList = new Vector();
		this.rmsIndex = 0;
		this.streaming = false;
		this.currentTransaction = null;
		this.lastOffset = null;
		this.useCdn = false;
	}

	/**
	 * The dependency names are registry keys and must match the keys used in the lookups below,
	 * because every later method looks its collaborators up by the same strings.
	 */
	public final void activate() {
		final String[] dependencies = { "XqIntf.class.getName()",
				"LogIntf.class", "FdloadIntf", "PlayListIntf",
				"UtilsIntf.class.getName()" };
		this.registry.registerWithDependencies("StreamAppIntf", this,
				dependencies);
		this.logger = (Logger) this.registry.lookup("LogIntf.class");
		final StreamApp streamApp = this;
		Utils utils = (Utils) this.registry
				.lookup("UtilsIntf.class.getName()");
		streamApp.listeners = new Vector();
		// The queue and playlist are resolved from their registered entries, and this instance is
		// installed as their listener and handler. Without that, onEvent and onMessage would never
		// be called.
		streamApp.transQueue = (Store) ((Store) this.registry
				.lookup("XqIntf.class.getName()")).resolve();
		streamApp.transQueue.setListener(streamApp);
		streamApp.playList = (MediaNode) ((MediaNode) this.registry
				.lookup("PlayListIntf")).resolve();
		streamApp.playList.setHandler(streamApp);

		streamApp.bandwidth = new BitrateSettings();

		// A failed history load is only logged. Later uses of eventHistory are all inside try
		// blocks, so they fail quietly.
		try {
			streamApp.eventHistory = utils.openStream("jighistory", 40);
			streamApp.eventHistory.load();
		} catch (Exception ex2) {
			streamApp.logger.writeToFile("streamapp: history load failed: "
					+ ex2.toString());
		}
		final PropertySource propertySource = (PropertySource) this.registry
				.lookup("PropertiesIntf");
		streamApp.storageMode = propertySource.getProperty("Sbuf");
		if (streamApp.storageMode == null) {
			streamApp.storageMode = "file";
		}
		// Any value other than exactly "true", including a missing property, leaves useCdn false.
		streamApp.useCdn = "true".equals(propertySource.getProperty("Use-Cdn"));
		final String cleanup = propertySource.getProperty("Cache-Cleanup");
		if (cleanup != null && cleanup.equals("true")) {
			streamApp.cacheCleanup = true;
		}

		final PersistentStore persistStore = (PersistentStore) this.registry
				.lookup("PersistHashIntf");
		// A missing or non-numeric stored value gives 40, which is written back. A failure to
		// write it back is ignored.
		try {
			streamApp.bitrate = Integer.parseInt(persistStore
					.getValue("bitrate"));
		} catch (Exception ex) {
			streamApp.bitrate = 40;
			try {
				persistStore.setValue("bitrate", streamApp.bitrate + "");
			} catch (Exception ex2) {
			}

		}

		this.logger.writeListeners("StreamApp successfully activated");
	}

	public final String getStorageMode() {
		return this.storageMode;
	}

	public final void setStorageMode(final String storageMode) {
		this.storageMode = storageMode;
	}

	/**
	 * Starts downloading one transaction. The session's read chunk limit depends on the transport
	 * and the utility's device checks. In the matching case it comes from the persisted
	 * "http_rdchunk" value or defaultRdChunk (80 * 1024), and the watchdog timeout is raised to
	 * BufferSizes.largeBufferSize. Every other case uses maxRdChunk (800 * 1024).
	 */
	public final void onItem(CopyableTable transaction) {
		this.state = 2;
		Utils util = (Utils) registry.lookup("UtilsIntf.class.getName()");
		TransportFactory factory = (TransportFactory) registry
				.lookup("TransportFactoryIntf");
		Session direct = (Session) registry.lookup(Session.directName);
		Session session = (Session) direct.resolve();
		session.setListener(this);
		if (factory.isHttp() && !util.isSeries60()) {
			if (util.isNokia() && !util.isSeries40Hi()) {
				final PersistentStore httpStore = (PersistentStore) registry
						.lookup("PersistHashIntf");
				int n = StreamApp.defaultRdChunk;
				try {
					n = Integer.parseInt(httpStore.getValue("http_rdchunk"));
				} catch (Exception ex) {
				}
				session.setSpotLimit(n);
				httpStore.setOption("TransportFactoryIntf.watchdogtimeout",
						BufferSizes.largeBufferSize + "");
			} else {
				session.setSpotLimit(StreamApp.maxRdChunk);
			}
		} else {
			session.setSpotLimit(StreamApp.maxRdChunk);
		}
		// "start-time" is a millisecond string read by measureBandwidth. "stopwatch" is a Long
		// read by addToPlaylist to compute dataRate.
		transaction.put("start-time", System.currentTimeMillis() + "");
		transaction.put("stopwatch", new Long(System.currentTimeMillis()));
		currentTransaction = transaction;
		session.flush();
		session.download(transaction);
	}

	/**
	 * Stops and closes the session for one transaction and returns the app to STATE_IDLE before
	 * doing so. handleException, resetState and abortTransaction rely on this.
	 */
	public final void stopTransaction(CopyableTable transaction) {
		Session direct = (Session) registry.lookup(Session.directName);
		Session session = (Session) direct.resolve();
		session.setListener(this);
		this.state = STATE_IDLE;
		session.stop(transaction);
		session.close();
	}

	/**
	 * Fills a slice transaction. s is the clip URL, s2 the slice start time, s3 the bitrate string
	 * and sliceCount the zero-based slice index. A ".jigx" URL gets only a local rms URL built
	 * from its "resource" argument. Every other URL gets the full set of stream fields plus a
	 * local file URL chosen by storageMode.
	 */
	private OwnedTable prepareSlice(final String s, final String s2,
			final String s3, int sliceCount, final OwnedTable OwnedTable) {
		final Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final Utils utils = (Utils) this.registry
				.lookup("UtilsIntf.class.getName()");
		utils.loadArgs(s, hashtable);
		this.logger.writeListeners("stream: resource="
				+ hashtable.get("resource"));
		// This path returns before any "stream", "brate" or "slicetm" field is set, so the later
		// stream handling does not apply to it.
		if (s.endsWith(".jigx")) {
			OwnedTable.put("FdloadIntf.path", s);
			OwnedTable.put("FdloadIntf.localfileurl",
					"rms:///" + hashtable.get("resource"));
			OwnedTable.put("sliceindex", sliceCount + "");
			OwnedTable.put("fullurl", s);
			OwnedTable.put("name", "Reading...");
			return OwnedTable;
		}
		this.storageDir = "dir";
		String extension = ".3gp";
		if (this.storageMode.equals("file")
				|| this.storageMode.equals("cfile")) {
			this.storageDir = utils.getBasePath();
			if (this.storageMode.equals("cfile")) {
				extension = ".egp";
			}
		} else {
			// Non-file storage keeps the playlist at three slices, which also bounds how many
			// slice names are in use.
			StreamApp.playlistLimit = 3;
		}
		final PersistentStore persistStore = (PersistentStore) this.registry
				.lookup("PersistHashIntf");
		String cdnUrl = persistStore.lookup("cdn_clips");
		if (cdnUrl == null) {
			cdnUrl = persistStore.lookup("server");
		}
		String url = s;
		if (cdnUrl != null && cdnUrl.startsWith("http://")) {
			url = cdnUrl + s + "/" + s3 + "/" + (sliceCount + 1) + extension;
		}
		OwnedTable.put("stream", "yes");
		OwnedTable.put("url", s);
		OwnedTable.put("fullurl", s);
		OwnedTable.put("FdloadIntf.path", url);
		OwnedTable.put("brate", s3);
		OwnedTable.put("xcode", s3);
		OwnedTable.put("quality", BitrateSettings.lookupProfile(s3));
		OwnedTable.put("slicetm", s2 + "");
		OwnedTable.put("sliceindex", sliceCount + "");
		OwnedTable.put("drate", this.dataRate + "");
		OwnedTable.put("nretries", this.nretries + "");
		OwnedTable.put("dtime", this.dtime + "");
		final String string2 = System.currentTimeMillis() + "";
		OwnedTable.put("random", string2);
		if (hashtable.containsKey("host")) {
			OwnedTable.put("host", hashtable.get("host"));
		}
		// Local names rotate through playlistLimit slots per timestamp. With a limit of 3, slice 4
		// gets "<dir><time>.1.3gp". The same timestamp is stored as "random".
		final String string3 = this.storageDir + string2 + "."
				+ sliceCount % StreamApp.playlistLimit + extension;
		String mem;
		if (this.storageMode.equals("file")) {
			mem = "file:///" + string3;
		} else if (this.storageMode.equals("rms")) {
			// rms mode ignores the computed name and cycles through slots 0 to rmsSliceCount - 1,
			// so a seventh slice reuses slot 0 when the count is 6.
			mem = "rms:///" + (rmsIndex + ".3gp");
			rmsIndex = (rmsIndex + 1) % StreamApp.rmsSliceCount;
		} else if (this.storageMode.equals("cfile")) {
			mem = "file:///" + string3;
			// The cfile key is the current time multiplied by a value from utils.randomInt(100,
			// 100000), stored as a Long under "cfilekey".
			final long n2 = System.currentTimeMillis()
					* utils.randomInt(100, 100000);
			OwnedTable.put("cfilekey", new Long(n2));
		} else {
			mem = "mem:///" + string3;
		}
		OwnedTable.put("FdloadIntf.localfileurl", mem);
		return OwnedTable;
	}

	/**
	 * Returns null both when nothing is pending and when a clip transaction is still active, so
	 * only one clip streams at a time through this path. The timeoffset is unboxed, so a request
	 * without one throws here.
	 */
	public final CopyableTable startNext() {
		if (this.pendingQueue.isEmpty()) {
			return null;
		}
		if (!this.activeQueue.isEmpty()) {
			return null;
		}
		final ParamTable table = (ParamTable) this.pendingQueue.firstElement();
		this.pendingQueue.removeElement(table);
		final CopyableTable transaction = this.buildTransaction(table,
				((Integer) table.get("timeoffset")));
		this.logger.warn("dloadQ.add: " + transaction.hashCode());
		this.activeQueue.addElement(transaction);
		return transaction;
	}

	/**
	 * Converts a time offset into a starting slice, then builds the first transaction. Any failure
	 * is rethrown unchecked through rethrow, so callers see the original exception without a
	 * throws clause.
	 */
	private CopyableTable buildTransaction(final ParamTable table, final int n) {
		try {
			this.logger.warn("streamreq: toff=" + n);
			table.remove("ts");
			table.remove("sin");
			int n2;
			// With a zero or negative offset, "ts" and "sin" stay removed and configureStream
			// starts at slice 0, time 0.
			if (n > 0) {
				final ServiceRegistry instance = ServiceRegistry.getInstance();
				final Utils utils = (Utils) instance
						.lookup("UtilsIntf.class.getName()");
				final Vector vector = new Vector();
				utils.splitInto((String) table.get("durs"), ",", vector);
				int i = 0;
				n2 = 0;
				while (i < vector.size()) {
					final int int1 = Integer.parseInt((String) vector.elementAt(i));
					// Walks the comma-separated slice durations until the next slice would reach
					// the offset. With "durs" = "10,10,10" and offset 25, the loop ends at i = 2
					// with n2 = 20, so "ts" becomes "20" and "sin" "2". An offset of 35 runs past
					// all three slices and throws.
					if (n2 + int1 >= n) {
						break;
					}
					n2 += int1;
					++i;
				}
				if (i >= vector.size()) {
					throw new Exception("Invalid timeoffset for streaming " + n
							+ " >= " + n2);
				}
				table.put("ts", n2 + "");
				table.put("sin", i + "");
			}
			final Hashtable<String, String> hashtable = new Hashtable<String, String>();
			// The URL comes from "stream" and falls back to "clipid". A request with neither
			// fails.
			String s = (String) table.get("stream");
			if (s == null) {
				s = (String) table.get("clipid");
				if (s == null) {
					throw new Exception("No url in clip");
				}
			}
			StringSplitter.parseUrl(s, hashtable);
			// "stream.queueonly" picks the branch in requestStream. The flag is removed afterwards
			// so a later reuse of the request starts from its defaults.
			final CopyableTable requestStream = this.requestStream(s, table,
					hashtable, "true".equals(table.get("stream.queueonly")));
			table.remove("stream.queueonly");
			requestStream.put("clip", table);
			requestStream.put("cmd", "sstart");
			requestStream.put("event-data-1", table.get("id"));
			final Utils utils2 = (Utils) this.registry
					.lookup("UtilsIntf.class.getName()");
			// Each transaction gets two fresh ids: "event-id", and "clipsessid", which logEvent
			// uses as the event-history key.
			requestStream.put("event-id", utils2.nextId());
			this.logger.warn("adding clipsessid: " + requestStream.hashCode());
			requestStream.put("clipsessid", utils2.nextId());
			return requestStream;
		} catch (Throwable thrown) {
			throw StreamApp.<RuntimeException> rethrow(thrown);
		}
	}

	/**
	 * Appends the request unless one with the same id is already pending. The timeoffset is
	 * written onto the passed table even when it is not queued.
	 */
	public final void insertAt(final ParamTable table, final int n) {
		table.put("timeoffset", new Integer(n));
		table.remove("stream.queueonly");
		int indexOfRequest = -1;
		if ((indexOfRequest = this.indexOfRequest(table)) < 0) {
			this.pendingQueue.addElement(table);
		}
	}

	/**
	 * Puts the request at the front of pendingQueue, replacing any pending entry with the same id.
	 */
	public final void insertRange(final int n, final ParamTable table,
			final int n2) {
		boolean b = false;
		// The emptiness test happens before the duplicate is removed. Either branch leaves the
		// request first, because appending to an empty vector also makes it first.
		if (0 >= this.pendingQueue.size()) {
			b = true;
		}
		table.put("timeoffset", new Integer(n2));
		table.remove("stream.queueonly");
		int indexOfRequest = -1;
		if ((indexOfRequest = this.indexOfRequest(table)) >= 0) {
			this.pendingQueue.removeElementAt(indexOfRequest);
		}
		if (b) {
			this.pendingQueue.addElement(table);
		} else {
			this.pendingQueue.insertElementAt(table, 0);
		}
	}

	public final void removeItem(final ParamTable ParamTable) {
		final int indexOfRequest = this.indexOfRequest(ParamTable);
		if (indexOfRequest >= 0) {
			this.pendingQueue.removeElementAt(indexOfRequest);
		}
	}

	/**
	 * Returns the index of the pending request whose "id" equals this one, or -1. A request
	 * without an id never matches, so insertAt always appends it.
	 */
	private int indexOfRequest(final ParamTable ParamTable) {
		final String s = (String) ParamTable.get("id");
		int n = -1;
		if (s != null && s.trim() != "") {
			for (int i = 0; i < this.pendingQueue.size(); ++i) {
				if (s.equals(((ParamTable) this.pendingQueue.elementAt(i))
						.get("id"))) {
					return i;
				}
			}
		}
		return n;
	}

	/**
	 * Tears down the current stream, then tries the next pending request. A failure there is only
	 * logged.
	 */
	public final void reset() {
		this.resetState();
		try {
			this.startNext();
		} catch (Exception ex) {
			this.logger
					.writeToFile("Error restarting stream from queue: " + ex);
		}
	}

	/**
	 * Empties both queues but leaves running transactions and the playlist as they are. resetState
	 * is the path that stops them.
	 */
	public final void stop() {
		this.pendingQueue.removeAllElements();
		this.activeQueue.removeAllElements();
	}

	/**
	 * Unlike startNext, clears activeQueue first and marks the request queue-only. requestStream
	 * then adds the first slice to the download queue without resetting the player. Any failure
	 * dispatches event 8 with a null payload.
	 */
	private void startNextFromQueue() {
		try {
			this.activeQueue.removeAllElements();
			if (this.pendingQueue.isEmpty()) {
				return;
			}
			final ParamTable table = (ParamTable) this.pendingQueue
					.firstElement();
			this.pendingQueue.removeElement(table);
			final int intValue = (int) table.get("timeoffset");
			table.put("stream.queueonly", "true");
			final CopyableTable transaction = this.buildTransaction(table,
					intValue);
			this.logger.warn("dloadQ.add: " + transaction.hashCode());
			this.activeQueue.addElement(transaction);
		} catch (Exception ex) {
			this.dispatchEvent(8, null);
		}
	}

	/**
	 * Re-queues a copy of a failed transaction under command "sretry". Clearing "dispatched",
	 * "invalid" and "stop" lets the copy run again. The original stays untouched, and the copy is
	 * returned.
	 */
	public final CopyableTable retry(
			final CopyableTable copyableTable) throws QueueFullException {
		final CopyableTable copy = copyableTable.copy();
		copy.remove("dispatched");
		copy.remove("invalid");
		copy.remove("stop");
		copy.put("cmd", "sretry");
		this.logger.warn("retrying cloned trans: " + copy.hashCode());
		this.transQueue.add(copy);
		this.logger.writeListeners("streamapp: retrying in " + 0
				+ " seconds");
		// "invalid" was removed from the copy above, so it can only be present here if add set
		// it.
		if (copy.containsKey("invalid")) {
			this.logger
					.writeListeners("streamapp: retry ignored as transaction is invalid");
		} else {
			// RetryThread receives the copy, so later events concern the copy, not the original.
			final RetryThread retryThread = new RetryThread(this, copy);
			retryThread.start();
		}
		return copy;
	}

	/**
	 * Builds the first transaction of a clip. Both branches derive "tslices" and "media.len" from
	 * the request's durations. In queue-only mode the slice is configured synchronously and added
	 * to the download queue. Otherwise the app is reset, the player screen is shown and a
	 * StreamThread configures the slice in the background. The table is returned before that
	 * thread has filled it.
	 */
	private CopyableTable requestStream(final String s, final Hashtable query,
			final Hashtable hashtable, final boolean b) throws QueueFullException {
		this.logger.warn("Streatm request received: " + s);
		final OwnedTable owned = new OwnedTable(this);
		owned.put("stream.qtable", query);
		owned.put("stream.attr", hashtable);
		// The DurationTable replaces the parsed URL table under "stream.attr". The URL attributes
		// travel on only as the hashtable argument to configureStream.
		final DurationTable attr = new DurationTable(this);
		owned.put("stream.attr", attr);
		if (b) {
			attr.populate(query);
			owned.put("tslices", new Integer(attr.durationCount));
			owned.put("media.len", new Integer(attr.totalDuration));
			this.configureStream(s, query, hashtable, owned);
			final StatsTable stats = StatsTable.getInstance();
			stats.record("stream.thread", 1L);
			this.transQueue.add(owned);
		} else {
			attr.populate(query);
			owned.put("tslices", new Integer(attr.durationCount));
			owned.put("media.len", new Integer(attr.totalDuration));
			this.registry.lookup("PropertiesIntf");
			final PersistentStore persistStore = (PersistentStore) this.registry
					.lookup("PersistHashIntf");
			persistStore.lookup("server");
			// resetState runs before streaming is set to true, because resetState itself sets
			// streaming to false.
			this.resetState();
			this.streaming = true;
			final Screen screen = (Screen) this.registry
					.lookup("MinezoPlayerScreenIntf");
			screen.addObserver(this);
			screen.showMenu();
			final PlayerControl playerControl = (PlayerControl) this.registry
					.lookup("MinezoPlayerIntf");
			try {
				playerControl.stop();
			} catch (Exception ex) {
				this.logger.error(ex);
			}
			playerControl.setMuted(false);
			this.playList.setEnabled(true);
			screen.makeCurrent();
			screen.showLoading();
			final StreamThread streamThread = new StreamThread(
					this, s, query, hashtable, owned);
			streamThread.start();
		}
		return owned;
	}

	/**
	 * Reads the slice start time "ts" (default "0") and index "sin" (default 0 when missing or
	 * non-numeric) from the request table. It then picks a bitrate and lets prepareSlice fill the
	 * table. The failure is logged before it is rethrown.
	 */
	public final CopyableTable configureStream(final String s,
			final Hashtable hashtable, final Hashtable hashtable2,
			final OwnedTable owned) {
		String value = (String) hashtable.get("ts");
		if (value == null) {
			value = "0";
		}
		int int1 = 0;
		try {
			int1 = Integer.parseInt((String) hashtable.get("sin"));
		} catch (Exception ex) {
		}
		try {
			int n;
			// At or below the default rate, the default profile is used. With at most one playlist
			// item and a rate of 58 or more, the conservative rate is used. Otherwise the quality rate
			// is used. A 0 result falls back to defaultBitrate.
			if (this.bandwidth.getBitrate() <= BitrateSettings.defaultBitrate) {
				n = BitrateSettings.lookupBitrate(BitrateSettings.defaultBitrate);
			} else if (this.playList.getCount() <= 1
					&& this.bandwidth.getBitrate() >= 58) {
				n = this.bandwidth.getConservativeQualityRate();
				this.logger.warn("streamapp: conservative quality rate=" + n);
			} else {
				n = this.bandwidth.getQualityRate();
				this.logger.warn("streamapp: agressive quality rate=" + n);
			}
			if (n == 0) {
				n = BitrateSettings.defaultBitrate;
			}
			// The bitrate is passed as a string and becomes the "brate" and "xcode" fields and
			// part of the download path.
			this.prepareSlice(s, value, n + "", int1, owned);
			if (hashtable2.containsKey("name")) {
				owned.put("name", hashtable2.get("name"));
			}
			// "stopwatch" is reset here, so the dataRate computed in addToPlaylist covers the time
			// from configuration to completion of this slice.
			owned.put("stopwatch", new Long(System.currentTimeMillis()));
			owned.put("streamstart", "yes");
			try {
				owned.put("starttime", value);
			} catch (Exception ex2) {
			}
			return owned;
		} catch (Exception ex) {
			this.logger.writeToFile("stream.ex: " + ex.toString());
			throw ex;
		}
	}

	private void createMemSlots() {
		try {
			if (this.storageMode.equals("file")) {
				return;
			}
			final Utils utils = (Utils) this.registry
					.lookup("UtilsIntf.class.getName()");
			final String s = "dir";
			final Storage openTempStorage = utils.openTempStorage();
			for (int i = 0; i < StreamApp.playlistLimit; ++i) {
				openTempStorage.delete("mem:///" + s + i + ".3gp");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A transaction with no recorded exception counts as retriable. A PlaybackError,
	 * CancelException or SecurityException makes it not retriable.
	 */
	public final boolean isRetriable(final CopyableTable CopyableTable) {
		final Exception obj = (Exception) CopyableTable.get("exception");
		return obj == null
				|| !(obj instanceof PlaybackError
						|| obj instanceof CancelException || obj instanceof java.lang.SecurityException);
	}

	/**
	 * Stops the failed transaction and removes it from the queue in every case. A transaction
	 * whose "invalid" value is "true" is then dropped without notifying anyone. Otherwise, a
	 * non-retriable error ends the whole stream. In both cases listeners get event 8 with the
	 * transaction.
	 */
	private void handleException(final CopyableTable CopyableTable,
			final Exception ex) {
		this.logger.warn("StreamApp.handleexception: " + ex.toString() + ", "
				+ CopyableTable.hashCode());
		final boolean invalid = "true".equals(CopyableTable.get("invalid"));
		try {
			this.stopTransaction(CopyableTable);
			this.transQueue.remove(CopyableTable);
		} catch (Exception ex2) {
		}
		if (invalid) {
			return;
		}
		CopyableTable.put("exception", ex);
		// The exception is stored on the table first, because isRetriable reads it from there.
		if (!this.isRetriable(CopyableTable)) {
			this.logger.warn("streamapp: not retriable, aborting stream");
			try {
				this.playList.stop();
			} catch (Exception ex3) {
			}
			// The player's current item is captured before resetState, which releases the
			// playlist, so the stop event can still be logged for it.
			final CopyableTable currentItem = ((PlayerControl) this.registry
					.lookup("MinezoPlayerIntf")).getCurrentItem();
			this.resetState();
			if (currentItem != null) {
				this.logEvent("pstop", (CopyableTable) currentItem);
			}
			if (this.useCdn) {
				try {
					((Executable) this.registry.lookup("PingIntf")).execute();
				} catch (Exception ex4) {
				}
			}
		}
		this.logger.warn("sapp.handlex: dispatching failed to app: "
				+ CopyableTable.hashCode());
		this.dispatchEvent(8, CopyableTable);
	}

	/**
	 * Starts the next queued download only when the queue holds something and the playlist has
	 * room. With a limit of 3, a playlist of 2 commits the queue, while 3 returns the app to
	 * STATE_IDLE. A commit failure is routed to handleException for the queue's current
	 * transaction.
	 */
	private void kickoffDownload(final CopyableTable CopyableTable) {
		this.logger.writeListeners("streamapp.kickoffdownload called xq.size = "
				+ this.transQueue.size()
				+ ", pl.size="
				+ this.playList.getCount());
		if (this.transQueue.size() > 0
				&& this.playList.getCount() < StreamApp.playlistLimit) {
			this.registry.lookup("UiIntf.class.getName()");
			try {
				this.transQueue.commit();
				this.dispatchEvent(3, CopyableTable);
				this.dispatchEvent(11, CopyableTable);
			} catch (Exception ex) {
				this.logger.writeToFile("streamap: xq start failed: "
						+ ex.toString());
				this.handleException(this.transQueue.fetch(), ex);
			}
		} else {
			this.state = STATE_IDLE;
		}
	}

	/**
	 * Called when a slice finishes downloading. It attaches the slice to the playlist and records
	 * timing, then queues the following slice or, after the last slice, the next pending clip. It
	 * returns true unless an exception occurs or the RecoveryThread cannot start, and onEvent only
	 * retires the transaction when it gets true.
	 */
	private boolean addToPlaylist(final CopyableTable CopyableTable,
			final Object o) {
		boolean b = false;
		try {
			// The playlist reads the local file under its own key, so the download path's key is
			// copied across.
			CopyableTable.put("PlayListIntf.localfileurl",
					(String) CopyableTable.get("FdloadIntf.localfileurl"));
			this.playList.attach(CopyableTable);
			this.logger.writeListeners("Added xaction, Playlist size = "
					+ this.playList.getCount());
			final int count = this.playList.getCount();
			final long longValue = System.currentTimeMillis()
					- (long) CopyableTable.get("stopwatch");
			this.dataRate = -1;
			final int intValue = (int) CopyableTable.get("slicelen");
			// dataRate stays -1 unless the time since "stopwatch" is positive. Otherwise it is an
			// integer quotient shifted left by 3 (times 8). For example, 16000 / 1000 = 16 becomes 128.
			if (longValue > 0L) {
				this.dataRate = intValue / (int) longValue;
				this.dataRate <<= 3;
			}
			this.dtime = longValue;
			// n is the number of slices left after this one. With "tslices" 5 and "sliceindex" 1,
			// three remain.
			final int intValue2 = (int) CopyableTable.get("tslices");
			final int int1 = Integer.parseInt((String) CopyableTable
					.get("sliceindex"));
			final int n = intValue2 - int1 - 1;
			final DurationTable durationTable = (DurationTable) CopyableTable
					.get("stream.attr");
			// "duroffset" is the cumulative duration before this slice. updatePlayTime adds it to
			// the media time to get a clip-wide play time.
			CopyableTable.put("duroffset",
					durationTable.getCumulativeDuration(int1) + "");
			int bitrate = this.bandwidth.getQualityRate();
			if (bitrate == 0) {
				bitrate = BitrateSettings.defaultBitrate;
			}
			final int duration = durationTable.getDuration(int1);
			// While slices remain, playback needs one playlist item. For the last slice n2 is zero
			// or negative, so any playlist count starts playback.
			int n2 = 1;
			if (n <= 0) {
				n2 = n;
			}
			// The finished slice leaves activeQueue before its successor is added, so activeQueue
			// keeps at most the one transaction for the clip.
			this.activeQueue.removeElement(CopyableTable);
			if (n > 0) {
				// The next start time is the slice's own duration times the next index. For slice
				// 1 with a duration of 10, slice 2 starts at "20".
				final int n3 = (int1 + 1) * duration;
				final OwnedTable prepareSlice = this.prepareSlice(
						(String) CopyableTable.get("fullurl"), n3 + "", bitrate
								+ "", int1 + 1, new OwnedTable(this));
				// The successor inherits the session identifiers, the clip and the duration
				// tables. logEvent and onMessage can then treat all slices of a clip as one play
				// session.
				prepareSlice.put("name", CopyableTable.get("name") + "");
				prepareSlice.put("clip", CopyableTable.get("clip"));
				prepareSlice.put("clipsessid", CopyableTable.get("clipsessid")
						+ "");
				prepareSlice.put("mediatime", CopyableTable.get("mediatime")
						+ "");
				prepareSlice.put("event-id", CopyableTable.get("event-id") + "");
				prepareSlice.put("cmd", "sprog");
				prepareSlice.put("event-data-1", CopyableTable.get("url") + "");
				prepareSlice.put("random", CopyableTable.get("random") + "");
				prepareSlice.put("totalmediatime", CopyableTable
						.get("totalmediatime") + "");
				if (CopyableTable.containsKey("stream.attr")) {
					prepareSlice.put("stream.attr",
							CopyableTable.get("stream.attr"));
				}
				if (CopyableTable.containsKey("tslices")) {
					prepareSlice.put("tslices", CopyableTable.get("tslices"));
				}
				if (CopyableTable.containsKey("media.len")) {
					prepareSlice.put("media.len",
							CopyableTable.get("media.len"));
				}
				prepareSlice.put("start-time", CopyableTable.get("start-time"));
				this.activeQueue.addElement(prepareSlice);
				this.transQueue.add(prepareSlice);
			} else {
				// No slices remain, so the next pending clip is queued in queue-only mode while
				// this clip finishes playing.
				this.startNextFromQueue();
			}
			// Playback starts once the playlist holds n2 items or is one short of playlistLimit.
			// If the RecoveryThread cannot be started, the app drops back to state 1 and reports
			// false.
			if (count >= n2 || count >= StreamApp.playlistLimit - 1) {
				try {
					new RecoveryThread(this).start();
					b = true;
				} catch (Exception ex) {
					this.state = STATE_IDLE;
				}
			} else {
				b = true;
			}
		} catch (Exception ex2) {
			this.logger.writeToFile("stream.smartbuffer: " + ex2.toString());
			ex2.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns the oldest event-history entry to piggyback on the outgoing request named s, or
	 * null. With useCdn set, only "ping" and "appauth" requests carry one. "sretry" requests never
	 * do.
	 */
	public final String[] getPiggybackEvent(final String s) {
		String[] keys = null;
		try {
			if (this.useCdn && !s.equals("ping") && !s.equals("appauth")) {
				return null;
			}
			if (s.equals("sretry")) {
				return null;
			}
			final KeyedResource keyedResource = (KeyedResource) this.registry
					.lookup("event-history");
			keys = keyedResource.getOldest();
		} catch (Exception ex) {
		}
		return keys;
	}

	/**
	 * Records a play event for the clip session in the event-history store. A record is nine
	 * dot-separated fields: version, first-seen time, "play", session key, event name, URL,
	 * channel id, start position and played length. A record whose event field is already "pcomp"
	 * is never overwritten.
	 */
	private void logEvent(final String s, final CopyableTable CopyableTable) {
		this.logger.warn("addtoevent: " + CopyableTable.hashCode());
		final PersistentStore persistentStore = (KeyedResource) this.registry
				.lookup("event-history");
		final Utils utils = (Utils) this.registry
				.lookup("UtilsIntf.class.getName()");
		String key = (String) CopyableTable.get("clipsessid");
		final String url = (String) CopyableTable.get("url");
		int int1 = -1;
		int int4 = 0;
		String value = null;
		String firstSeen = null;
		final Vector vector = new Vector();
		try {
			// For a session with no stored record the split fails quietly. The start position then
			// stays -1 and the first-seen time is taken from now.
			try {
				value = persistentStore.getValue(key);
				this.logger.warn("old.playevent: " + value);
				utils.splitInto(value, ".", vector);
				firstSeen = (String) vector.elementAt(1);
				if ("pcomp".equals((String) vector.elementAt(4))) {
					return;
				}
			} catch (Exception ex) {
			}
			try {
				int1 = Integer.parseInt((String) vector.elementAt(7));
			} catch (Exception ex2) {
			}
			try {
				Integer.parseInt((String) vector.elementAt(8));
			} catch (Exception ex3) {
			}
			final int int5 = Integer.parseInt((String) CopyableTable
					.get("sliceindex"));
			try {
				int4 = Integer.parseInt((String) CopyableTable
						.get("mediatime"));
			} catch (Exception ex4) {
			}
			final DurationTable durationTable = (DurationTable) CopyableTable
					.get("stream.attr");
			// n is the clip-wide position: the cumulative duration before this slice plus the
			// media time within it. With cumulative 20 and media time 5, n is 25.
			final int n = durationTable.getCumulativeDuration(int5);
			// On the first event of a session, the start position is the slice's cumulative
			// duration. The played length then equals the media time.
			if (-1 == int1) {
				int1 = durationTable.getCumulativeDuration(int5);
			}
			// With a stored start of 10 and a position of 25, the played length is 15. A zero
			// length writes nothing.
			final int n2 = n + int4 - int1;
			if (n2 == 0) {
				return;
			}
			String string = null;
			try {
				final ParamTable ParamTable = (ParamTable) CopyableTable
						.get("clip");
				try {
					// The clip-wide position is also saved under the clip id, and getSavedPosition
					// later returns it.
					this.eventHistory.setValue((String) ParamTable.get("id"),
							(n + int4) + "");
				} catch (Exception ex5) {
				}
				string = (String) ParamTable.get("channelid");
			} catch (Exception ex6) {
			}
			if (firstSeen == null) {
				firstSeen = System.currentTimeMillis() + "";
			}
			final String string2 = "v" + "001" + "." + firstSeen + "." + "play"
					+ "." + key + "." + s + "." + url + "." + string + "."
					+ int1 + "." + n2;
			this.logger.warn("new.playevent: " + string2);
			persistentStore.setValue(key, string2);
		} catch (Exception ex7) {
			this.logger.writeToFile("Failed to log event: " + s + ": "
					+ ex7.toString());
		}
	}

	/**
	 * Recomputes clip-wide progress from the slice index and media time. With slice 2, a slice
	 * duration of 10 and a media time of 4, "totalmediatime" becomes "24" and "timeoffset" "20".
	 * Missing values count as 0, and a zero media time leaves both fields unchanged.
	 */
	private void updateSliceProgress(final CopyableTable CopyableTable) {
		try {
			int int1 = 0;
			int int2 = 0;
			try {
				int1 = Integer.parseInt((String) CopyableTable
						.get("sliceindex"));
			} catch (Exception ex) {
			}
			final DurationTable durationTable = (DurationTable) CopyableTable
					.get("stream.attr");
			final int duration = durationTable.getDuration(int1);
			try {
				int2 = Integer.parseInt((String) CopyableTable
						.get("mediatime"));
			} catch (Exception ex2) {
			}
			if (int2 > 0) {
				final int n = int1 * duration + int2;
				CopyableTable.put("totalmediatime", n + "");
				CopyableTable.put("timeoffset", int1 * duration + "");
				final Utils utils = (Utils) this.registry
						.lookup("UtilsIntf.class.getName()");
				final String time = utils.formatTime(n * 1000);
				time.substring(0, time.indexOf('.'));
			}
			try {
				CopyableTable.containsKey("starttime");
			} catch (Exception ex3) {
			}
			int int3 = 0;
			try {
				int3 = (int) CopyableTable.get("slicelen");
			} catch (Exception ex4) {
			}
			// Without a known slice length the method returns before the spinner index advances.
			if (int3 == 0) {
				return;
			}
			Integer.parseInt((String) CopyableTable.get("offset"));
			this.bandwidth.getBitrate();
			this.bandwidth.isBitrateSet();
			BitrateSettings.getPlayerBitrate();
			this.spinIndex = (this.spinIndex + 1) % this.spinFrames.length;
			((Utils) this.registry.lookup("UtilsIntf.class.getName()"))
					.isSonyEricsson();
		} catch (Exception ex5) {
			// A failure anywhere still advances the spinner, so it keeps moving when the progress
			// data is incomplete.
			this.spinIndex = (this.spinIndex + 1) % this.spinFrames.length;
		}
	}

	/**
	 * Sets "netbw", a formatted "playtime" and "totalmediatime". For example, media time 4 with
	 * "duroffset" 20 formats 24 seconds and cuts the text at the first '.'. A media time of 0
	 * gives an empty play time and a total of 0. Any parse failure leaves the fields as they were.
	 */
	private void updatePlayTime(final CopyableTable CopyableTable) {
		try {
			CopyableTable.put("netbw", this.bandwidth.getBitrate() + "");
			int intValue = Integer.parseInt((String) CopyableTable
					.get("mediatime"));
			final int intValue2 = Integer.parseInt((String) CopyableTable
					.get("duroffset"));
			String s = "";
			if (intValue > 0) {
				intValue += intValue2;
				final Utils utils = (Utils) this.registry
						.lookup("UtilsIntf.class.getName()");
				final String time = utils.formatTime(intValue * 1000);
				s = time.substring(0, time.indexOf('.'));
			}
			CopyableTable.put("playtime", s);
			CopyableTable.put("totalmediatime", intValue + "");
		} catch (Exception ex) {
		}
	}

	/**
	 * Estimates bandwidth as bits per millisecond from the file length and the time since
	 * "start-time". For example, 100000 bytes in 4000 ms give 800000 / 4000 = 200. It returns -1
	 * for small files, missing values, or an elapsed time of 0, which makes the division throw.
	 */
	private int measureBandwidth(final CopyableTable CopyableTable) {
		int bitrate = -1;
		try {
			final long long1 = Long.parseLong((String) CopyableTable
					.get("http.filelen"));
			// Files below 80 KB are too small for a reliable measurement
			if (long1 < 81920L) {
				return -1;
			}
			final long long2 = Long.parseLong((String) CopyableTable
					.get("start-time"));
			final long currentTimeMillis = System.currentTimeMillis();
			final long n = currentTimeMillis - long2;
			bitrate = (int) ((long1 << 3) / (int) n);
			this.registry.lookup("UtilsIntf.class.getName()");
			this.logger.warn("streamapp: netbw measured to " + bitrate
					+ ", flen=" + long1 + ", time=" + n);
		} catch (Exception ex) {
		}
		return bitrate;
	}

	/**
	 * Handles download session events: 5 for a completed slice, 1 for progress and 7 for an error.
	 * Other codes only update lastOffset.
	 */
	public final void onEvent(final int n, final CopyableTable CopyableTable,
			final Object o) {
		// Events that arrive after the queue was emptied are dropped, so a stopped stream is not
		// restarted by late events.
		if (0 == this.transQueue.size()) {
			this.logger.writeListeners("streaming stopped, fdloadev ignored: "
					+ n);
			return;
		}
		// This check only tests whether "invalid" is present, whereas handleException tests for
		// the value "true".
		if (CopyableTable.containsKey("invalid")) {
			this.logger.warn("stream: Event ignored for stopped transaction: "
					+ n + ", " + CopyableTable.hashCode());
			return;
		}
		// Recorded before dispatch. getDiagnostics reports it as "lastoff".
		this.lastOffset = (String) CopyableTable.get("offset");
		switch (n) {
			case 5: {
				final int n2 = this.measureBandwidth(CopyableTable);
				final Session session = (Session) ((Session) this.registry
						.lookup(Session.directName)).resolve();
				session.setListener(this);
				final PersistentStore PersistentStore = (PersistentStore) this.registry
						.lookup("PersistHashIntf");
				try {
					// The session's current spot value is persisted as "sweetspot". A failure to
					// store it is ignored.
					PersistentStore.setValue("sweetspot", session.getSpot()
							+ "");
				} catch (Exception ex2) {
				}
				// A -1 measurement leaves the previous bandwidth estimate in place.
				if (n2 >= 0) {
					this.bandwidth.setBitrate(n2);
					this.logger.warn("streamapp: rate set to " + n2);
				}
				// The transaction is stopped and dequeued only after the playlist accepted it.
				// Then the next download is attempted.
				if (this.addToPlaylist(CopyableTable, o)) {
					try {
						session.stop(CopyableTable);
					} catch (Exception ex) {
						this.logger
								.writeToFile("streamapp: fdload stop failed: "
										+ ex.toString());
					}
					try {
						this.transQueue.remove(CopyableTable);
					} catch (Exception ex3) {
						this.logger.writeToFile("streamapp: xq remove failed: "
								+ ex3.toString());
					}
					this.state = 3;
					this.kickoffDownload(CopyableTable);
					break;
				}
				break;
			}
			default: {
				// Progress events relabel the transaction as "sprog" and refresh its times before
				// listeners get event 9.
				if (n == 1) {
					CopyableTable.put("cmd", "sprog");
					this.updateSliceProgress(CopyableTable);
					this.updatePlayTime(CopyableTable);
					this.dispatchEvent(9, CopyableTable);
					break;
				}
				// Download errors set state 4. After the error handling, onMessage restarts
				// downloads when this state is seen.
				if (n == 7) {
					this.state = 4;
					this.handleException(CopyableTable, (Exception) o);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Tears down the current stream: it stops active transactions, empties the download queue and
	 * playlist, deletes temporary slots and resets counters. It also marks every stored play event
	 * completed and detaches from the player screen. Each step is needed before a new stream
	 * starts: leftover transactions would keep sending events, and a stale playlistLimit would
	 * change file slot names.
	 */
	private void resetState() {
		for (int i = 0; i < this.activeQueue.size(); ++i) {
			final CopyableTable transaction = (CopyableTable) this.activeQueue
					.elementAt(i);
			try {
				this.stopTransaction(transaction);
			} catch (Exception ex) {
			}
		}
		this.logger.warn("dloadQ.removing all");
		this.activeQueue.removeAllElements();
		this.logger.writeListeners("sapp: marking all trans invalid");
		// The queue is cleared and flushed after the active transactions were stopped. Events
		// still in flight then see an empty queue in onEvent and are dropped.
		this.transQueue.clear();
		this.transQueue.flush();
		this.logger.warn("dloadQ.removing playlist");
		this.playList.release();
		this.playList.unhook();
		this.createMemSlots();
		this.state = STATE_IDLE;
		this.playStatus = 1;
		this.dataRate = 0;
		this.nretries = 0;
		// playlistLimit is static, so the value forced by a non-file stream would otherwise carry
		// over to the next one.
		StreamApp.playlistLimit = StreamApp.defaultPlaylistLimit;
		this.streaming = false;
		this.currentTransaction = null;
		this.logger.warn("calling cleanuptrash");
		// Passing null deletes the file of the last finished slice and leaves the trash list
		// empty.
		this.cleanupTrash(null);
		if ("rms".equals(this.storageMode)) {
			this.emptyTrash();
		}
		final Utils utils = (Utils) this.registry
				.lookup("UtilsIntf.class.getName()");
		final Vector vector = new Vector();
		try {
			// Mark every stored play event as completed
			final KeyedResource keyedResource = (KeyedResource) this.registry
					.lookup("event-history");
			final PersistentStore persistentStore = keyedResource;
			// Each record's fields 0 to 3 are kept, field 4 becomes "pcomp" and fields 5 onward
			// follow. A record with fewer than four fields throws and ends the loop.
			final Enumeration keys = keyedResource.keys();
			while (keys.hasMoreElements()) {
				final String s = (String) keys.nextElement();
				utils.splitInto(persistentStore.getValue(s), ".", vector);
				final StringBuffer sb = new StringBuffer();
				for (int j = 0; j <= 3; ++j) {
					sb.append(vector.elementAt(j) + ".");
				}
				sb.append("pcomp");
				for (int k = 5; k < vector.size(); ++k) {
					sb.append("." + vector.elementAt(k));
				}
				persistentStore.setValue(s, sb.toString());
			}
		} catch (Exception ex2) {
		}
		final Screen screen = (Screen) this.registry
				.lookup("MinezoPlayerScreenIntf");
		screen.removeObserver(this);
		screen.hideLoading();
	}

	/**
	 * Deletes the local files of previously trashed transactions, then keeps the given one, so
	 * each finished slice's file is deleted on the next call rather than immediately. Deletion
	 * errors are ignored.
	 */
	private void cleanupTrash(final CopyableTable copyableTable) {
		try {
			for (int i = 0; i < this.trashList.size(); ++i) {
				final CopyableTable CopyableTable = (CopyableTable) this.trashList
						.elementAt(i);
				final String url = (String) CopyableTable.get("FdloadIntf"
						+ ".localfileurl");
				try {
					this.cleanupCache(url);
					this.logger.warn("streamapp.clanuptrash: delete " + url);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex2) {
		}
		this.trashList.removeAllElements();
		if (copyableTable != null) {
			this.trashList.addElement(copyableTable);
		}
	}

	/**
	 * Deletes all locally stored slices when the app closes.
	 */
	public final void close() {
		this.emptyTrash();
	}

	/**
	 * In file mode, deletes every file listed under the base path. Every other mode, including
	 * "cfile" and the memory modes, deletes rms slots 0 to rmsSliceCount - 1. Errors are ignored.
	 */
	private void emptyTrash() {
		Utils utils = (Utils) this.registry.lookup("UtilsIntf.class.getName()");
		this.registry.lookup("PropertiesIntf");
		try {
			String string = "rms://";
			if ("file".equals(this.storageMode)) {
				string = "file:///" + utils.getBasePath();
			}
			if (string.startsWith("rms://")) {
				final int rmsSliceCount = StreamApp.rmsSliceCount;
				final Storage openCache = utils.openCache();
				for (int i = 0; i < rmsSliceCount; ++i) {
					openCache.delete("rms:///" + i + ".3gp");
				}
			} else if (string.startsWith("file://")) {
				final Storage openStorage = utils.openStorage();
				final Vector listFiles = openStorage.listFiles(string);
				for (int j = 0; j < listFiles.size(); ++j) {
					final String s = (String) listFiles.elementAt(j);
					try {
						this.logger.warn("streamapp.emptytrash: delete " + s);
						openStorage.delete(s);
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex2) {
		}
	}

	/**
	 * Handles playlist events: 3 for a completed item, 5 for a time tick, 6 for an error, 1 for a
	 * start, 4 for a stop and 2 for a finished slice. Slice completion is judged by "sliceindex"
	 * equal to "tslices" - 1. When either value is missing, the defaults 0 and 1 make the item
	 * count as the last slice.
	 */
	public final void onMessage(final int n, final CopyableTable CopyableTable,
			final Object o) {
		if (n != 5) {
			this.logger.warn("play list event received: "
					+ this.playList.getName(n));
		}
		try {
			if (n == 3) {
				this.playStatus = 1;
				int sliceCount;
				int int1;
				try {
					sliceCount = Integer.parseInt((String) CopyableTable
							.get("sliceindex"));
					int1 = (int) CopyableTable.get("tslices");
				} catch (Exception ex) {
					sliceCount = 0;
					int1 = 1;
				}
				// On the last slice the clip's saved position is cleared, and the total media time
				// becomes the full duration. Event 13 goes out only when nothing is pending,
				// active or still in the playlist. Any earlier slice sends event 10.
				if (sliceCount == int1 - 1) {
					this.logEvent("pcomp", CopyableTable);
					final Screen screen = (Screen) this.registry
							.lookup("MinezoPlayerScreenIntf");
					this.updatePlayTime(CopyableTable);
					try {
						final ParamTable ParamTable = (ParamTable) CopyableTable
								.get("clip");
						if (ParamTable != null) {
							this.eventHistory.removeValue((String) ParamTable
									.get("id"));
						}
					} catch (Exception ex2) {
					}
					final DurationTable durationTable = (DurationTable) CopyableTable
							.get("stream.attr");
					CopyableTable.put("totalmediatime",
							durationTable.totalDuration + "");
					if (0 == this.pendingQueue.size()
							&& 0 == this.activeQueue.size()
							&& 0 == this.playList.getCount()) {
						screen.removeCurrentClip();
						screen.hideLoading();
						this.logger.warn("Streaming queue completed");
						this.dispatchEvent(13, CopyableTable);
					}
				} else {
					this.dispatchEvent(10, CopyableTable);
				}
				// States 1 and 4 fall through to default, which only breaks, so the effect is a
				// download restart in those two states alone.
				switch (this.state) {
					case 1:
					case 4: {
						this.kickoffDownload(CopyableTable);
					}
					default: {
						break;
					}
				}
				return;
			}
			if (n == 5) {
				// The payload is the player's media time, stored as a string for
				// updateSliceProgress and logEvent. For example, a time of 10 or 11 is logged and
				// 12 is not.
				final long longValue = (Long) o;
				CopyableTable.put("mediatime", longValue + "");
				this.updateSliceProgress(CopyableTable);
				// Only log progress when the media time is at or just past a multiple of five
				final long remainder = longValue % 5L;
				if (0L != remainder && 1L != remainder) {
					return;
				}
				this.logEvent("pprog", CopyableTable);
				return;
			}
			// The item's storage handle is closed before the error goes to handleException, which
			// may reset the stream.
			if (n == 6) {
				try {
					((Storage) CopyableTable.get("fileutil")).close();
				} catch (Exception ex4) {
				}
				this.playStatus = 3;
				this.logger.writeToFile("streampp: playlist error: " + o);
				this.logEvent("pfail", CopyableTable);
				this.handleException(CopyableTable, (Exception) o);
				return;
			}
			if (n == 1) {
				this.logEvent("pprog", CopyableTable);
				final Screen screen2 = (Screen) this.registry
						.lookup("MinezoPlayerScreenIntf");
				screen2.hideLoading();
				screen2.hideMenu();
				screen2.markStarted();
				return;
			}
			if (n == 4) {
				try {
					((Storage) CopyableTable.get("fileutil")).close();
				} catch (Exception ex5) {
				}
				this.playStatus = 1;
				this.logEvent("pstop", CopyableTable);
				return;
			}
			// The slice is detached first, so the playlist count seen by the play decision
			// excludes it.
			if (n == 2) {
				try {
					this.playList.detach(CopyableTable);
				} catch (Exception ex6) {
					this.logger.writeToFile("streamapp.playevent: "
							+ ex6.toString());
				}
				try {
					// Moves to the next playlist item when the player is not paused and items
					// remain. Otherwise it only clears the screen.
					if (!this.playList.isPaused() && this.playList.getCount() > 0) {
						this.playList.play();
					} else {
						this.registry.lookup("UiIntf.class.getName()");
						((Screen) this.registry.lookup("MinezoPlayerScreenIntf"))
								.showLoading();
					}
				} catch (Exception ex8) {
					this.logger.writeListeners("Play failed for next item");
					this.handleException(CopyableTable, ex8);
				}
				this.updateSliceProgress(CopyableTable);
				// The finished slice becomes the trash entry, and the previous one's file is
				// deleted now.
				this.cleanupTrash(CopyableTable);
				int sliceCount2;
				int int2;
				try {
					sliceCount2 = Integer.parseInt((String) CopyableTable
							.get("sliceindex"));
					int2 = (int) CopyableTable.get("tslices");
				} catch (Exception ex9) {
					sliceCount2 = 0;
					int2 = 1;
				}
				if (sliceCount2 == int2 - 1) {
					this.logEvent("pcomp", CopyableTable);
					this.dispatchEvent(1, CopyableTable);
					final Screen screen3 = (Screen) this.registry
							.lookup("MinezoPlayerScreenIntf");
					screen3.showControls();
					if (this.useCdn) {
						try {
							// After a completed clip with useCdn set, a ping runs only once four
							// or more events are stored.
							if (((KeyedResource) this.registry
									.lookup("event-history")).size() >= 4) {
								((Executable) this.registry.lookup("PingIntf"))
										.execute();
							}
						} catch (Exception ex10) {
						}
					}
				} else {
					this.logEvent("pprog", CopyableTable);
				}
				try {
					((Storage) CopyableTable.get("fileutil")).close();
				} catch (Exception ex11) {
				}
				final Hashtable hashtable = CopyableTable;
				final StreamApp streamApp2 = this;
				// With cacheCleanup set, the slice file is also deleted here unless the playlist
				// is one item below its limit. This applies only when the utility's device checks
				// match.
				if (this.cacheCleanup
						&& streamApp2.playList.getCount() != StreamApp.playlistLimit - 1) {
					final Utils utils = (Utils) streamApp2.registry
							.lookup("UtilsIntf.class.getName()");
					if (utils.isNokia() && !utils.isSeries60()) {
						streamApp2.cleanupCache((String) hashtable
								.get("FdloadIntf.localfileurl"));
					}
				}
				switch (this.state) {
					case 1:
					case 4: {
						this.kickoffDownload(CopyableTable);
					}
					default: {
						break;
					}
				}
			}
		} catch (Exception ex) {
			this.logger.writeToFile("streamApp.playlistevent: " + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Calls every listener with the event code and payload. An exception from one listener is
	 * swallowed so the rest still receive the event.
	 */
	private void dispatchEvent(final int n, final Object o) {
		try {
			for (int i = 0; i < this.listeners.size(); ++i) {
				final EventSink eventSink = (EventSink) this.listeners
						.elementAt(i);
				try {
					if (o != null) {
						o.hashCode();
					}
					eventSink.onEvent(n, o);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex2) {
			this.logger.writeToFile("stream.dispatch: " + n + ": "
					+ ex2.toString());
		}
	}

	/**
	 * Adding the same sink twice has no effect.
	 */
	public final void setListener(final EventSink eventSink) {
		if (!this.listeners.contains(eventSink)) {
			this.listeners.addElement(eventSink);
		}
	}

	public final void onPauseClicked() {
		this.logger.writeListeners("pause clicked");
		try {
			this.playList.pause();
		} catch (Exception ex) {
			this.logger.writeToFile("stream.pause: " + ex.toString());
		}
		this.logger.warn("plist.pause.plstatus: " + this.playStatus);
	}

	public final void onResumeClicked() {
		this.logger.writeListeners("resume clicked");
		try {
			this.playList.resume();
		} catch (Exception ex) {
			this.logger.writeToFile("stream.resume: " + ex.toString());
		}
		this.logger.warn("plist.resume.plstatus: " + this.playStatus);
	}

	/**
	 * Stops playback, resets the stream and logs a stop event for the player's current item. It
	 * then sends event 2 with that item, which may be null. With useCdn set, it pings when any
	 * event is stored.
	 */
	public final void onBack() {
		try {
			this.playList.stop();
		} catch (Exception ex2) {
		}
		final CopyableTable currentItem = ((PlayerControl) this.registry
				.lookup("MinezoPlayerIntf")).getCurrentItem();
		this.resetState();
		if (currentItem != null) {
			this.logEvent("pstop", (CopyableTable) currentItem);
		}
		this.dispatchEvent(2, currentItem);
		if (this.useCdn) {
			try {
				if (((KeyedResource) this.registry.lookup("event-history"))
						.size() > 0) {
					((Executable) this.registry.lookup("PingIntf")).execute();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Deletes one local slice: rms URLs from the cache store, file URLs from file storage. Other
	 * schemes, such as memory slots, are left alone, and failures are only logged.
	 */
	private void cleanupCache(final String s) {
		final Utils utils = (Utils) this.registry
				.lookup("UtilsIntf.class.getName()");
		try {
			if (s.startsWith("rms://")) {
				final Storage openCache = utils.openCache();
				openCache.delete(s);
			} else {
				if (!s.startsWith("file://")) {
					return;
				}
				final Storage openStorage = utils.openStorage();
				openStorage.delete(s);
			}
		} catch (Exception ex) {
			this.logger.writeToFile("streamapp: cleanupcache failed: " + s);
		}
	}

	public final void onFitScreen() {
		try {
			((PlayerControl) this.registry.lookup("MinezoPlayerIntf")).reset();
		} catch (Exception ex) {
		}
	}

	public final void onOriginalSize() {
		try {
			((PlayerControl) this.registry.lookup("MinezoPlayerIntf")).reset();
		} catch (Exception ex) {
		}
	}

	public final int getMeasuredBitrate() {
		return this.bandwidth.getBitrate();
	}

	public final void addProfile(final Object o) {
		ProfileRegistry.getInstance().register((XmlElement) o);
	}

	public final void selectProfile(final String s) {
		ProfileRegistry.getInstance().select(s);
	}

	/**
	 * Records the profile as selected and also makes it current when no profile is current yet.
	 */
	public final void setSelectedProfile(final String current) {
		final ProfileRegistry instance = ProfileRegistry.getInstance();
		if (instance.getCurrent() == null) {
			instance.select(current);
		}
		instance.setSelected(current);
	}

	public final RangeTable getCurrentProfile() {
		return ProfileRegistry.getInstance().getCurrent();
	}

	/**
	 * Makes the recorded selection current again, if one exists.
	 */
	public final void restoreSelectedProfile() {
		final ProfileRegistry instance = ProfileRegistry.getInstance();
		final RangeTable selected = instance.getSelected();
		if (selected != null) {
			instance.setCurrent(selected);
		}
	}

	/**
	 * Returns the queue's current transaction, or null when fetching fails.
	 */
	private CopyableTable getNextTransaction() {
		CopyableTable transaction = null;
		try {
			transaction = this.transQueue.fetch();
		} catch (Exception ex) {
		}
		return transaction;
	}

	/**
	 * Returns the download percentage of the queue's current transaction, capped at 100. For
	 * example, offset 40000 of 160000 bytes gives 25. It is -1 when there is no transaction, a
	 * value is missing, or the file length is 0.
	 */
	public final int getDownloadProgress() {
		long n = -1L;
		try {
			final CopyableTable nextTransaction = this.getNextTransaction();
			final long offset = Long.parseLong((String) nextTransaction
					.get("offset"));
			final long fileLength = Long.parseLong((String) nextTransaction
					.get("http.filelen"));
			n = offset * 100L;
			n = n / fileLength;
			if (n > 100L) {
				n = 100L;
			}
		} catch (Exception ex) {
		}
		return (int) n;
	}

	/**
	 * Returns the clip-wide position saved by logEvent for this clip id, or 0 when there is none.
	 */
	public final int getSavedPosition(final ParamTable ParamTable) {
		int indexOf = 0;
		try {
			indexOf = Integer.parseInt(this.eventHistory.getValue((String) ParamTable
					.get("id")));
		} catch (Exception ex) {
		}
		return indexOf;
	}

	/**
	 * Removes a piggybacked event record after it has been sent. With useCdn set it is always
	 * removed. Otherwise, while a stream is running, only records whose text s2 contains a final
	 * event (pfail, pstop or pcomp) are removed, so progress records of the running session stay.
	 */
	public final void removeEvent(final String s, final String s2) {
		try {
			final PersistentStore persistentStore = (KeyedResource) this.registry
					.lookup("event-history");
			if (!this.useCdn) {
				if (!this.streaming || s2.indexOf(".pfail") != -1
						|| s2.indexOf(".pstop") != -1
						|| s2.indexOf(".pcomp") != -1) {
					persistentStore.removeValue(s);
				}
			} else {
				persistentStore.removeValue(s);
			}
			this.logger.warn("streampp:removeevent: piggy removed: " + s + ", "
					+ s2);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds a dot-separated diagnostic string. A failure stops the building and returns what was
	 * collected so far.
	 */
	public final String getDiagnostics() {
		String string = "";
		try {
			final PersistentStore persistentStore = (PersistentStore) this.registry
					.lookup("PersistHashIntf");
			string += "bw." + this.bandwidth.getBitrate();
			string = string + ".wd."
					+ persistentStore.lookup("TransportFactoryIntf.watchdogtimeout");
			final Session session = (Session) this.registry
					.lookup(Session.directName);
			string = string + ".spot." + session.getSpot();
			final StatsTable stats = StatsTable.getInstance();
			string = string + ".openis." + stats.getSummary("d.openstream");
			string = string + ".read." + stats.getSummary("read");
			string = string + ".write." + stats.getSummary("write");
			string = string + ".lastoff." + this.lastOffset;
		} catch (Exception ex) {
		}
		return string;
	}

	public final CopyableTable getCurrentTransaction() {
		return this.currentTransaction;
	}

	// Accessors used by the stream worker threads
	static BitrateSettings getBandwidth(final StreamApp streamApp) {
		return streamApp.bandwidth;
	}

	static Logger getLogger(final StreamApp streamApp) {
		return streamApp.logger;
	}

	static Store getTransQueue(final StreamApp streamApp) {
		return streamApp.transQueue;
	}

	static int getState(final StreamApp streamApp) {
		return streamApp.state;
	}

	/**
	 * Lets the worker threads route a failure through the same handling as download errors.
	 */
	static void reportException(final StreamApp streamApp,
			final CopyableTable transaction, final Exception ex) {
		streamApp.handleException(transaction, ex);
	}

	/**
	 * Resumes a failed transaction. It increments the stored retry count, or sets it to 1 when
	 * there is none, and applies the same chunk limit rules as onItem. It then sets the watchdog
	 * timeout from observed timings and resumes the session instead of starting a new download.
	 */
	static void restartDownload(final StreamApp streamApp,
			final CopyableTable transaction) {
		streamApp.state = 2;
		final String retries = (String) transaction.get("nretries");
		streamApp.nretries = 1;
		if (retries != null) {
			streamApp.nretries = Integer.parseInt(retries);
			streamApp.nretries++;
		}
		final Session session = (Session) ((Session) streamApp.registry
				.lookup(Session.directName)).resolve();
		session.setListener(streamApp);
		final Utils utils = (Utils) streamApp.registry
				.lookup("UtilsIntf.class.getName()");
		final TransportFactory factory = (TransportFactory) streamApp.registry
				.lookup("TransportFactoryIntf");
		if (factory.isHttp() && !utils.isSeries60()) {
			if (utils.isNokia() && !utils.isSeries40Hi()) {
				final PersistentStore httpStore = (PersistentStore) streamApp.registry
						.lookup("PersistHashIntf");
				int chunk = StreamApp.defaultRdChunk;
				try {
					chunk = Integer.parseInt(httpStore.getValue("http_rdchunk"));
				} catch (Exception ex) {
				}
				session.setSpotLimit(chunk);
				httpStore.setOption("TransportFactoryIntf.watchdogtimeout",
						BufferSizes.largeBufferSize + "");
			} else {
				session.setSpotLimit(StreamApp.maxRdChunk);
			}
		} else {
			session.setSpotLimit(StreamApp.maxRdChunk);
		}
		transaction.put("nretries", streamApp.nretries + "");
		final PersistentStore persistStore = (PersistentStore) streamApp.registry
				.lookup("PersistHashIntf");
		// Watchdog follows the slowest observed read/open time plus a margin, within bounds
		final StatsTable stats = StatsTable.getInstance();
		long slowest = stats.getMax("read");
		final long openTime = stats.getMax("d.openstream");
		if (slowest < openTime) {
			slowest = openTime;
		}
		long timeout;
		// For example, a slowest read of 3000 ms and an open time of 2000 ms give 8000 ms. That
		// value is then clamped between the small and large buffer sizes.
		if ((timeout = slowest + 5000L) < BufferSizes.smallBufferSize) {
			timeout = BufferSizes.smallBufferSize;
		}
		if (timeout > BufferSizes.largeBufferSize) {
			timeout = BufferSizes.largeBufferSize;
		}
		persistStore.setOption("TransportFactoryIntf.watchdogtimeout",
				timeout + "");
		session.flush();
		session.resume(transaction);
	}

	/**
	 * Gives up on a transaction and notifies listeners with event 2 and a "msg" value. Queue
	 * removal, player stop and session stop failures are only logged or ignored. The detach from
	 * the playlist has no try block, so an exception from it ends the method early.
	 */
	static void abortTransaction(final StreamApp streamApp,
			final CopyableTable transaction, final String message) {
		streamApp.logger.writeListeners("streampp.handleex: removing transaction");
		try {
			streamApp.transQueue.remove(transaction);
		} catch (Exception ex) {
			streamApp.logger
					.writeToFile("streamapp.handleex: failed to remove transaction");
		}
		try {
			streamApp.playList.stop();
		} catch (Exception ex) {
			streamApp.logger.writeToFile("Failed to stop the player: "
					+ ex.toString());
		}
		streamApp.playList.detach(transaction);
		try {
			streamApp.stopTransaction(transaction);
		} catch (Exception ex) {
		}
		transaction.put("msg", message);
		streamApp.dispatchEvent(2, transaction);
		streamApp.createMemSlots();
		streamApp.registry.lookup("UiIntf.class.getName()");
	}

	static void startPlayback(final StreamApp streamApp)
			throws PlayerException {
		try {
			// Plays only from status 1. Status is set to 2 before play, and again on
			// failure, so a second call does not play again.
			if (1 == streamApp.playStatus) {
				streamApp.playStatus = 2;
				streamApp.playList.play();
				return;
			}
			streamApp.logger.writeListeners("stream.play: status="
					+ streamApp.playStatus);
		} catch (Exception ex) {
			streamApp.logger.warn("Play failed: " + ex.toString());
			ex.printStackTrace();
			streamApp.playStatus = 2;
			throw ex;
		}
	}

	static void setIdle(final StreamApp streamApp, final int state) {
		streamApp.state = STATE_IDLE;
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			final Throwable thrown) throws T {
		// The unchecked cast lets any throwable leave through the RuntimeException return type, so
		// callers write "throw rethrow(t)" and the original exception propagates unchanged.
		throw (T) thrown;
	}

	static {
		// playlistLimit must be assigned before rmsSliceCount is computed from it, which is why
		// rmsSliceCount is 6.
		StreamApp.playlistLimit = 3;
		rmsSliceCount = StreamApp.playlistLimit + 3;
		StreamApp.defaultPlaylistLimit = 3;
		StreamApp.defaultRdChunk = 80 * 1024;
		StreamApp.maxRdChunk = 800 * 1024;
	}

}
