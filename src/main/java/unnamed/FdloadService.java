package unnamed;

import java.io.OutputStream;

/**
 * The download service ("FdloadIntf"): each client (resolve) runs a transaction on an FdloadThread,
 * which calls execute until the file is finished, then reports the outcome to the listener
 * (1 progress, 5 done, 6 not finished, 7 failed). This class fetches whole files; FdloadDirect
 * fetches ranged slices.
 */
public class FdloadService implements Session, Fetcher {
    Logger logger;
    ServiceRegistry services;
    boolean finished;
    static SweetSpot sweetSpot = SweetSpot.getInstance();
    private EventListener listener;
    private int retryCount;
    private int bandwidth;

    public void activate() {
        registerService(this, "FdloadIntf");
    }

    final void registerService(Object service, String name) {
        initServices();
        services.register(name, service);
    }

    final void initServices() {
        services = ServiceRegistry.getInstance();
        logger = (Logger) services.lookup("LogIntf.class");
    }

    public Object resolve() {
        FdloadService client = new FdloadService();
        client.initServices();
        return client;
    }

    /** Fetches the whole file at "FdloadIntf.path" into "FdloadIntf.localfileurl". */
    public boolean execute(CopyableTable transaction) {
        finished = false;
        Transport transport = ((TransportFactory) services.lookup("TransportFactoryIntf")).selectTransport(true);
        transaction.put("socket", transport);
        transport.setCallback(this, transaction);
        String method = (String) transaction.get("httpmethod");
        transport.sendRequest((String) transaction.get("FdloadIntf.path"), 0, 0, method == null ? "GET" : method,
                (byte[]) transaction.get("content"), transaction);
        Storage file = selectFileUtil(transaction);
        try {
            file.openFileToAppend((String) transaction.get("FdloadIntf.localfileurl"));
            OutputStream out = file.openOutput();
            byte[] buffer = new byte[10240];
            int received = 0;
            for (int n; (n = transport.readChunk(buffer, 0, buffer.length)) > 0; received += n) {
                if (transaction.containsKey("invalid") || "true".equals(transaction.get("stop"))) {
                    throw new RuntimeException("Transaction has been stopped");
                }
                out.write(buffer, 0, n);
            }
            out.flush();
            transaction.put("fd-data-len", "" + received);
            finished = true;
            return true;
        } catch (java.io.IOException e) {
            throw new FsFullException(e.getMessage());
        } finally {
            file.close();
        }
    }

    /** The storage of the local url's scheme: file:// (keyed when "cfilekey" is set), rms://, else memory. */
    final Storage selectFileUtil(CopyableTable transaction) {
        Utils utils = (Utils) services.lookup("UtilsIntf.class.getName()");
        String url = (String) transaction.get("FdloadIntf.localfileurl");
        if (url.startsWith("file://")) {
            Long key = (Long) transaction.get("cfilekey");
            return key != null ? utils.openStorageFrom(key.toString().getBytes()) : utils.openStorage();
        }
        return url.startsWith("rms://") ? utils.openCache() : utils.openTempStorage();
    }

    final void releaseSocket(CopyableTable transaction) {
        Transport transport = (Transport) transaction.remove("socket");
        if (transport != null) {
            transport.close();
        }
    }

    final void dispatchEvent(int code, CopyableTable transaction, Object data) {
        if (listener != null) {
            listener.onEvent(code, transaction, data);
        }
    }

    final void setStreamParam(String key, String value) {
        ((Playlist) services.lookup("StreamAppIntf")).removeEvent(key, value);
    }

    /** The watchdog expired: mark the transaction and close its socket, so the read fails. */
    public void onTimeout(Object transaction) {
        ((CopyableTable) transaction).put("wdogtimedout", "true");
        releaseSocket((CopyableTable) transaction);
    }

    public void download(CopyableTable request) {
        new FdloadThread(this, (String) request.get("FdloadIntf.localfileurl"), request, true).start();
    }

    /** Resumes: the local file is kept and the download goes on from its size. */
    public void resume(CopyableTable request) {
        new FdloadThread(this, (String) request.get("FdloadIntf.localfileurl"), request, false).start();
    }

    /** Stops: the running thread sees "stop" after its next read; its socket is closed now. */
    public void stop(CopyableTable request) {
        request.put("stop", "true");
        releaseSocket(request);
    }

    public void setListener(EventListener eventListener) {
        listener = eventListener;
    }

    public void setSpotLimit(int limit) {
        sweetSpot.setLimit(limit);
    }

    public void flush() {
    }

    public void close() {
    }

    public int getSpot() {
        return sweetSpot.getSpot();
    }

    static void incrementRetryCount(FdloadService owner) {
        owner.retryCount++;
    }

    static void decrementRetryCount(FdloadService owner) {
        owner.retryCount--;
    }

    static int getRetryCount(FdloadService owner) {
        return owner.retryCount;
    }

    static void stopTransactionOf(FdloadService owner, CopyableTable transaction) {
        owner.stop(transaction);
    }

    static void setBandwidth(FdloadService owner, int bandwidth) {
        owner.bandwidth = bandwidth;
    }

    static int getBandwidth(FdloadService owner) {
        return owner.bandwidth;
    }
}
