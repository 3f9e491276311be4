/*
 * Gathers small utilities behind the Utils interface, and initialize registers the instance under
 * a fixed key so other code can look it up. Most methods delegate: splitting and argument parsing
 * go to StringSplitter, and the device checks, base path, state and device id go to the
 * DeviceManager singleton. Each open or get call for storage, scheduler or event queue builds a
 * new object. The only state kept is the server-given instance id and the last id issued by
 * nextId.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * The utilities service ("UtilsIntf.class.getName()"): storages, timers, string helpers and the
 * device checks of DeviceManager.
 */
public final class ServiceFactory implements Utils {
    private String instanceId;
    private long lastId;

    public final void initialize() {
        ServiceRegistry.getInstance().register("UtilsIntf.class.getName()", this);
    }

    public final boolean splitInto(String input, String delimiter, Vector target) {
        return StringSplitter.splitString(input, delimiter, target);
    }

    public final boolean loadArgs(String args, Hashtable context) {
        return StringSplitter.parseUrl(args, context);
    }

    /** A random number from min up to, not including, max. */
    public final int randomInt(int min, int max) {
        // A new Random is made on each call; max must exceed min because nextInt rejects a bound
        // of zero or less, and min 3 with max 7 gives 3 + nextInt(4), so 3 to 6.
        return min + new Random().nextInt(max - min);
    }

    public final String getBasePath() {
        return DeviceManager.getInstance().getDirectory();
    }

    /** [h:]mm:ss.mmm */
    public final String formatTime(long elapsedMillis) {
        // The hour part appears only from 3600 seconds on; for example 3725042 ms gives s = 3725,
        // so "1:", then minutes 62 % 60 = 2 as "02:", seconds 5 as "05", and ".42", making
        // "1:02:05.42".
        long s = elapsedMillis / 1000;
        return (s >= 3600 ? s / 3600 + ":" : "") + (s / 60 % 60 < 10 ? "0" : "") + s / 60 % 60 + ":"
                + (s % 60 < 10 ? "0" : "") + s % 60 + "." + elapsedMillis % 1000;
    }

    /** Series 60. */
    public final boolean isSeries60() {
        return DeviceManager.getInstance().isSeries60();
    }

    /** Series 40 high end. */
    public final boolean isSeries40Hi() {
        return DeviceManager.getInstance().isSeries40Hi();
    }

    public final boolean isNokia() {
        return DeviceManager.getInstance().isNokia();
    }

    public final boolean isSonyEricsson() {
        return DeviceManager.getInstance().isSonyEricsson();
    }

    public final Storage openStorage() {
        return new FileIo();
    }

    public final Storage openTempStorage() {
        return new MemoryFileIo();
    }

    public final Storage openCache() {
        return new RmsFileIo();
    }

    public final Storage openStorageFrom(byte[] data) {
        return new KeyedStream(data);
    }

    public final Scheduler getNetwork() {
        return new Watchdog();
    }

    public final PersistentStore getPersist() {
        return (PersistentStore) ServiceRegistry.getInstance().lookup("PersistHashIntf");
    }

    public final EventQueue getEventQueue() {
        return new Heartbeat();
    }

    /** The free memory. */
    public final long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public final boolean matches(String value, String mask) {
        return DeviceManager.getInstance().supportsCodec(value, mask);
    }

    public final String getLocale() {
        return System.getProperty("microedition.locale");
    }

    /** The instance id (uuid) given by the server, null until then. */
    public final String getInstanceId() {
        return instanceId;
    }

    public final void setInstanceId(String id) {
        instanceId = id;
    }

    public final KeyedResource openStream(String name, int id) {
        EventLog history = new EventLog(id);
        history.open(name);
        return history;
    }

    public final StateQuery getState() {
        return DeviceManager.getInstance();
    }

    /** A new id on every call (event ids, clip session ids). */
    public final synchronized String nextId() {
        // Taking the larger of the previous id plus one and the clock keeps ids strictly
        // increasing, even for two calls in the same millisecond or a clock that goes back;
        // synchronized so that concurrent callers never read the same lastId.
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return "" + lastId;
    }

    /** The stored device id; made once (which marks a new client) when there is none. */
    public final String getDeviceId() {
        DeviceManager device = DeviceManager.getInstance();
        // This runs on every lookup, so on a client without a stored id the first call creates it
        // from the platform property before it is read back.
        device.initDeviceId(System.getProperty("microedition.platform"));
        return device.getDeviceId();
    }
}
