package unnamed;

public interface Tagged {

    /**
     * An interface field, so it is static final. The registry key the player screen is also
     * registered under.
     */
    String classTag = "do";
}
