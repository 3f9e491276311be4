/*
 * Registers itself as "TransportFactoryIntf" and writes default watchdog and retry options to the
 * "PersistHashIntf" store. It hands out transports and protocol helpers. createTransport and
 * isHttp read the stored flag "TransportFactoryIntf.isHttp" the same way. A missing value, an
 * unreadable value or any value other than "false" means HTTP. selectTransport ignores the flag.
 */
package unnamed;

public class TransportFactory
{
    /**
     * Set only by register; null before register has run.
     */
    private Logger logger;

    public Transport createTransport()
    {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        PersistentStore store = (PersistentStore)registry.lookup("PersistHashIntf");
        boolean http = true;

        try
        {
            String value = store.getValue("TransportFactoryIntf.isHttp");
            if(value != null)
            {
                // The comparison is case-sensitive, so "False" still selects HTTP.
                http = !value.equals("false");
            }
        }
        catch(Exception e)
        {
        }

        return http ? new HttpStreamConnection() : new SocketEngine();
    }

    public Transport selectTransport(boolean http)
    {
        // Uses the argument instead of the stored flag.
        return http ? new HttpStreamConnection() : new SocketEngine();
    }


    public ChannelInfo2 getChannelInfo()
    {
        return MessageCodec.getInstance();
    }

    public ClipQueue createProtocol()
    {
        // Each call returns a new parser.
        return new HttpResponseParser();
    }

    public boolean isHttp()
    {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        PersistentStore store = (PersistentStore)registry.lookup("PersistHashIntf");
        boolean http = true;

        try
        {
            String value = store.getValue("TransportFactoryIntf.isHttp");
            if(value != null)
            {
                http = !value.equals("false");
            }
        }
        catch(Exception e)
        {
        }

        return http;
    }

    public void register()
    {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        String serviceName = "TransportFactoryIntf";
        String[] dependencies = new String[]{"LogIntf.class", "PersistHashIntf"};
        // Registration names the log and persist services as dependencies before either is looked
        // up below.
        registry.registerWithDependencies(serviceName, this, dependencies);
        this.logger = (Logger)registry.lookup("LogIntf.class");
        ServiceRegistry storeRegistry = ServiceRegistry.getInstance();
        PersistentStore store = (PersistentStore)storeRegistry.lookup("PersistHashIntf");
        StringBuffer timeout = new StringBuffer();
        // Appending to "" turns the int buffer size into its decimal string.
        timeout.append("").append(BufferSizes.smallBufferSize);
        store.setOption("TransportFactoryIntf.watchdogtimeout", timeout.toString());
        store.setOption("maxretries", "10");
        this.logger.debug("transportapp service successfully activated");
    }
}
