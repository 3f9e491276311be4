/*
 * Fills a duration list from the "durs" entry of an info table and keeps its count and running
 * total. populate then passes the "profids" entry to BitrateSettings and writes the "server"
 * option to the "PersistHashIntf" store. If no server is given, it builds one from "activeserver".
 * getDuration and getCumulativeDuration read the list that populate built, and an entry that is
 * missing or not a number counts as 0.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

final class DurationTable
{
    /**
     * Volatile, like totalDuration, so a read on another thread sees the latest write.
     */
    volatile int durationCount;

    private Vector durations;

    volatile int totalDuration;

    private final StreamApp owner;
    
    DurationTable(StreamApp owner)
    {
        this.owner = owner;

        durationCount = 0;
        durations = new Vector();
        totalDuration = 0;
    }

    final void populate(Hashtable info)
    {
        // The count, the total and the list are reset on every populate.
        durationCount = 0;
        totalDuration = 0;
        durations.removeAllElements();
        String durs = (String) info.get("durs");

        // With no "durs" entry, the count and the total stay 0 and the list stays empty.
        if(durs != null)
        {
            Utils utils = (Utils)owner.registry.lookup("UtilsIntf.class.getName()");
            utils.splitInto(durs, ",", durations);
            durationCount = durations.size();

            // Entries "30", "abc", "45" give a count of 3 and a total of 75, because "abc" parses
            // as 0.
            for(int i = 0; i < durationCount; ++i)
            {
                totalDuration += getDuration(i);
            }
        }

        String profileIds = (String)info.get("profids");
        StreamApp.getBandwidth(owner);
        BitrateSettings.setProfile(profileIds);
        PersistentStore store = (PersistentStore)owner.registry.lookup("PersistHashIntf");

        try
        {
            String server;

            if((server = (String)info.get("server")) != null)
            {
                store.setOption("server", server);
            }
            else
            {
                StringBuffer defaultServer = new StringBuffer();
                defaultServer.append(store.lookup("activeserver"));
                defaultServer.append("api/file/");
                store.setOption("server", defaultServer.toString());
            }
        }
        catch(Exception e)
        {
            // Store failures are logged and not rethrown, so populate still returns normally.
            StreamApp.getLogger(owner).error(new StringBuffer().append("streamapp.populate: ").append(e.toString()).toString());
        }
    }

    final int getDuration(int index)
    {
        int duration = 0;

        try
        {
            // An index out of range and text that is not a number both leave duration at 0.
            duration = Integer.parseInt((String)durations.elementAt(index));
        }
        catch(Exception e)
        {
        }

        return duration;
    }

    final int getCumulativeDuration(int count)
    {
        int total = 0;

        // A count past the end of the list adds zeros, so a count of 5 over "30","45" still gives
        // 75.
        for(int i = 0; i < count; ++i)
        {
            total += getDuration(i);
        }

        return total;
    }
}
