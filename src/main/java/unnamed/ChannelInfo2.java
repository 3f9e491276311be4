package unnamed;

public interface ChannelInfo2 {
    int getCount();

    String getEntryName(int index);


    /**
     * Sends one packet and returns the raw response bytes; the bitrate travels with each call.
     */
    byte[] sendPacket(int type, String host, String path, byte[] body, int bitrate);

    String getAddress();
}
