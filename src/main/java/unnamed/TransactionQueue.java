package unnamed;

import java.util.Vector;

/**
 * The transaction queue ("XqIntf.class.getName()"), first in first out. commit hands the first
 * transaction not handed yet to the listener and keeps it queued until remove takes it out. resolve
 * gives a new, independent queue.
 */
public final class TransactionQueue implements Store {
    private final Vector items = new Vector();
    /** The first handed items of the queue: those given to the listener already. */
    private int handed;
    private ItemReceiver receiver;
    private String key;

    public final void activate() {
        ServiceRegistry.getInstance().register("XqIntf.class.getName()", this);
    }

    public final Object resolve() {
        return new TransactionQueue();
    }

    public final synchronized void add(CopyableTable data) {
        items.addElement(data);
    }

    /** Marks every queued transaction invalid. */
    public final synchronized void clear() {
        for (int i = 0; i < items.size(); i++) {
            ((CopyableTable) items.elementAt(i)).put("invalid", "true");
        }
    }

    /** Removes the transaction, when it is queued. */
    public final synchronized void remove(CopyableTable data) {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) == data) {
                items.removeElementAt(i);
                if (i < handed) {
                    handed--;
                }
                return;
            }
        }
    }

    public final synchronized void flush() {
        items.removeAllElements();
        handed = 0;
    }

    public final void commit() {
        CopyableTable item;
        synchronized (this) {
            if (handed >= items.size()) {
                return;
            }
            item = (CopyableTable) items.elementAt(handed++);
        }
        receiver.onItem(item);
    }

    public final synchronized int size() {
        return items.size();
    }

    public final void setListener(ItemReceiver receiver) {
        this.receiver = receiver;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    /** The head of the queue. */
    public final synchronized CopyableTable fetch() {
        if (items.isEmpty()) {
            throw new MissingKeyException("Queue " + key + " is empty");
        }
        return (CopyableTable) items.firstElement();
    }
}
