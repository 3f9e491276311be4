package unnamed;

public interface ChannelInfo2 {
    int randomKeyIndex();

    String getRequestTag(int ski);


    /**
     * Encodes one packet: the header and body lengths, four zero bytes, the header, and the body
     * xored with key ski.
     */
    byte[] encodePacket(int ski, String hdr, String body, byte[] streamDataInput, int streamSize);

    String getHttpHeader();
}
