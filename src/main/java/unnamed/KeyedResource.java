/*
 * PersistentStore that adds key enumeration, the oldest entries and JSON output.
 */
package unnamed;

import java.util.Enumeration;

public interface KeyedResource extends PersistentStore {
    String[] getOldest();

    String toJson();

    Enumeration keys();
}
