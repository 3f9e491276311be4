/*
 * Source of app, platform and configuration property values.
 */
package unnamed;

public interface PropertySource {
    String getAppVersion();

    String getProperty(String key);

    String getSystemProperty(String key);

    String getPlatform();


    String[] getContentTypes();
}
