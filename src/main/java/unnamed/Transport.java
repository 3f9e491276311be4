/*
 * Connection used to fetch data, returned by TransportFactory as HttpStreamConnection or
 * SocketEngine. Besides connect, write and chunk reads, it reports HTTP details such as the
 * response code and the content and file lengths.
 */
package unnamed;

import java.util.Hashtable;

public interface Transport {
    boolean isChunked();

    int read();

    void readFully(byte[] buffer);

    boolean isHttp();

    long getContentLength();

    long getFileLength();

    void setPath(String path);

    /**
     * Only connect, write and flush declare checked exceptions.
     */
    void connect(String host, int port, int timeout) throws java.io.IOException;

    void write(byte[] buffer) throws WriteException;

    void flush() throws java.io.IOException;

    int readChunk(byte[] buffer, int offset, int length);

    void close();

    void setCallback(Fetcher callback, Object userData);

    int getResponseCode();

    /**
     * Takes a byte range as a start and a length, plus the method, the body and the headers.
     */
    void sendRequest(String url, int rangeStart, int rangeLength, String method, byte[] body, Hashtable headers);
}
