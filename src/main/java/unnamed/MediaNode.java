package unnamed;

public interface MediaNode extends Resolvable {

    void attach(CopyableTable item);


    void detach(CopyableTable item);

    void release();

    /**
     * The only method here that declares an exception: play can fail with
     * EmptyPlayListException.
     */
    void play() throws EmptyPlayListException;

    void stop();

    void setHandler(MessageHandler handler);

    String getName(int index);

    int getCount();

    void unhook();

    void setEnabled(boolean flag);

    boolean isPaused();

    void pause();

    void resume();
}
