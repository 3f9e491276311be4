package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** {@link Hashtable} with an added {@link #copy()} method
 *  for shallow duplication (values are reference-shared).
 */
public class CopyableTable
        extends Hashtable {

    /**
     *  <p>Stub — returns null.</p>
     *
     *  @return null
     */
    public static String getDefaultName() {
        return null;
    }

    /**
     *  <p>Construct an empty instance; iterate keys;
     *  insert each (key, this[key]).</p>
     *
     *  @return a new table containing the keys and values
     */
    public CopyableTable copy() {
        // Key and value objects are shared with this table. Later puts or removes on either table
        // do not affect the other.
        CopyableTable newTable = new CopyableTable();

        Enumeration iter = keys();
        Object key;
        while (iter.hasMoreElements()) {
            key = iter.nextElement();
            newTable.put(key, get(key));
        }

        return newTable;
    }
}
