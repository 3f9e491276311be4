/*
 * Singleton that frames outgoing messages and deciphers incoming bodies with one shared XorCipher.
 * A key index is chosen per request and sent as "ski" in the request tag; the reply header names
 * its key the same way, and HttpResponseParser uses it for xorRange. It also prebuilds an HTTP/1.1
 * POST request head for raw transports.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class MessageCodec implements ChannelInfo2
{
    public final int randomKeyIndex()
    {
        return utilsIntf.randomInt(0, cipher.getKeyCount());
    }

    private int m_requestCount = 0;

    private int nextMessageId()
    {
        int retval = 0;

        synchronized (MessageCodec.class)
        {
            // The class lock keeps ids distinct across threads: callers get 1, 2, 3 in turn.
            retval = ++m_requestCount;
        }

        return retval;
    }

    private String m_httpheader = "";
    private Utils utilsIntf;

    public static MessageCodec getInstance()
    {
        if (null == m_instance)
        {
            m_instance = new MessageCodec();
        }

        return m_instance;
    }

    private MessageCodec()
    {
        ServiceLocator serviceLoc = ServiceLocator.getInstance();
        utilsIntf = (Utils)serviceLoc.lookup("UtilsIntf.class.getName()");
        PropertySource props = (PropertySource)serviceLoc.lookup("PropertiesIntf");
        PersistentStore pers = (PersistentStore)serviceLoc.lookup("PersistHashIntf");
        String host = props.getProperty("Host");

        try
        {
            // A stored "mserver" value replaces the Host property unless the lookup throws.
            host = pers.getValue("mserver");
        }
        catch (Exception ex)
        {
        }

        String servletPath = pers.getValue("TransportFactoryIntf.servletpath");
        String version = props.getAppVersion();
        // Each header line ends in CR LF, but no blank line is added, so the head is still open
        // for more headers.
        m_httpheader = "POST " + servletPath + " HTTP/1.1\r\n" +
                "Host: " + host + "\r\n" + "Connection: close\r\n" + "User-Agent: " + "Browser/Streamco/jmc/" + version + "\r\n";
    }

    public final String getRequestTag(int ski)
    {
        String retval = "<r msgid=\"" + nextMessageId() + "\" v=\"" + "1.0" + "\" ski=\"" + ski + "\"" + " skv=\"" +
            cipher.version + "\"/>";
        return retval;
    }

    public final byte[] xorRange(int ski, byte[] buffer, int offset, int len)
    {
        buffer = cipher.xorWithKeyRange(ski, buffer, offset, len);
        return buffer;
    }

    /**
     * The layout matches readMessage's prefix: 2-byte big-endian header length, 2-byte ciphered
     * body length, 4 zero bytes, the header, then the ciphered body. Example: a 40-byte header and
     * 10-byte body give 00 28 00 0A 00 00 00 00 followed by 50 bytes. Lengths keep only their low
     * 16 bits, and on error null is returned.
     */
    public final byte[] encodePacket(int ski, String hdr, String body, byte[] streamDataInput, int streamSize)
    {
        byte[] packet = null;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] headerBuffer = hdr.getBytes();
            baos.write(((headerBuffer.length >> 8) & 0x000000ff));
            baos.write(((headerBuffer.length) & 0x000000ff));

            byte[] body_b = null;

            if (body != null)
            {
                body_b = body.getBytes();
                body_b = cipher.xorWithKey(ski, body_b);
                baos.write(((body_b.length >> 8) & 0x000000ff));
                baos.write(((body_b.length) & 0x000000ff));
            }
            else
            {
                baos.write(0);
                baos.write(0);
            }

            baos.write(0);
            baos.write(0);
            baos.write(0);
            baos.write(0);
            baos.write(headerBuffer);

            if (body_b != null)
            {
                baos.write(body_b);
            }

            packet = baos.toByteArray();
        }
        catch (Exception ex)
        {
            System.err.println("encode: " + ex.toString());
        }

        return packet;
    }

    public final String getHttpHeader()
    {
        return m_httpheader;
    }

    private static MessageCodec m_instance = null;

    private XorCipher cipher = new XorCipher();
}
