package unnamed;

public interface Session extends Resolvable {

    /**
     * The registry key of the ranged download service (FdloadDirect).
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
