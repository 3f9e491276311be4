/*
 * A CopyableTable that carries the StreamApp it belongs to. copy builds a new table with the same
 * owner and the same keys and values.
 */
package unnamed;

import java.util.Enumeration;

public final class OwnedTable extends CopyableTable
{
    private StreamApp owner;

    public OwnedTable(StreamApp owner)
    {
        this.owner = owner;
    }

    public final CopyableTable copy()
    {
        OwnedTable copy = new OwnedTable(owner);
        Enumeration keys = keys();

        while(keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = get(key);
            // Each value object itself goes into the copy, not a clone of it.
            copy.put(key, value);
        }


        return copy;
    }
}
