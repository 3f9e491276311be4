package unnamed;

public interface Session extends Resolvable {

    /**
     * Interface fields are implicitly static final. The registry key of the ranged download
     * service (FdloadDirect): "direct." and the name of the (obfuscated) interface "cy".
     */
    String directName = "direct.cy";

    void download(CopyableTable request);

    void resume(CopyableTable request);

    void stop(CopyableTable request);

    void setListener(EventListener eventListener);

    void setSpotLimit(int limit);

    void flush();

    void close();

    int getSpot();
}
