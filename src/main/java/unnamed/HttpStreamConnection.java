/*
 * Sends requests and opens replies over javax.microedition.io HttpConnection, with response data
 * published through fields shared with HttpResponseParser's isHttp path. connect opens a POST to a
 * server URL chosen from properties and the persistent store and leaves the output stream for the
 * caller to write; flush then opens the input stream and reads the chunking, length and response
 * code. sendRequest does a whole exchange in one call: it opens the URL, sets identity and event
 * headers, writes the body, opens the input and checks the code. Every blocking open or write is
 * wrapped in watchdog.arm/stop and timed through timing.recordInterval; url, label, conn, the
 * streams, log, watchdog and timing are inherited.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public final class HttpStreamConnection extends SocketEngine
{
    /**
     * Tells HttpResponseParser to take code, length and chunking from this connection instead of
     * parsing header bytes.
     */
    public final boolean isHttp()
    {
        return true;
    }

    /**
     * The last assignment wins: a stored "server" value, else a stored "mserver" value, else the
     * Host property when Host-Override is "true", else host:port. size is sent as Content-Length,
     * so the body the caller writes should be that long. inputStream stays null until flush.
     */
    public final void connect(String host, int port, int size) throws IOException
    {
        try
        {
            String h;
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            PropertySource props = (PropertySource)servicelocator.lookup("PropertiesIntf");

            if ((h = props.getProperty("Host-Override")) != null && h.equals("true"))
            {
                h = props.getProperty("Host");
                url = "http://" + h + label;
            }
            else
            {
                url = "http://" + host + ":" + port + label;
            }

            PersistentStore ps = (PersistentStore)servicelocator.lookup("PersistHashIntf");
            h = ps.lookup("server");

            if (null == h)
            {
                try
                {
                    h = ps.getValue("mserver");
                    url = "http://" + h + label;
                }
                catch (Exception ee)
                {
                }
            }
            else
            {
                url = "http://" + h + label;
            }

            log.log("jhttp.connect: " + url);

            servicelocator.lookup("UiIntf.class.getName()");

            // The finally stops the watchdog again, so an open that throws never leaves it armed.
            watchdog.arm(watchdogTimeout);
            long start = System.currentTimeMillis();
            conn = (StreamConnection)Connector.open(url);
            watchdog.stop();
            timing.recordInterval("open", start, System.currentTimeMillis());
            HttpConnection hc = (HttpConnection)conn;
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("Content-Type", contentType);
            hc.setRequestProperty("User-Agent", "Browser/Streamco/jmc/");
            hc.setRequestProperty("Content-Length", "" + size);
            watchdog.arm(watchdogTimeout);
            start = System.currentTimeMillis();
            outputStream = ((OutputConnection)hc).openDataOutputStream();
            watchdog.stop();
            timing.recordInterval("openos", start, System.currentTimeMillis());
            inputStream = null;
        }
        catch (Exception e)
        {
            log.error("jhttp.connect: " + e.toString());
            // Precise rethrow: only IOException or unchecked exceptions reach here, so the throws
            // clause still holds.
            throw e;
        }
        finally
        {
            if (watchdog != null)
            {
                watchdog.stop();
            }
        }
    }

    /**
     * Resetting m_filelen lets the next sendRequest take the total from Content-Range again. Close
     * errors are ignored, and conn is set to null so a second close skips it.
     */
    public final void close()
    {
        m_filelen = 0;
        super.close();

        try
        {
            if (conn != null)
            {
                conn.close();
                conn = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Opening the input stream completes the request started by connect and gives access to the
     * reply. The method does nothing before connect has opened an output stream.
     */
    public final void flush() throws IOException
    {
        if (null == outputStream)
        {
            return;
        }

        try
        {
            long start;

            log.debug("jhttp: opening is");
            watchdog.arm(watchdogTimeout);
            start = System.currentTimeMillis();
            inputStream = ((InputConnection)conn).openDataInputStream();
            timing.recordInterval("openstream", start, System.currentTimeMillis());
            watchdog.stop();
            HttpConnection hc = (HttpConnection)conn;
            String transfer_enc = hc.getHeaderField("transfer-encoding");

            if (transfer_enc != null && transfer_enc.equals("chunked"))
            {
                isChunked = true;
            }

            contentLength = hc.getLength();

            // A length of -1 means the server gave none, which is treated as chunked.
            if (-1 == contentLength)
            {
                isChunked = true;
            }

            // A NullPointerException, such as one from a null conn, is swallowed and leaves these
            // fields unchanged.
            responseCode = hc.getResponseCode();
            log.debug("revnxhttp.flush: contentLen=" + contentLength);
        }
        catch (NullPointerException r)
        {
        }
        finally
        {
            if (watchdog != null)
            {
                watchdog.stop();
            }
        }
    }

    public final int getResponseCode()
    {
        return responseCode;
    }

    public final long getContentLength()
    {
        return contentLength;
    }

    public final long getFileLength()
    {
        return m_filelen;
    }

    public final boolean isChunked()
    {
        return isChunked;
    }

    /**
     * headers is both input (cmd, event-id, event-data-1, clipsessid, nhttpheaders, httpheaderN,
     * invalid) and output: piggykey, piggyvalue and the http.* entries are written back for the
     * caller.
     */
    public final void sendRequest(String requestUrl, int rangeStart, int rangeLen, String methodname, byte[] body,
                                  Hashtable headers)
    {
        try
        {
            try
            {
                log.log("jhttp.invokehttp: url=" + requestUrl);
                ServiceLocator serviceLoc = ServiceLocator.getInstance();
                serviceLoc.lookup("UiIntf.class.getName()");
                watchdog.arm(watchdogTimeout);
                long start = System.currentTimeMillis();
                conn = (StreamConnection)Connector.open(requestUrl);
                watchdog.stop();
                timing.recordInterval("open", start, System.currentTimeMillis());
                HttpConnection hc = (HttpConnection)conn;
                hc.setRequestMethod(methodname);
                hc.setRequestProperty("Content-Type", contentType);
                String bar = requestUrl.substring(7);
                // fails on a URL without a path
                bar.substring(0, bar.indexOf("/"));
                hc.setRequestProperty("Streamco-Authorization", "MAGIC_TOKEN_PLACEHOLDER");

                // The end is inclusive: start 1000 and length 500 give "bytes=1000-1499". No Range
                // is sent for a length of 0 or less.
                if (rangeLen > 0)
                {
                    String range = "bytes=" + rangeStart + "-" + (rangeStart + rangeLen - 1);
                    hc.setRequestProperty("Range", range);
                }

                Utils utilsIntf = (Utils)serviceLoc.lookup("UtilsIntf.class.getName()");

                try
                {
                    // Extra headers come as a count plus "Name:Value" entries split on ':'. A
                    // missing count or a bad entry ends the loop quietly, so later entries are not
                    // sent.
                    String lstr = (String)headers.get("nhttpheaders");
                    int nhttpheaders = Integer.parseInt(lstr);
                    Vector header_vec = new Vector();

                    for (int ii = 1; ii <= nhttpheaders; ii++)
                    {
                        String headerstr = (String)headers.get("httpheader" + ii);
                        header_vec.removeAllElements();
                        utilsIntf.splitInto(headerstr, ":", header_vec);
                        String headerkey = (String)header_vec.elementAt(0);
                        String headerval = (String)header_vec.elementAt(1);
                        hc.setRequestProperty(headerkey, headerval);
                    }
                }
                catch (Exception ex)
                {
                }

                serviceLoc = ServiceLocator.getInstance();
                utilsIntf = (Utils)serviceLoc.lookup("UtilsIntf.class.getName()");
                PropertySource props = (PropertySource)serviceLoc.lookup("PropertiesIntf");
                StateQuery device = utilsIntf.getState();
                String pkgid = props.getProperty("Minezo-Package-Id");

                if (pkgid == null)
                {
                    pkgid = "default";
                }

                hc.setRequestProperty("X-Package-ID", pkgid);
                hc.setRequestProperty("X-Device-ID", utilsIntf.getDeviceId());
                String instanceid = utilsIntf.getInstanceId();

                if (instanceid == null)
                {
                    instanceid = "0";
                }

                hc.setRequestProperty("X-Instance-ID", instanceid);
                hc.setRequestProperty("X-User-ID", instanceid);
                hc.setRequestProperty("X-App-Version", props.getAppVersion());
                hc.setRequestProperty("X-Platform", props.getPlatform());
                String appstore = props.getProperty("Minezo-AppStore-Id");

                if (appstore == null)
                {
                    appstore = "unknown";
                }

                hc.setRequestProperty("X-AppStore-ID", appstore);
                String request_str = (String)headers.get("cmd");
                hc.setRequestProperty("X-Event", request_str);
                String event_id = null;

                try
                {
                    // On an emulator event_id stays null, and the token below then includes the
                    // text "null".
                    if (!device.isEmulator() && (event_id = (String)headers.get("event-id")) != null)
                    {
                        hc.setRequestProperty("X-Event-Id", event_id);
                    }

                    if (headers.containsKey("event-data-1"))
                    {
                        hc.setRequestProperty("X-Event-Data-1", (String)headers.get("event-data-1"));
                    }

                    String clipsessid = null;

                    if ((clipsessid = (String)headers.get("clipsessid")) != null)
                    {
                        hc.setRequestProperty("X-Event-Data-2", clipsessid);
                    }
                }
                catch (Exception ex)
                {
                }

                // The server must rebuild the same concatenation in the same order (fixed prefix,
                // instance id, command, event id) for the MD5 hex to match.
                String token = "AUTH_SALT_PLACEHOLDER" + instanceid + request_str + event_id;
                token = Md5Digest.md5Hex(token);
                hc.setRequestProperty("X-Authorization", token);
                String usecdn = props.getProperty("Use-Cdn");
                boolean usingcdn = "true".equals(usecdn);

                // A piggyback pair is only requested when Use-Cdn is not "true"; its value goes
                // out as X-Piggy, and both parts are recorded in headers.
                if (!usingcdn)
                {
                    try
                    {
                        StreamApp streamappintf = (StreamApp)serviceLoc.lookup("StreamAppIntf");
                        String[] pbval = streamappintf.getPiggybackEvent(request_str);

                        if (null != pbval)
                        {
                            String pb_key = pbval[0];
                            String pb_val = pbval[1];
                            hc.setRequestProperty("X-Piggy", pb_val);
                            log.log("jhttp.addheader: piggykey=" + pb_key + " piggyval=" + pb_val);
                            headers.put("piggykey", pb_key);
                            headers.put("piggyvalue", pb_val);
                        }
                    }
                    catch (Exception ee)
                    {
                    }
                }
                try
                {
                    String info = ((StreamApp)serviceLoc.lookup("StreamAppIntf")).getDiagnostics();
                    hc.setRequestProperty("X-Info", info);
                }
                catch (Exception ex)
                {
                }

                String referer = "http://www.streamco.example/" + instanceid;
                hc.setRequestProperty("Referer", referer);
                watchdog.arm(watchdogTimeout);
                start = System.currentTimeMillis();
                // Content-Length is set before the output stream opens, while request properties
                // can still be changed.
                if (body != null) hc.setRequestProperty("Content-Length", "" + body.length);
                outputStream = ((OutputConnection)hc).openDataOutputStream();
                watchdog.stop();
                timing.recordInterval("d.openos", start, System.currentTimeMillis());

                // Checked after the output opens but before the body is written, so an invalidated
                // transaction writes nothing.
                if ("true".equals(headers.get("invalid")))
                {
                    throw new Exception("jhttp: transaction no longer valid");
                }

                if (body != null)
                {
                    watchdog.arm(watchdogTimeout);
                    start = System.currentTimeMillis();
                    outputStream.write(body);
                    watchdog.stop();
                    timing.recordInterval("write", start, System.currentTimeMillis());
                }

                watchdog.arm(watchdogTimeout);
                start = System.currentTimeMillis();
                // Opening the input stream sends the request and waits for the reply, which is why
                // it is timed under the watchdog.
                inputStream = ((InputConnection)hc).openDataInputStream();
                timing.recordInterval("d.openstream", start, System.currentTimeMillis());
                watchdog.stop();

                // An invalidated transaction returns here without reading the code, so
                // responseCode and the lengths keep their earlier values.
                if ("true".equals(headers.get("invalid")))
                {
                    return;
                }

                responseCode = hc.getResponseCode();

                if (responseCode == 206 || responseCode == 200)
                {
                    contentLength = hc.getLength();
                    String Content_Range = hc.getHeaderField("Content-Range");

                    if (Content_Range != null)
                    {
                        // "bytes 0-499/12000" gives 12000, kept only while m_filelen is 0, so the
                        // first response fixes the total until close. Without Content-Range the
                        // reply length is used, -1 if unknown.
                        String len_str = Content_Range.substring(Content_Range.indexOf('/') + 1);

                        if (0 == m_filelen)
                        {
                            m_filelen = Long.parseLong(len_str);
                        }
                    }
                    else
                    {
                        m_filelen = contentLength;
                    }

                    headers.put("http.filelen", m_filelen + "");
                    // A missing header field is stored as the text "null" by the string
                    // concatenation.
                    headers.put("http.date", hc.getHeaderField("Date") + "");
                    headers.put("http.amzreqid", hc.getHeaderField("x-amz-request-id") + "");
                }
                else
                {
                    throw new LoadException(requestUrl + ": status: " + responseCode);
                }
            }
            catch (Exception ex)
            {
                log.log("JHttp.invokeHttpMethod: " + ex.toString());
                // Logged and rethrown; the finally below stops the watchdog on every path and
                // ignores any error from stopping it.
                throw ex;
            }
            finally
            {
                try
                {
                    watchdog.stop();
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    /**
     * Reply length from getLength, -1 when the server sends none.
     */
    private long contentLength = 0;
    private String contentType = "application/octetstream";
    private boolean isChunked = false;
    private StreamConnection conn = null;
    private int responseCode = 0;
    /**
     * Total resource size from the first Content-Range total or the reply length; reset by close.
     */
    private long m_filelen = 0;
}
