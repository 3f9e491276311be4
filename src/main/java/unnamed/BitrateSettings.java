/*
 * Holds one bitrate and turns it into a quality number using the current profile of the
 * ProfileRegistry singleton. Each instance starts at defaultBitrate and remembers whether
 * setBitrate has been called since. The static helpers read the registry's current RangeTable and
 * parse the string they pick as an int. getPlayerBitrate does not use the profile: it asks the
 * player registered as "MinezoPlayerIntf" for the "brate" field of the item it is playing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class BitrateSettings
{
    private int bitrate;

    /**
     * Set to 60 by the static block; each new instance copies whatever value it holds when the
     * constructor runs.
     */
    public static int defaultBitrate;

    /**
     * Stays false until setBitrate runs, so callers can tell the default value apart from an
     * explicit one.
     */
    private boolean bitrateSet;

    static
    {
        defaultBitrate = 60;
    }

    BitrateSettings()
    {
        bitrateSet = false;
        new Vector();
        bitrate = defaultBitrate;
    }

    public final void setBitrate(int value)
    {
        bitrate = value;
        bitrateSet = true;
    }

    public final boolean isBitrateSet()
    {
        return bitrateSet;
    }

    public final int getBitrate()
    {
        return bitrate;
    }

    public final int getQualityRate()
    {
        // Uses pickValue, while the conservative variant uses pickValueBefore; in both, a
        // non-numeric pick throws NumberFormatException.
        return lookupBitrate(bitrate);
    }

    public final int getConservativeQualityRate()
    {
        int value = bitrate;
        ProfileRegistry registry = ProfileRegistry.getInstance();
        RangeTable profile = registry.getCurrent();
        String picked = profile.pickValueBefore(value);

        return Integer.parseInt(picked);
    }

    public static void setProfile(String profileIds)
    {
        // A null id string leaves the current profile's enabled keys as they were.
        if(profileIds == null)
        {
            return;
        }

        ProfileRegistry registry = ProfileRegistry.getInstance();
        RangeTable profile = registry.getCurrent();

        profile.setEnabledKeys(profileIds);
    }

    static int lookupBitrate(int value)
    {
        ProfileRegistry registry = ProfileRegistry.getInstance();
        RangeTable profile = registry.getCurrent();
        String picked = profile.pickValue(value);

        return Integer.parseInt(picked);
    }

    static String lookupProfile(String value)
    {
        ProfileRegistry registry = ProfileRegistry.getInstance();
        RangeTable profile = registry.getCurrent();
        String result = "";

        try
        {
            // The value's index in values selects the threshold at the same index; a value not in
            // the list gives -1, elementAt throws, and "" is returned.
            int index = profile.values.indexOf(value);
            result = (String) profile.thresholds.elementAt(index);
        }
        catch(Exception e)
        {
        }

        return result;
    }

    public static String getPlayerBitrate()
    {
        // Stays "0" when the lookup, the cast or the player call throws, or when there is no
        // current item.
        String result = "0";

        try
        {
            ServiceRegistry registry = ServiceRegistry.getInstance();
            PlayerControl player = (PlayerControl) registry.lookup("MinezoPlayerIntf");
            Hashtable item = player.getCurrentItem();

            if(item != null)
            {
                result = (String) item.get("brate");
            }
        }
        catch(Exception e)
        {
        }

        return result;
    }
}
