/*
 * Keeps a lazily created single instance holding profiles (RangeTables) keyed by their id. It also
 * holds a current profile, which BitrateSettings reads, and a separate selected one. register
 * builds a profile from an XML element. Until a current profile exists, it tests the element's
 * audio and video masks through Utils.matches, and the first profile that passes becomes current.
 * Later registrations never replace it; only select and setCurrent do.
 */
package unnamed;

import java.util.Hashtable;

public final class ProfileRegistry
{
    /**
     * Created on the first getInstance call.
     */
    private static ProfileRegistry instance = null;

    private Hashtable entries;

    private RangeTable current;

    private RangeTable selected;

    public ProfileRegistry()
    {
        entries = new Hashtable();
        current = null;
        selected = null;
    }

    public static ProfileRegistry getInstance()
    {
        if(instance == null)
        {
            instance = new ProfileRegistry();
        }

        return instance;
    }
    
    public final void register(XmlElement element)
    {
        RangeTable profile = new RangeTable();

        profile.title = element.getChild("id").getText();
        ServiceRegistry registry = ServiceRegistry.getInstance();
        Utils utils = (Utils) registry.lookup("UtilsIntf.class.getName()");

        // values comes from the element's first content and thresholds from "qlt"; lookupProfile
        // pairs them by their shared index.
        utils.splitInto((String) element.getContent(0), ",", profile.values);

        utils.splitInto(element.getChild("qlt").getText(), ",", profile.thresholds);

        element.getChild("init").getText();

        // A repeated id replaces the entry in the map, but current keeps pointing to the earlier
        // object.
        entries.put(profile.title, profile);

        if(current == null)
        {
            String audio = element.getChild("a").getText();
            String video = element.getChild("v").getText();

            // subtitle and description are filled only while no current profile has been found.
            profile.subtitle = audio;
            profile.description = video;

            ServiceRegistry matchRegistry = ServiceRegistry.getInstance();
            Utils matchUtils = (Utils)matchRegistry.lookup("UtilsIntf.class.getName()");

            // the first profile the device supports becomes the current one
            if(matchUtils.matches("audio", audio) && matchUtils.matches("video", video))
            {
                current = profile;
            }
        }
    }

    public final void select(String id)
    {
        // An unknown id leaves current unchanged.
        if(entries.containsKey(id))
        {
            current = (RangeTable)entries.get(id);
        }
    }

    public final void setCurrent(RangeTable profile)
    {
        current = profile;
    }

    public final RangeTable getCurrent()
    {
        return current;
    }

    public final RangeTable getSelected()
    {
        return selected;
    }

    public final void setSelected(String id)
    {
        // An unknown id sets selected to null.
        selected = (RangeTable) entries.get(id);
    }
}
