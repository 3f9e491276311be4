/*
 * Transport over a plain socket connection that offers blocking reads and writes on its data
 * streams, with each network call guarded by a watchdog timer. A call arms or resumes the watchdog
 * before it blocks and stops it afterwards, so a stalled call lets the scheduler run onTimeout,
 * which forwards to the callback given to setCallback. A heartbeat event queue watches close:
 * close sets its range before shutting the streams, and if the heartbeat fires before close has
 * finished, onResult handles the connection as timed out. Request-style members of the fetcher
 * role return fixed neutral values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketEngine
        implements ResultCallback, Transport,Fetcher {
    

    /**
     * write log
     */
    protected Logger log;

    /**
     * pointer to registry
     */
    private LockRegistry lockRegistry = LockRegistry.getInstance();

    /**
     * socket connection
     */
    private SocketConnection connection = null;

    /**
     * stream to write socket data
     */
    protected DataOutputStream outputStream = null;

    /**
     * stream for response data
     */
    protected DataInputStream inputStream = null;

    private boolean open = true;

    /**
     * the url to make the request
     */
    protected String url = "";

    protected String label = "";

    /**
     * watchdog timer
     */
    protected Scheduler watchdog = null;

    /**
     *  callback object
     */
    private Fetcher listener = null;

    /**
     * arg for callback
     */
    private Object cbArg = null;

    /**
     * have we tried to close it
     */
    private boolean closing = false;


    /**
     * Guards the closing flag so that only the first close call goes on to shut the streams; later
     * or concurrent calls return at once.
     */
    private Object lock = new Object();

    /**
     * watchdog timeout
     */
    protected long watchdogTimeout = BufferSizes.smallBufferSize;

    /**
     * Event queue that has this object as both listener and payload; its results arrive through
     * onResult.
     */
    private EventQueue heartbeat;

    /**
     * Set only at the end of close, after all three resources are handled; onResult reads it to
     * tell whether close is still under way.
     */
    private boolean closed = false;

    /**
     * timing stats
     */
    protected StatsTable timing;

    /**
     * ctor
     */
    public SocketEngine()
    {
        log = (Logger) ServiceRegistry.getInstance().lookup("LogIntf.class");

            Utils util = (Utils) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
            watchdog = util.getNetwork();
            PersistentStore http = (PersistentStore) ServiceRegistry.getInstance().lookup("PersistHashIntf");
            
            try
            {
                // A missing or non-numeric store value keeps the default, and a value below
                // smallBufferSize is raised to smallBufferSize, so the default is also the
                // minimum.
                String d = http.lookup("TransportFactoryIntf.watchdogtimeout");
                this.watchdogTimeout = Long.parseLong(d);
                if(this.watchdogTimeout<BufferSizes.smallBufferSize)
                {
                    log.warn("jsocket: watchdog reset to min "+this.watchdogTimeout+" to "+BufferSizes.smallBufferSize);
                    this.watchdogTimeout=BufferSizes.smallBufferSize;
                }
            }
            catch(Exception ndparse)
            {
                // keep the default timeout
            }
            
            log.warn("jsocket: watchdog inited with "+this.watchdogTimeout);
            
            // Registers this object as the watchdog task so that onTimeout runs on expiry;
            // stopping and then starting restarts the scheduler, and each later operation arms or
            // resumes it.
            this.watchdog.scheduleTask(this,this.watchdogTimeout,null);
            
            watchdog.stop();
            watchdog.start();
            
            this.heartbeat = ((Utils) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getEventQueue();
            this.heartbeat.registerListener(this);
            
            this.heartbeat.setPayload(this);
            
            this.closed = false;
            
            this.timing = StatsTable.getInstance();
    }

    /**
     * set the socket connection going 
     */
    public void connect(String host,int port,int timeoutseconds) throws java.io.IOException
    {
        try
        {
            ServiceRegistry serv = ServiceRegistry.getInstance();
            PropertySource map = (PropertySource) serv.lookup("PropertiesIntf");
            // A true override replaces the host and port with the configured Host value, and the
            // port argument is not appended to it.
            String ue = map.getProperty("Host-Override");
            if((ue!=null)&&ue.equals("true"))
            {
                String h = map.getProperty("Host");
                this.url = "socket://"+h;
            }
            else
            {
                this.url = "socket://" + host +":"+port;
            }
            
            log.writeListeners("sockengine.connect: "+this.url);
            // The watchdog runs only around the blocking open; if the open does not return before
            // the timeout, onTimeout is triggered.
            this.watchdog.arm(this.watchdogTimeout);
            connection = (SocketConnection) Connector.open(this.url,
                    Connector.READ_WRITE, true);
            
            this.watchdog.stop();
            outputStream = connection.openDataOutputStream();

            inputStream = connection.openDataInputStream();
        }
        catch (Exception e)
        {
            // Exceptions pass through unchanged, and the finally stops the watchdog on both
            // success and failure.
            throw e;
        }
        finally
        {
            if (this.watchdog != null)
            {
                watchdog.stop();
            }
        }

    }

    /**
     * close the id/od/sc
     */
    public void close()
    {
        synchronized(lock)
        {
            if(closing)
                return;
            
            closing=true;
            
        }

        
        
        if(this.watchdog!=null)
        {
            // Clearing the callback here means any later onTimeout has no listener to forward to.
            this.watchdog.pause();
        
            // null as we're closing
            this.listener = null;
            this.cbArg = null;
        }
        
        // Through the kept flag, whichever resource is closed first sets the heartbeat range, and
        // it is set only once; if the heartbeat fires while a close is still blocking, closed is
        // still false and onResult calls onTimeout.
        boolean kept = false;
        try
        {
            if (this.outputStream != null)
            {
                log.writeListeners( "socket: closing os=" +this.outputStream.hashCode());

                DataOutputStream s= this.outputStream;
                // Each field is cleared before its close call, so other methods see null at once
                // even if the close throws or blocks.
                this.outputStream = null;
                
                this.heartbeat.setRange(30000,0);
                kept = true;
                
                s.close();
                log.writeListeners("socket: os closing completed");
            }

        }
        catch (Exception e)
        {}



        try
        {
            if (this.inputStream != null)
            {
                log.writeListeners("jsocket: closing is="+this.inputStream.hashCode());

                DataInputStream s = this.inputStream;
                this.inputStream = null;

                if(!kept)
                {
                    kept = true;
                    
                    this.heartbeat.setRange(30000,0);
                }
                
                s.close();
                log.writeListeners("jsocket: is closing completed");
            }
        }
        catch (Exception e)
        {}


        try
        {
            if (this.connection != null)
            {
                log.writeListeners("jsocket: closing sc="+this.connection.hashCode());
                
                Connection s = this.connection;
                this.connection = null;

                 if(!kept)
                 {
                    this.heartbeat.setRange(30000,0);
                 }
                
                s.close();
                log.writeListeners("jsocket: sc closing completed");
            }

        }
        catch (Exception e)
        {

        }
        
        
        this.closed = true;
    }

    public void setPath(String label)
    {
        this.label = label;
    }

    public void write(byte[] body) throws WriteException
    {
       
        try
        {
                // Each I/O method releases its own named registry entry before it touches the
                // stream.
                lockRegistry.unlock("TransportFactoryIntf.write");

                // Armed with the full timeout for every write, so a write that blocks past it
                // leads to onTimeout.
                this.watchdog.arm(this.watchdogTimeout);
                
                long start = System.currentTimeMillis();
                this.outputStream.write(body,0,body.length);
                long stop = System.currentTimeMillis();
                this.timing.recordInterval("write",start,stop);
                
                this.watchdog.stop();
        }
        catch (IOException e)
        {
            // An IOException becomes a WriteException that carries only the message.
            throw new WriteException(e.getMessage());
        }
        catch (Exception e)
        {
        	//uh-oh something bad must have occured, make a fuss
            log.writeToFile("sock.write:"+e);
            // Only unchecked exceptions can reach this catch, so the rethrow needs no throws
            // clause; they are written to the file log first.
            throw e;
        }
        finally
        {
            //kill off the watch dog
            watchdog.stop();
        }
    }

    public void flush() throws java.io.IOException
    {
            // Here the unlock sits outside the try, and any flush exception, checked or not, is
            // rethrown unchanged through sneakyThrow.
            lockRegistry.unlock("TransportFactoryIntf.flush");
        try
        {
            this.outputStream.flush();
        }
        catch (Exception e)
        {
            throw sneakyThrow(e);
        }
    }

    
    
    public final int read()
    {
            try
            {
                lockRegistry.unlock("TransportFactoryIntf.read");

                // Reads resume the watchdog instead of arming it with a new timeout.
                this.watchdog.resume();
                
                // Returns one byte as 0 to 255, or -1 at end of stream.
                return this.inputStream.read();
            }
            catch (IOException e)
            {
                // The ReadException is thrown through sneakyThrow, so it appears nowhere in this
                // method's signature.
                throw sneakyThrow(new ReadException(e.getMessage()));
            }
            catch (Exception e)
            {
                throw e;
            }
            finally
            {
                //kill off the watch dog
                if (this.watchdog != null)
                {
                    watchdog.stop();
                }
            }
    }

    public final void readFully(byte[] data)
    {
        try
        {
            System.currentTimeMillis();
            
            lockRegistry.unlock("TransportFactoryIntf.readfully");

            this.watchdog.resume();
            
            // Blocks until the whole array is filled; reaching end of stream first raises an
            // EOFException, which is an IOException and so becomes a ReadException.
            this.inputStream.readFully(data);
        }
        catch (IOException e)
        {
            throw sneakyThrow(new ReadException(e.getMessage()));

        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            //kill off the watch dog
            if (this.watchdog != null)
            {
                watchdog.stop();
            }
        }
    }

    public final int readChunk(byte[] data,int offset,int len)
    {
        int l = 0;
        
        try
        {
            this.watchdog.resume();
            long start = System.currentTimeMillis();
            // May return fewer than len bytes, or -1 at end of stream, so callers loop as needed;
            // unlike read and readFully, this method unlocks no registry entry.
            l = this.inputStream.read(data, offset, len);
            long stop = System.currentTimeMillis();
            this.timing.recordInterval("read",start,stop);
        }
        catch (IOException e)
        {
                throw sneakyThrow(new ReadException(e.getMessage()));
        }
        catch (Exception e)
        {
                throw e;
        }
        finally
        {
                //kill off the watch dog
                if (this.watchdog != null)
                {
                    watchdog.stop();
                }
        }
        
        return l;
    }

    /**
     * The request-style members give neutral answers for a raw socket: not chunked, zero lengths
     * and response code, not HTTP, and a sendRequest that does nothing.
     */
    public boolean isChunked()
    {
        return false;
    }

    public long getFileLength()
    {
        return 0;
    }

    public void sendRequest(String url,int rangeStart,int rangeLength,String method,byte[] body,Hashtable headers)
    {
    }

    public long getContentLength()
    {
        return 0;
    }
        
    public int getResponseCode()
    {
        return 0;
    }


    public boolean isHttp()
    {
        return false;
    }

    public final void onTimeout(Object arg)
    {
        // The arg is ignored and the stored cbArg is forwarded instead; the listener is copied
        // into a local so that a close clearing the field cannot null it between the check and the
        // call.
        this.watchdog.stop();
        
        Fetcher listener = this.listener;
        if(listener!=null)
            listener.onTimeout(cbArg);
    }
    
    
    
    public final void setCallback(Fetcher callback, Object cbArg)
    {
        // close clears both of these values again.
        this.listener=callback;

        this.cbArg = cbArg;
        
        
    }

    public final void onResult(Object arg) 
    {
    	// The heartbeat is cancelled first; if close has not finished by then, the connection is
    	// handled as stalled and the timeout path runs.
    	heartbeat.cancel();
        if(!this.closed)
        {
            // not closed yet, so time the connection out
            log.writeListeners("jsocket.heartBeat: expired");
            
            this.onTimeout(cbArg);
        }
        
    }

    /**
     * throws the given exception without declaring it
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared, and the RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
