package unnamed;

import java.util.Enumeration;

public interface KeyedResource extends PersistentStore {
    String[] getKeys();

    String getLabel();

    /**
     * Redeclares PersistentStore.keys with an identical signature, so one implementation satisfies
     * both.
     */
    Enumeration keys();
}
