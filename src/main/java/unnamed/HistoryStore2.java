/*
 * Keeps three in-memory string lists (home, ichome, psi) and persists lists and channel vectors
 * through a Storage handle from the service locator. Every load and save gets its handle from
 * openStream, which returns it even when opening fails, and uses one format: a count byte, then a
 * length byte and the bytes of each entry. loadList and getList only touch homeList, and psiList
 * stays null until a type-2 entry creates it. I/O failures are swallowed, so callers never learn
 * whether a save or load worked.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Keeps the home, ichome and psi string lists in memory, and saves home and ichome lists and
 * channel vectors through a Storage.
 */
public final class HistoryStore2 {
    private Vector homeList;
    private Vector ichomeList;
    private Vector psiList;

    public HistoryStore2() {
        // Initial capacity 9, grown in steps of 9.
        this.homeList = new Vector(9, 9);
        this.ichomeList = new Vector(9, 9);
    }

    /**
     * Returns the cache even when opening throws, so callers always get a handle to read or write.
     */
    private static Storage openStream(String name) {
        // The Utils service is looked up by this literal key on each call; a failed append-open is
        // ignored and the same cache is still handed back, so the caller's own try block absorbs
        // any later failure.
        ServiceLocator locator = ServiceLocator.getInstance();
        Utils utils = (Utils)locator.lookup("UtilsIntf.class.getName()");
        Storage cache = utils.openCache();

        try {
            cache.openFileToAppend(name);
        } catch (Exception e) {
        }

        return cache;
    }

    // Stored as a one-byte count, then a one-byte length and the bytes of each entry
    public final void saveVector(Vector channels) {
        Storage cache = openStream("jchan");

        try {
            OutputStream out = cache.openOutput();
            int count = channels.size();
            // OutputStream.write(int) keeps only the low eight bits, so counts and lengths are
            // stored modulo 256. Example: two entries of 3 and 1 bytes produce 2, 3, b0, b1, b2,
            // 1, b0.
            out.write(count);
            int index = 0;

            while(true) {
                if(index >= count) {
                    out.flush();
                    cache.close();
                    break;
                }

                byte[] data = ((ChannelInfo)channels.elementAt(index)).toBytes();
                out.write(data.length);
                out.write(data);
                ++index;
            }
        } catch (Exception e) {
            // Any failure ends the save without notice, and close is reached only after every
            // entry has been written.
            return;
        }
    }

    public final Vector loadVector() {
        Vector channels = new Vector();
        Storage cache = openStream("jchan");

        try {
            InputStream in = cache.openInput();
            // read() returns -1 at end of stream, so an empty store runs the loop zero times and
            // yields an empty vector.
            int count = in.read();

            for(int i = 0; i < count; ++i) {
                int length = in.read();
                byte[] data = new byte[length];
                // A negative length from end of stream throws when the array is created, ending
                // the load with the channels decoded so far.
                in.read(data, 0, length);
                channels.addElement(new ChannelInfo(data));
            }

            cache.close();
        } catch (Exception e) {
        }

        return channels;
    }

    /**
     * homeList is replaced only after every entry is decoded, so a failure leaves the previous
     * list in place; the type argument is not read.
     */
    public final void loadList(int type) {
        Storage cache = openStream("jhome");

        try {
            InputStream in = cache.openInput();
            int count = in.read();
            Vector list = new Vector();

            for(int i = 0; i < count; ++i) {
                int length = in.read();
                byte[] data = new byte[length];
                in.read(data, 0, length);
                list.addElement(new String(data));
            }

            this.homeList = list;
            cache.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Type 0 saves homeList to jhome and type 1 saves ichomeList to ichome; an empty list or any
     * other type returns before storage is opened, so an earlier save is never overwritten with
     * nothing.
     */
    public final void saveList(int type) {
        Storage cache = null;
        Vector list = null;
        if(type == 0) {
            if(this.homeList != null && this.homeList.size() > 0) {
                list = this.homeList;
                cache = openStream("jhome");
            }
        } else if(type == 1 && this.ichomeList != null && this.ichomeList.size() > 0) {
            list = this.ichomeList;
            cache = openStream("ichome");
        }

        if(cache == null) {
            return;
        }

        try {
            OutputStream out = cache.openOutput();
            int count = list.size();
            out.write(count);
            int index = 0;

            while(true) {
                if(index >= count) {
                    out.flush();
                    cache.close();
                    break;
                }

                String entry = (String)list.elementAt(index);
                byte[] data = entry.getBytes();
                out.write(data.length);
                out.write(data);
                ++index;
            }
        } catch (Exception e) {
            return;
        }
    }

    public final Vector getList(int type) {
        return this.homeList;
    }

    public final void addEntry(String entry, int type) {
        if((entry == null || !entry.startsWith("res://"))) {
            switch(type) {
                case 0:
                    if(!this.homeList.contains(entry)) {
                        this.homeList.addElement(entry);
                    }
                    break;
                case 1:
                    this.ichomeList.addElement(entry);
                    break;
                case 2:
                    if(this.psiList == null) {
                        this.psiList = new Vector(6);
                    }

                    this.psiList.addElement(entry);
            }
        }

    }

    /**
     * Only the jhome name also empties homeList in memory; a failed delete is ignored.
     */
    public final void deleteStore(String name) {
        if(name != null && name.equals("jhome")) {
            this.homeList.removeAllElements();
        }

        ServiceLocator locator = ServiceLocator.getInstance();
        Utils utils = (Utils)locator.lookup("UtilsIntf.class.getName()");
        Storage cache = utils.openCache();

        try {
            cache.delete("rms://" + name);
        } catch (Exception e) {
        }
    }

    public final void deleteList(String name) {
        Vector list = null;
        if(name.equals("jhome")) {
            list = this.homeList;
        } else if(name.equals("ichome")) {
            list = this.ichomeList;
        } else if(name.equals("ipsi")) {
            list = this.psiList;
        }

        if(list != null && list.size() > 0) {
            ServiceLocator locator = ServiceLocator.getInstance();
            Utils utils = (Utils)locator.lookup("UtilsIntf.class.getName()");
            Storage cache = utils.openCache();

            for(int i = 0; i < list.size(); ++i) {
                try {
                    cache.delete("rms://" + (String)list.elementAt(i));
                } catch (Exception e) {
                }
            }

        }
    }
}
