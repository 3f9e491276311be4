package unnamed;

public interface Session extends Resolvable {

    /**
     * Interface fields are implicitly static final, so this is computed once, when Session is
     * first initialised.
     */
    String directName = new StringBuffer().append("direct.").append((cz.a == null ? (cz.a = cz.a("cy")) : cz.a).getName()).toString();

    void addItem(CopyableTable request);

    void removeItem(CopyableTable request);

    void moveItem(CopyableTable request);

    void setListener(EventListener eventListener);

    void setMode(int mode);

    void flush();

    void close();

    int getState();
}
