/*
 * Boots the application from a MIDlet. start loads a property file chosen by a JAD attribute,
 * registers this object under several interface names in the shared ServiceLocator, and sets up
 * the persistent hash store and event log. It then activates the transport, queue, player,
 * playlist, download and stream services in a fixed sequence. getProperty looks in the XML-loaded
 * table first and falls back to the MIDlet's application properties, so that fallback works only
 * after start has stored the MIDlet. The remaining methods pass platform, media and version data
 * through from the MIDP runtime.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public final class AppHost implements PropertySource {
    /**
     * Filled only by loadProperties: keys are XML element names and values are their text.
     */
    private Hashtable properties = new Hashtable();
    private ServiceLocator registry;
    private MIDlet midlet = null;

    /**
     * Reads an XML resource from the JAR and copies each type-4 child of the root into properties
     * as name to text. A missing resource returns with the table unchanged. Any parsing exception
     * is swallowed, so entries read before the failure stay in place.
     */
    private void loadProperties(String str) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(str);
            if (resourceAsStream == null) {
                return;
            }
            XmlParser xmlParser = new XmlParser();
            InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream);
            xmlParser.parse(new XmlReader(inputStreamReader));
            XmlElement root = xmlParser.getRoot();
            int count = root.getCount();
            for (int i = 0; i < count; i++) {
                if (root.getType(i) == 4) {
                    XmlElement xmlElement = root.getChild(i);
                    String name = xmlElement.getName();
                    this.properties.put(name, xmlElement.getText());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Values from the XML file win over JAD and manifest attributes, and a key absent from both
     * yields null.
     */
    public final String getProperty(String str) {
        String str2 = (String) this.properties.get(str);
        if (str2 == null) {
            str2 = this.midlet.getAppProperty(str);
        }
        return str2;
    }

    public final void start(MIDlet mIDlet) {
        // The "Minezo-Chocolate" attribute chooses which property file is loaded.
        String appProperty = mIDlet.getAppProperty("Minezo-Chocolate");
        if ("true".equals(appProperty)) {
            loadProperties("/chocolate.xml");
        } else {
            loadProperties("/properties.xml");
        }
        // The MIDlet is stored only after the properties load, and getProperty's fallback depends
        // on this field.
        this.midlet = mIDlet;
        this.registry = ServiceLocator.getInstance();
        Display display = Display.getDisplay(mIDlet);
        Logger logger = new Logger();
        logger.writeListeners("Calling AppRegistry.register()");
        // One object answers all six interface names, so a lookup of any of them returns this
        // AppHost.
        this.registry.register("DisplayIntf", this);
        logger.writeListeners("Calling register exitintf");
        this.registry.register("ExitIntf", this);
        logger.writeListeners("Calling register propertiesintf");
        this.registry.register("PropertiesIntf", this);
        logger.writeListeners("Calling register platform app");
        this.registry.register("PlatformIntf", this);
        logger.writeListeners("Calling register logdisplay");
        this.registry.register("LogDisplayIntf", this);
        logger.writeListeners("Calling register notifiintf");
        this.registry.register("NotifIntf", this);
        logger.writeListeners("new logapp");
        // logger2 is the same Logger object, so each paired message below goes through one logger
        // twice.
        Logger logger2 = logger;
        logger.writeListeners("logapp activate");
        logger2.init("JMC Logger");
        RecordHash recordHash = new RecordHash();
        recordHash.open("jigseehash");
        String str = "0";
        // If reading "did" fails, str keeps its default "0".
        try {
            str = recordHash.getValue("did");
        } catch (Exception e) {
        }
        // Whenever the value is "0" it is written back, so a first run leaves "did" stored as "0".
        if (str.equals("0")) {
            recordHash.setValue("did", str);
        }
        // The store is registered before the services below, and SweetSpot reads its saved
        // "sweetspot" value through this name.
        this.registry.register("PersistHashIntf", recordHash);
        logger.writeListeners("Registering utils app");
        new ServiceFactory().initialize();
        // The log is built with 10 and opened on the "event-history" store, then registered under
        // that same name.
        EventLog eventLog = new EventLog(10);
        eventLog.open("event-history");
        this.registry.register("event-history", eventLog);
        logger.writeListeners("Registering transport factory app");
        logger2.writeListeners("Registering transport factory app");
        new TransportFactory().register();
        logger.writeListeners("Registering xq app");
        logger2.writeListeners("Registering xq app");
        new TransactionQueue().activate();
        // The display is attached to the player canvas before the stream player, playlist and
        // download services activate.
        new MediaPlayerCanvas().attachDisplay(display);
        logger.writeListeners("Registering minezo player app");
        logger2.writeListeners("Registering minezo player app");
        new StreamPlayer().activate();
        logger.writeListeners("Registering playlist app");
        logger2.writeListeners("Registering playlist app");
        new PlayList().activate();
        logger.writeListeners("Registering fdload app");
        logger2.writeListeners("Registering fdload app");
        new FdloadService().activate();
        new FdloadDirect().activate();
        logger.writeListeners("Registering streamapp");
        logger2.writeListeners("Registering streamapp");
        new StreamApp().activate();
    }

    public final String getPlatform() {
        return System.getProperty("microedition.platform");
    }

    public final String[] getContentTypes() {
        // Passing null asks the Mobile Media API for the content types of all protocols.
        return Manager.getSupportedContentTypes(null);
    }

    public final String getSystemProperty(String str) {
        return System.getProperty(str);
    }

    public final String getAppVersion() {
        return getProperty("MIDlet-Version");
    }

    /**
     * Joins the registry text and the loaded properties with "-". The registry is null until start
     * runs.
     */
    public final String toString() {
        return new StringBuffer().append(this.registry.toString()).append("-").append(this.properties.toString()).toString();
    }
}
