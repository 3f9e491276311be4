/*
 * Reads the reply side of a framed exchange from a Transport. For a non-HTTP transport it parses
 * the raw HTTP status and header lines byte by byte and, if the reply is chunked, the first
 * chunk-size line; for an HTTP transport it takes the code, length and chunking from the transport
 * instead. readMessage then reads one frame: an 8-byte prefix with header length, body length and
 * frame length, a text header, and a body ciphered with the key the header names. Quoted
 * key="value" fields are pulled from the header and body with resolveUrl. m_contentlength and
 * m_remaining_chunk_len shrink with each frame so callers can see how much is left, and
 * readChunkHeader loads the next chunk size.
 */
package unnamed;

import java.util.Vector;

public class HttpResponseParser implements ClipQueue
{
    private String m_header;
    private String m_body;
    /**
     * Payload bytes still expected; set from the headers, the transport or a "plen" field, and
     * reduced per frame only while positive.
     */
    private int m_contentlength = 0;
    private int m_responseCode = 0;
    /**
     * Counts raw header bytes consumed by parseHeaderByte; reset by readHeaders and reported
     * through getBytesRead.
     */
    private int m_bytes_read = 0;
    private String m_tencoding = "";
    private boolean m_is_chunked = false;
    private String m_status = null;
    /**
     * Header, body and frame lengths from the most recent frame prefix; they are overwritten by
     * each readMessage, not accumulated.
     */
    private int m_headerlen = 0;
    private int m_bodylen = 0;
    private int m_framelen = 0;
    private StringBuffer m_sbHeader = new StringBuffer();
    private StringBuffer m_chunkBuffer = new StringBuffer();
    /**
     * Previous header byte and previous chunk-line byte, kept so a LF can be recognised as the end
     * of a CR LF pair.
     */
    private int m_pb = 0;
    private int m_cpb = 0;
    /**
     * Bytes left in the current chunk: loaded from a chunk-size line or a "plen" field and reduced
     * per frame.
     */
    private int m_remaining_chunk_len = 0;

    /**
     * Called before each chunk-size line so a size or hex digits left from an earlier line cannot
     * mix into the new one.
     */
    private void resetChunk()
    {
        m_remaining_chunk_len = 0;
        m_chunkBuffer.delete(0, m_chunkBuffer.length());
    }

    /**
     * Consumes one byte of a chunk-size line and returns true to ask for another, or false once a
     * size is parsed or the stream ended (-1). Example: '1', 'a', CR, LF leaves "1a" in the
     * buffer, and at the LF it parses as hex 26.
     */
    private boolean parseChunkByte(int b)
    {
        boolean retval = true;

        if (-1 == b)
        {
            retval = false;
        }
        else
        {
            // If the hex text does not parse, the exception skips both the buffer clear and retval
            // = false, so true is returned and the loop keeps reading.
            try
            {
                if (';' == b)
                {
                    // the rest is chunk-extension info and is ignored
                    String soutHexPayload = m_chunkBuffer.toString();
                    m_remaining_chunk_len = Integer.parseInt(soutHexPayload, 16);
                    m_chunkBuffer.delete(0, m_chunkBuffer.length());
                    retval = false;
                }
                else if (13 == m_cpb && 10 == b)
                {
                    // An empty line, such as the CR LF after the previous chunk's data, only
                    // clears the buffer and keeps the loop going on to the real size line.
                    String soutHexPayload = m_chunkBuffer.toString().trim();

                    if (!soutHexPayload.equals(""))
                    {
                        m_remaining_chunk_len = Integer.parseInt(soutHexPayload, 16);
                        retval = false;
                        m_chunkBuffer.delete(0, m_chunkBuffer.length());
                    }
                    else
                    {
                        m_chunkBuffer.delete(0, m_chunkBuffer.length());
                    }
                }
                else
                {
                    // CR and LF never enter the buffer; the CR is only remembered in m_cpb so the
                    // following LF closes the line.
                    if (13 != b && 10 != b)
                    {
                        m_chunkBuffer.append((char)b);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        // Updated on every path, including end of stream and a parsed line.
        m_cpb = b;
        return retval;
    }

    /**
     * Appends each byte to the current line and, at CR LF, inspects the line and clears it. It
     * returns false at end of stream or on the blank line that ends the headers. The line is
     * lowercased before matching, so header names match in any case, and the first matching branch
     * wins.
     */
    private boolean parseHeaderByte(int b)
    {
        boolean retval = true;

        if (-1 == b)
        {
            retval = false;
        }
        else
        {
            try
            {
                m_bytes_read++;
                m_sbHeader.append((char)b);

                if (13 == m_pb && 10 == b)
                {
                    if (m_sbHeader.length() == 2)
                    {
                        // empty line: end of the headers
                        return false;
                    }
                    else
                    {
                        String line = m_sbHeader.toString();
                        String lowerCaseLine = line.toLowerCase();
                        int pos;

                        // The three characters after "http/1.x " are the code: "HTTP/1.1 206
                        // Partial Content\r\n" gives "206".
                        if (-1 != (pos = lowerCaseLine.indexOf("http/1.")))
                        {
                            String rc = lowerCaseLine.substring(pos + "http/1.1 ".length(),
                                                                pos + "http/1.1 ".length() + 3);
                            m_responseCode = Integer.parseInt(rc);
                        }
                        else if (-1 != (pos = lowerCaseLine.indexOf("content-length:")))
                        {
                            // The value runs from one space after the colon up to the CR:
                            // "Content-Length: 512\r\n" gives 512. A value that does not parse
                            // lands in the catch, and the line is dropped.
                            String cl = lowerCaseLine.substring(pos + "content-length: ".length(), lowerCaseLine.indexOf(13));
                            m_contentlength = Integer.parseInt(cl);
                        }
                        else if (-1 != (pos = lowerCaseLine.indexOf("transfer-encoding:")))
                        {
                            // Only the exact value "chunked" sets the flag; this method never
                            // clears it, readHeaders does.
                            m_tencoding = lowerCaseLine.substring(pos + "transfer-encoding: ".length(), lowerCaseLine.indexOf(13));

                            if (m_tencoding.equals("chunked"))
                            {
                                m_is_chunked = true;
                            }
                        }
                        else if (-1 != (pos = lowerCaseLine.indexOf("content-range:")))
                        {
                            // the range values are only parsed, not kept
                            String bytes = lowerCaseLine.substring(pos + "content-range:".length() + 7);
                            // The offset skips the colon and " bytes ", so "Content-Range: bytes
                            // 0-99/1000\r\n" leaves "0-99/1000\r\n", split at '-' and '/' into 0,
                            // 99 and 1000.
                            Integer.parseInt(bytes.substring(0, bytes.indexOf('-')));
                            Integer.parseInt(bytes.substring(bytes.indexOf('-') + 1, bytes.indexOf('/')));
                            Integer.parseInt(bytes.substring(bytes.indexOf('/') + 1, bytes.indexOf(13)));
                        }
                        else if (-1 != (pos = lowerCaseLine.indexOf("etag:")))
                        {
                            lowerCaseLine.substring(pos + "etag:".length() + 2, lowerCaseLine.indexOf(13) - 1);
                        }
                        // Clearing after every line keeps only the current line in m_sbHeader,
                        // which is why a length of 2 marks the blank line.
                        m_sbHeader.delete(0, m_sbHeader.length());
                    }
                }
                m_pb = b;
            }
            catch (Exception e)
            {
                // a header line that does not parse is dropped, like a parsed one
                m_sbHeader.delete(0, m_sbHeader.length());
                m_pb = b;
            }
        }
        return retval;
    }

    /**
     * Over HTTP the connection has already parsed the reply, so its values are copied. Otherwise
     * all parse state is reset, header bytes are consumed up to the blank line, and for a chunked
     * reply the first chunk-size line is read so m_remaining_chunk_len holds the first chunk's
     * size. Any code other than 200 or 206 throws LoadException, including 0 when no status line
     * was seen.
     */
    public final void readHeaders(Transport transport) throws LoadException
    {
        if (transport.isHttp())
        {
            // An unknown length of -1 stays -1 and is never reduced, because readMessage only
            // reduces a positive length.
            m_contentlength = (int)transport.getContentLength();
            m_is_chunked = transport.isChunked();
            m_responseCode = transport.getResponseCode();

            if (200 != m_responseCode && 206 != m_responseCode)
            {
                throw new LoadException("Bad response code: " + m_responseCode);
            }
        }
        else
        {
            // The parser instance may be reused, so every field the header scan sets or relies on
            // is reset first.
            m_responseCode = 0;
            m_pb = 0;
            m_bytes_read = 0;
            m_sbHeader.delete(0, m_sbHeader.length());
            m_is_chunked = false;
            m_tencoding = "";
            m_contentlength = 0;
            resetChunk();
            int b = transport.read();

            while (parseHeaderByte(b))
            {
                b = transport.read();
            }

            if (200 != m_responseCode && 206 != m_responseCode)
            {
                throw new LoadException("Bad response code: " + m_responseCode);
            }

            if (m_is_chunked)
            {
                resetChunk();
                b = transport.read();

                while (parseChunkByte(b))
                {
                    b = transport.read();
                }
            }
        }
    }

    /**
     * Reads the next chunk-size line for a chunked non-HTTP stream; for an HTTP transport it
     * returns at once.
     */
    public final void readChunkHeader(Transport transport)
    {
        if (transport.isHttp())
        {
            return;
        }

        if (m_is_chunked)
        {
            resetChunk();
            int b = transport.read();

            while (parseChunkByte(b))
            {
                b = transport.read();
            }
        }
    }

    /**
     * Reads one frame: an 8-byte prefix, then header and body read together. Status fields in the
     * header or body become exceptions; otherwise body, status and the remaining counters are
     * updated.
     */
    public final void readMessage(Transport transport)
    {
        try
        {
            // read header
            byte[] buffer = new byte[8];
            transport.readFully(buffer);
            // Big-endian 16-bit length from bytes 0-1: 0x01, 0x2C gives 300.
            m_headerlen = ((buffer[0] << 8) & 0x0000ff00) | (buffer[1] & 0x0000ff);
            m_bodylen = (buffer[2] << 8) | (buffer[3] & 0x0000ff);
            // Big-endian 32-bit value from bytes 4-7; it is only added into getBytesRead.
            m_framelen = ((buffer[4] << 24) & 0xff000000) | ((buffer[5] << 16) & 0x00ff0000) | ((buffer[6] << 8) & 0x0000ff00) | (buffer[7] & 0x000000ff);

            // Within the accepted ranges, each frame costs its 8 prefix bytes plus header and
            // body: header 100 and body 400 reduce the counters by 508.
            if (m_headerlen <= 1024 && m_headerlen >= 0 && m_bodylen <= 30720 && m_bodylen >= 0)
            {
                if (m_is_chunked)
                {
                    m_remaining_chunk_len -= (8 + m_headerlen + m_bodylen);
                }

                if (m_contentlength > 0)
                {
                    m_contentlength -= (8 + m_headerlen + m_bodylen);
                }
            }

            // read body
            buffer = new byte[m_headerlen + m_bodylen];
            transport.readFully(buffer);
            // decodeHeader sets m_ski from the header, and the body below is deciphered with it,
            // so this call must come first.
            m_header = decodeHeader(buffer);
            // A status field in the header becomes a plain Exception carrying the "sdes" text.
            String status = resolveUrl(m_header, "status");

            if (status != null)
            {
                String sdes = resolveUrl(m_header, "sdes");
                throw new Exception(sdes);
            }

            byte[] data = buffer;
            String body = null;

            if (m_bodylen != 0)
            {
                // decypher body in place
                MessageCodec codec = MessageCodec.getInstance();
                // buffer and data are the same array and xorRange changes it in place, so the
                // String below reads deciphered bytes.
                buffer = codec.xorRange(m_ski, data, m_headerlen, m_bodylen);
                body = new String(data, m_headerlen, m_bodylen).trim();
                // The body's status is taken from "status", or from "code" when there is none.
                m_status = resolveUrl(body, "status");

                if (m_status == null)
                {
                    m_status = resolveUrl(body, "code");
                }
            }

            m_body = body;
            // With no body, resolveUrl gets null and returns null, so no error is raised. "fserr"
            // becomes CancelException; any other status becomes ProtocolException.
            status = resolveUrl(m_body, "status");

            if (status != null)
            {
                if (status.equals("fserr"))
                {
                    String sdes = resolveUrl(m_body, "sdes");
                    throw new CancelException(sdes);
                }

                throw new ProtocolException(status);
            }

            if (transport.isHttp())
            {
                if (transport.isChunked())
                {
                    // chunked
                    String contentlen = resolveUrl(m_body, "plen");
                    // Over chunked HTTP, "plen" sets both counters; a missing "plen" makes
                    // parseInt throw, and that exception is rethrown.
                    m_contentlength = Integer.parseInt(contentlen);
                    m_remaining_chunk_len = Integer.parseInt(contentlen);
                }
            }

            if (!transport.isHttp() && !transport.isChunked())
            {
                // On a raw stream, "plen" is only used when the headers gave no positive
                // Content-Length.
                if (m_contentlength <= 0)
                {
                    String contentlen = resolveUrl(m_body, "plen");
                    m_contentlength = Integer.parseInt(contentlen);
                }
            }
        }
        catch (Throwable t)
        {
            // Every failure leaves here as the same exception object, checked or not.
            throw rethrow(t);
        }
    }

    /**
     * Each byte becomes one char with no charset decoding. A missing or non-numeric "ski" keeps
     * the previous m_ski.
     */
    private String decodeHeader(byte[] data)
    {
        StringBuffer header = new StringBuffer();

        for (int ii = 0; ii < m_headerlen; ii++)
        {
            header.append((char)data[ii]);
        }

        String hs = header.toString();
        resolveUrl(hs, "status");
        try
        {
            m_ski = Integer.parseInt(resolveUrl(hs, "ski"));
        }
        catch (Exception ex)
        {
        }
        return hs;
    }

    /**
     * Returns the text between the quotes of the first space-separated word that starts with key=,
     * rejoining later words with single spaces until one ends in a quote. Example: key sdes in
     * `code="1" sdes="disk full"` takes `disk`, adds ` full"`, then cuts at the quote, giving
     * `disk full`. It returns null when the key is absent, the data is null, or anything throws.
     */
    public final String resolveUrl(String data, String key)
    {
        String retval = null;
        String keyeq = key + "=";

        try
        {
            String[] args = splitWords(data, ' ');
            int ii;

            for (ii = 0; ii < args.length; ii++)
            {
                String arg = args[ii];

                if (arg.startsWith(keyeq))
                {
                    int pos = arg.indexOf('\"');
                    String result = arg.substring(pos + 1);
                    retval = result;
                    break;
                }
            }

            if (retval == null)
            {
                return retval;
            }

            while (!retval.endsWith("\""))
            {
                retval += (" " + args[++ii]);

                if (ii >= args.length)
                {
                    break;
                }
            }

            int pos = retval.indexOf('\"');
            retval = retval.substring(0, pos);
        }
        catch (Exception ex)
        {
        }

        return retval;
    }

    public final String getBody()
    {
        return m_body;
    }

    public final String getHeader()
    {
        return m_header;
    }

    /**
     * A leading space is dropped without adding a word, so runs of spaces give no empty words, but
     * whatever follows the last space is always added: "a b " gives "a", "b", "".
     */
    private static String[] splitWords(String s, char del)
    {
        Vector vs = new Vector();
        boolean ma = true;

        while (ma)
        {
            int loc = s.indexOf(' ');

            if (loc > 0)
            {
                String snip = s.substring(0, loc);
                vs.addElement(snip);
                s = s.substring(loc + 1);
            }
            else if (loc == 0)
            {
                s = s.substring(loc + 1);
            }
            else
            {
                ma = false;
                String snip = s;
                vs.addElement(snip);
            }
        }

        String[] retval = new String[vs.size()];

        for (int ii = 0; ii != retval.length; ii++)
        {
            retval[ii] = (String)vs.elementAt(ii);
        }

        return retval;
    }

    public final int getRemainingChunkLength()
    {
        return m_remaining_chunk_len;
    }

    public final int getContentLength()
    {
        return m_contentlength;
    }

    public final boolean isChunked()
    {
        return m_is_chunked;
    }

    /**
     * The header bytes plus the lengths of the latest frame only; earlier frames are not included.
     */
    public final int getBytesRead()
    {
        return m_bytes_read + m_headerlen + m_bodylen + m_framelen;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    /**
     * Key index from the last frame header's "ski" field, used to decipher that frame's body.
     */
    private int m_ski = 0;
}
