/*
 * Persistent key–value store with options, key enumeration, removal and deletion.
 */
package unnamed;

import java.util.Enumeration;

public interface PersistentStore {
   void open(String name);

   void load();

   void setValue(String key, String value);

   String getValue(String key);

   String removeValue(String key);

   void deleteStore();

   Enumeration keys();

   /**
    * DurationTable reads "activeserver" here and writes "server" through setOption.
    */
   String lookup(String key);

   void setOption(String key, String value);

   void removeKey(String key);

   int size();
}
