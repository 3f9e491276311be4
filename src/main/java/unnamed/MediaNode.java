package unnamed;

public interface MediaNode extends Resolvable {

    void attach(CopyableTable item);


    void detach(CopyableTable item);

    void release();

    /**
     * The only method here that declares an exception: connect can fail with
     * EmptyPlayListException.
     */
    void connect() throws EmptyPlayListException;

    void disconnect();

    void setHandler(MessageHandler handler);

    String getName(int index);

    int getCount();

    void prepare();

    void setEnabled(boolean flag);

    boolean isValid();

    void reload();

    void dispose();
}
