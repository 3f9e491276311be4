/*
 * Shared helpers for string splitting, storage access, device checks, timing and ids.
 * DurationTable and ProfileRegistry fill Vectors with comma-split values through splitInto. Logger
 * uses getBasePath, openStorage and formatTime.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface Utils {



    boolean splitInto(String input, String delimiter, Vector target);

    boolean loadArgs(String args, Hashtable context);

    int randomInt(int min, int max);

    String getBasePath();

    String formatTime(long elapsedMillis);

    boolean isSeries60();

    boolean isSeries40Hi();

    boolean isNokia();

    boolean isSonyEricsson();

    Storage openStorage();

    Storage openTempStorage();

    Storage openCache();

    Storage openStorageFrom(byte[] data);

    Scheduler getNetwork();

    PersistentStore getPersist();

    EventQueue getEventQueue();

    long getFreeMemory();

    /**
     * ProfileRegistry passes "audio" or "video" with a profile's mask to pick its current profile.
     */
    boolean matches(String value, String mask);

    String getLocale();

    String getInstanceId();

    void setInstanceId(String id);

    KeyedResource openStream(String name, int id);

    StateQuery getState();

    String nextId();

    String getDeviceId();
}
