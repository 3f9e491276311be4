/*
 * Downloads one slice of a remote file for a transaction table and appends it to local storage.
 * execute reads the resume offset, opens a fresh transport and requests a slice sized by the
 * shared SweetSpot. It then reads the body in 10240-byte chunks, appending each chunk to the local
 * file and updating the offset and byte counts in the table after every write. The inherited
 * finished flag tells the caller whether the whole file is done. It is set when the slice is fully
 * read and cleared again if the read pointer is still short of the file length. resolve and
 * activate plug the class into the service registry under the direct session name.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class FdloadDirect extends FdloadService {
    /**
     * Each resolve builds and initializes a new instance rather than returning this one.
     */
    public final Object resolve() {
        FdloadDirect fdloadDirect = new FdloadDirect();
        fdloadDirect.initServices();
        return fdloadDirect;
    }

    public final void activate() {
        super.registerService(this, Session.directName);
    }

    /**
     * Runs one request for the transaction and returns true when it ends normally. Invalidation, a
     * stop and any read or write failure are rethrown unchanged to the caller.
     */
    public final boolean execute(CopyableTable transaction) {
        try {
            int total = 0;
            // The offset is stored as a decimal string, and a missing or malformed value makes
            // parseInt throw before any request is sent.
            int offset = Integer.parseInt((String) transaction.get("offset"));
            boolean releaseAtEnd = false;
            if (transaction.containsKey("invalid")) {
                throw new Exception("Transaciton has been invalidated");
            }
            this.finished = false;
            byte[] buffer = new byte[10240];
            // The running thread is kept in the table during the transfer and removed after the
            // loop on a normal finish.
            transaction.put("thread", Thread.currentThread());
            Transport transport = (Transport) transaction.get("socket");
            // Any socket left from an earlier call is released, so every call selects and
            // registers a fresh transport below.
            if (transport != null) {
                releaseSocket(transaction);
                transport = null;
            }
            String method = (String) transaction.get("httpmethod");
            if (method == null) {
                method = "GET";
            }
            this.logger.writeListeners(new StringBuffer().append("fdloaddirect.execute: trans: ").append(transaction.get("FdloadIntf.path")).toString());
            if (transport == null) {
                transport = ((TransportFactory) services.lookup("TransportFactoryIntf")).selectTransport(true);
                transaction.put("socket", transport);
                transport.setCallback(this, transaction);
            }
            String path = (String) transaction.get("FdloadIntf.path");
            byte[] content = (byte[]) transaction.get("content");
            // The requested slice length is the SweetSpot size at the moment of this call.
            int spot = sweetSpot.getSpot();
            transport.sendRequest(path, offset, spot, method, content, transaction);
            int received = 0;
            int readPtr = offset;
            int contentLength = (int) transport.getContentLength();
            long fileLength = transport.getFileLength();
            this.logger.warn(new StringBuffer().append("fdirect: clen=").append(contentLength).append(", flen=").append(fileLength).toString());
            // slicelen starts as the file length and is narrowed to the bytes actually read when a
            // short slice completes.
            transaction.put("slicelen", new Integer((int) fileLength));
            transaction.put("pdulen", new Integer(contentLength));
            transaction.put("filelen", new StringBuffer().append("").append(fileLength).toString());
            transaction.put("fd-start-time", new StringBuffer().append("").append(System.currentTimeMillis()).toString());
            boolean shortSlice = false;
            // Marks a response whose content length is below the requested spot.
            if (contentLength < spot) {
                shortSlice = true;
            }
            while (true) {
                if (received >= contentLength) {
                    this.finished = true;
                    this.logger.writeListeners("fdload: fully downloaded");
                    break;
                }
                // Each read asks for at most one buffer, 10240 bytes, and no more than remains.
                int length = buffer.length > contentLength - received ? contentLength - received : buffer.length;
                if (length <= 0) {
                    this.logger.writeListeners(new StringBuffer().append("fdload: execute: no more to read l=").append(length).toString());
                    break;
                }
                // Invalidation and stop are rechecked after every blocking read, so a cancelled
                // transaction ends within one chunk.
                int readChunk = transport.readChunk(buffer, 0, length);
                if (transaction.containsKey("invalid")) {
                    throw new Exception("Transaciton has been invalidated");
                }
                if ("true".equals(transaction.get("stop"))) {
                    throw new Exception("Transaciton has been stopped");
                }
                // A read of zero or fewer bytes ends the slice early with the socket released.
                // finished stays false, so the caller issues another request.
                if (readChunk <= 0) {
                    releaseSocket(transaction);
                    this.logger.writeListeners("fdload:execute: quitting");
                    break;
                }
                received += readChunk;
                this.logger.writeListeners(new StringBuffer().append("fdloaddirect: attempeting to write ").append(readChunk).append(" bytes").toString());
                Storage cachedFile = null;
                // The file is reopened in append mode and closed for every chunk, so each write
                // lands at the current end and no handle stays open between reads.
                try {
                    String localFile = (String) transaction.get("FdloadIntf.localfileurl");
                    cachedFile = selectFileUtil(transaction);
                    cachedFile.openFileToAppend(localFile);
                    OutputStream openOutput = cachedFile.openOutput();
                    openOutput.write(buffer, 0, readChunk);
                    openOutput.flush();
                } catch (SecurityException e) {
                    throw e;
                } catch (IOException e) {
                    this.logger.warn(new StringBuffer().append("fdloaddirect.execute fsfull: ").append(e.toString()).toString());
                    throw new FsFullException(e.getMessage());
                } finally {
                    if (cachedFile != null) {
                        cachedFile.close();
                    }
                }
                readPtr += readChunk;
                this.logger.writeListeners(new StringBuffer().append("fdloadirect: rptr=").append(readPtr).toString());
                // The offset advances after each write, so an interrupted slice resumes right
                // after the last saved byte. For example, offset 0 followed by three 10240-byte
                // reads ends at "30720".
                transaction.put("offset", new StringBuffer().append("").append(readPtr).toString());
                transaction.put("fd-data-len", new StringBuffer().append("").append(received).toString());
                // Event 1 is dispatched after every written chunk, with fd-data-len holding the
                // bytes received in this call so far.
                dispatchEvent(1, transaction, null);
                total += readChunk;
                if (received >= contentLength) {
                    this.finished = true;
                    this.logger.writeListeners("fdload: fully downloaded");
                    break;
                }
            }
            // dlen accumulates bytes across calls, and a missing or non-Integer entry counts as 0.
            int previousLength = 0;
            try {
                previousLength = ((Integer) transaction.get("dlen")).intValue();
            } catch (Exception ignored) {
            }
            transaction.put("dlen", new Integer(previousLength + received));
            if (shortSlice && this.finished) {
                transaction.put("slicelen", new Integer(total));
                releaseAtEnd = true;
            }
            if (releaseAtEnd) {
                releaseSocket(transaction);
            }
            try {
                transaction.remove("thread");
            } catch (Exception ignored) {
            }
            // A complete slice that ends before the file length clears finished. For example,
            // offset 0, content length 256000 and file length 1000000 leave readPtr at 256000, so
            // the caller requests the next slice.
            if (readPtr < fileLength) {
                this.finished = false;
            }
            this.logger.warn("fdloaddirect: execute completed successfully");
            return true;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unwrapped. The
        // declared return is never reached.
        throw (T) thrown;
    }
}
