package unnamed;

import java.util.Enumeration;

/**
 * Implements a fixed capaciity record hash that records events and drops
 * its oldest entry once the capacity is reached
 *
 */
public final class EventLog extends RecordHash implements KeyedResource {
  private int capacity = 0;

  /**
   * instantiate a record hash with the following capacity
   * @param cap int the capacity of this hash
   */
  public EventLog(final int cap) {
    // The inherited no-argument constructor leaves the keys, index and store unset, so open(fn)
    // must run before any other call.
    capacity = cap;
  }

  /**
   * add the  element, remove the oldest if the capacity is reached
   * @param key String the keey to set
   * @param value String the value associated ith the key
   */
  public final void setValue(final String key, final String value) {
    // Keys are kept newest first, so lastElement is the oldest; setting an existing key at
    // capacity still evicts the oldest, for example cap 3 with [c,b,a] and setValue(b) leaves
    // [b,c].
    if (super.size() >= capacity) { //rm oldest
      super.removeValue((String) keys.lastElement());
    }

    super.setValue(key, value);
  }

  /**
   * @return String an array of the oldest key and its value, or
   * <code>null</code> if the hash is empty
   */
  public final String[] getOldest() {
    String key;

    try {
      //the keys are stored in descending order of age with 0 being
      // key of the youngest item in the list
      key = (String) keys.lastElement();
    } catch (Exception f) {
      // An empty key vector throws on lastElement, which maps to null.
      return null;
    }

    String value = getValue(key);
    return new String[] {
      key, value
    };
  }

  /**
   * @return Enumeration enumeration of the keys of the hash
   */
  public final Enumeration keys() {
    return keys.elements();
  }

  /**
   * @return String the serialized json of the events in the hash, or
   * <code>null</code> if it is empty
   */
  public final String toJson() {
    EventLog m = this;

    Enumeration en;
    if (!(en = m.keys.elements()).hasMoreElements()) {
      return null;
    }

    StringBuffer str = new StringBuffer();
    // Pairs are emitted newest first; each getValue may read the record store on a cache miss.
    str.append("{\"event\":{");
    String key = (String) en.nextElement();
    String value1 = m.getValue(key);
    str.append("\"" + key + "\":\"" + value1 + "\"");

    while (en.hasMoreElements()) {
      key = (String) en.nextElement();
      value1 = m.getValue(key);
      str.append(",\"" + key + "\":\"" + value1 + "\"");
    }

    str.append("}}");

    return str.toString();
  }

}
