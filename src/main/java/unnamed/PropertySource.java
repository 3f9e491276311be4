package unnamed;

public interface PropertySource {
    String getName();

    /**
     * Logger treats a null result as a property that is not configured.
     */
    String getProperty(String key);

    String getPropertyOrDefault(String key);

    String getVersion();


    String[] getKeys();
}
