package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable paired with an append-only Vector history.
 */
public final class HashtableList extends Hashtable {

    private Vector history = new Vector();

    public final void onMessage(String message) {
    }

    public final Vector getHistory() {
        return history;
    }

    /**
     * Appends a hashtable to the history.
     */
    public final void push(Hashtable snap) {

        // History entries are kept apart from this table's own key/value contents.
        history.addElement(snap);
    }

    /**
     * Retrieves history entry by index.
     */
    public final Hashtable get(int index) {
        // An int argument selects this overload rather than Hashtable.get(Object); the index must
        // lie within the history.
        return (Hashtable) history.elementAt(index);
    }

    public final void onEvent(Object event) {

    }
}
