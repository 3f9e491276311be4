package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * <code>RecordHash</code> implements a recordstore-backed hashtable for
 * data that cannot load into memory
 *
 *
 */
public class RecordHash implements PersistentStore {
  /**
   * the backing persistent store
   */
  private RecordStore store = null;

  /**
   * the identifier of the parent storage
   */
  private String name = null;

  /**
   * the key -> storage id
   */
  private Hashtable keyIndex = null;

  /**
   * an hash cache backing that should ideally cover most request in the session
   */
  private Hashtable cache = null;

  /**
   * this hashtable's keys
   */
  protected Vector keys = null;

  /**
   * a default constructor, leaving the hash uninitialized
   */
  public RecordHash() {
  }

  /**
   * construct with the specifed file name
   * @param fn String the relative filename of the recordstore
   */
  public RecordHash(String fn) {
    // Creates the record store if missing but loads no keys; call load() to load them.
    initialize(fn);
  }

  /**
   * utility methop to close the opened recordstore
   */
  public final void closeStore() {
    try {
      // MIDP counts opens per store, so every openStore() here is paired with this close;
      // failures, including a null store, are ignored and leave store set.
      store.closeRecordStore();

      store = null;
    } catch (Exception e) {
    }
  }

  /**
   * private method ro reconstruct the filename and open the recordstore, also reset the indices
   * @param fn String the filename of the recordstore
   */
  private void initialize(String fn) {
    name = fn;
    openStore();
    closeStore();
    keyIndex = new Hashtable();
    cache = new Hashtable();
    keys = new Vector();
  }

  /**
   * open the recordStore, creating it if needed
   */
  private void openStore() {
    try {
      store = RecordStore.openRecordStore(name, true);
    } catch (Exception e) {
      throw rethrow(e);
    }
  }

  /**
   * open the recordstore and load the key index from its records,
   * resetting the hash if the records cannot be enumerated
   */
  public final void load() {
    try {
      openStore();

      RecordEnumeration renum = null;

      try {
        renum = store.enumerateRecords(null, null,
            false);
      } catch (Exception e1) {
        Logger logger = (Logger) ServiceRegistry.getInstance()
                                                  .lookup("LogIntf.class");
        logger.writeToFile("phash.load: enumeraterecord failed, resetting hash " +
          this.name + ", " + e1.toString());

        this.deleteStore();
        // After an enumeration failure the store is deleted and recreated empty, so every stored
        // pair is lost and renum stays null.
        this.initialize(this.name);
      }

      if (renum != null) {
        while (renum.hasNextElement()) {
          int next = renum.nextRecordId();
          byte[] nextRecord = store.getRecord(next);
          int sep = this.indexOfSeparator(nextRecord);
          String key = new String(nextRecord, 0, sep);

          // Record order is unspecified; for duplicate keys the first record seen wins and later
          // ones stay in the store unindexed.
          if (!this.keyIndex.containsKey(key)) {
            // Record ids are kept as decimal strings and parsed back on each lookup.
            this.keyIndex.put(key, new StringBuffer().append(next).toString());
            keys.insertElementAt(key, 0);
          }
        }
      }
    } catch (Exception x) {
      throw rethrow(x);
    } finally {
      closeStore();
    }
  }

  /**
   * delete the backing recordstore and clear the key index
   */
  public final void deleteStore() {
    closeStore();
    try {
      // MIDP refuses to delete an open store, hence the close above; the cache is kept, so
      // lookup() still returns old values.
      RecordStore.deleteRecordStore(this.name);
    } catch (Exception e) {
      throw rethrow(e);
    }
    keyIndex.clear();
    keys.removeAllElements();
  }

  /**
   * decode the  value part of a nextrecord byte[] encoded in the form
   * key_byte_sequence <SOH> value byte sequence
   * @param nextRecord byte[] input byte[]
   * @return String the corressponding value of the encoded byte sequence
   */
  private String decodeValue(byte[] nextRecord) {
    int sep = this.indexOfSeparator(nextRecord);

    // For key "a" and value "bc" the record is 61 01 62 63; sep is 1, so the value starts at 2
    // with length 4 - 1 - 1 = 2.
    return new String(nextRecord, sep + 1, (nextRecord.length - sep - 1));
  }

  /**
   * identfy the position of the <StartOfHeading> used by this hash to separate
   * keys from values in a stored byte array
   * @param nextRecord byte[] the recordstorage bytearray
   * @return int the position of the key-value seapartor byte char in the byte[]
   */
  private static int indexOfSeparator(byte[] nextRecord) {
    int sep = 0;

    for (int i = 0; i < nextRecord.length; i++) {
      // The first 0x01 byte splits the record, so keys must not contain 0x01 while values may;
      // with no separator the result is 0, giving an empty key.
      if (1 == nextRecord[i]) {
        sep = i;

        break;
      }
    }

    return sep;
  }

  /**
   * access th e keys in the hash
   * @return Enumeration the keys, most recently added first
   */
  public Enumeration keys() {
    return keys.elements();
  }

  /**
   * Request that the hash associate the key, value pair.
   * @param key String the key to store
   * @param value String the value to store
   */
  public synchronized void setValue(String key, String value) {
    try {
      // The cache and key list change before the store write and are not rolled back if it fails.
      cache.put(key, value);

      if (!this.keys.contains(key)) {
        this.keys.insertElementAt(key, 0);
      }

      openStore();

      //open a stream and write the key, then value to be stored
      String strval = value;

      // key and value are separated by a SOH (0x01) byte
      ByteArrayOutputStream vbaos = new ByteArrayOutputStream();
      // Both key and value use the platform default encoding, matching the decoding in load() and
      // decodeValue().
      vbaos.write(key.getBytes());
      vbaos.write(1);
      vbaos.write(strval.getBytes());

      byte[] rec = vbaos.toByteArray();

      // Holds the index check and the add together so one key cannot get two records from
      // concurrent callers.
      synchronized (this) {
        String rindex = (String) this.keyIndex.get(key);

        if (rindex != null) {
          int recordId = Integer.parseInt(rindex);
          this.store.setRecord(recordId, rec, 0, rec.length);
        } else {
          int recordId = this.store.addRecord(rec, 0, rec.length);
          this.keyIndex.put(key,
            new StringBuffer().append(recordId).toString());
        }
      }
    } catch (Exception e) {
      throw rethrow(e);
    } finally {
      closeStore();
    }
  }

  /**
   * get the val corresponding to the specified key
   * @param key String the key to fetch the value of
   * @return String the corresponding value
   * @throws MissingKeyException if no value has been stored against key
   */
  public final synchronized String getValue(String key) {
    String rindex = (String) this.keyIndex.get(key);

    // Only keys in the index count; values set with setOption() alone still throw here.
    if (rindex == null) {
      throw rethrow(new MissingKeyException("No value for key " + key + " in hash"));
    }

    String value;

    if ((value = (String) cache.get(key)) != null) {
      return value;
    }

    //fetch the corresponding value from the stotage, assuming an
    //evvt of a cache miss
    int recordId = Integer.parseInt(rindex);

    byte[] rec = null;

    try {
      openStore();
      rec = store.getRecord(recordId);
    } catch (Exception e) {
      throw rethrow(e);
    } finally {
      closeStore();
    }

    value = decodeValue(rec);
    cache.put(key, value);

    return value;
  }

  /**
   * get the value of  the specfied key, then remove it from the storage,
   * @param key String the key
   * @return String the corresponding value, or <code>null</code> if the key is not stored
   */
  public final synchronized String removeValue(String key) {
    try {
      // The cache entry is dropped even when the key is not in the index.
      cache.remove(key);
    } catch (Exception f) {
    }

    String rindex = (String) this.keyIndex.get(key);

    if (rindex == null) {
      return null;
    }

    int recordId = Integer.parseInt(rindex);

    byte[] rec = null;

    try {
      openStore();
      rec = store.getRecord(recordId);
    } catch (Exception e) {
      closeStore();
      throw rethrow(e);
    }

    String retval = decodeValue(rec);

    //remove the record at index recordid
    try {
      // A failed delete is ignored; the key still leaves the index and key list.
      store.deleteRecord(recordId);
    } catch (Exception x) {
    } finally {
      closeStore();
    }

    keys.removeElement(key);
    keyIndex.remove(key);

    return retval;
  }

  /**
   * switch to the named recordstore and load its keys
   * @param fn String the filename of the recordstore
   */
  public final void open(String fn) {
    // reinitialize and load
    initialize(fn);
    load();
  }

  /**
   * get the cached value of the specifed key
   * @param key String the key to get the cached value of
   * @return String the cached value, or <code>null</code>
   */
  public final String lookup(String key) {
    return (String) cache.get(key);
  }

  /**
   * cache the particular key-value sybol as a session state token, will not affect the peristent store
   * @param key String the key to cache the valu eof
   * @param value String the session token string
   */

  public final void setOption(String key, String value) {
    // Cache only; size(), keys() and getValue() do not see this entry.
    cache.put(key, value);
  }

  /**
   * remove the specified element from the backing cache
   * @param key String the key to remove
   */
  public final void removeKey(String key) {
    cache.remove(key);
  }

  /**
   * the size of tht this hashtable
   * @return int the size of the hashtable
   */
  public final int size() {
    return keys.size();
  }

  /**
   * rethrows the given exception without declaring it
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
