/*
 * Loads key-value settings once from a classpath properties file into one shared instance, created
 * when the class is initialized, and serves lookups by key through get.
 */
package com.adobe.coldfusion.ls;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LanguageServerConfig {
    private Properties prop;
    private static LanguageServerConfig instance = new LanguageServerConfig();

    private LanguageServerConfig()
    {
        // Any IOException thrown by load can only come from closing the stream, because load
        // catches all other failures itself; it is dropped here, so construction never fails.
        try {
            load();
        } catch (IOException e) {
        }
    }

    // Singleton getter
    public static LanguageServerConfig getInstance() {
        return instance;
    }

    public Object get(String key)
    {
        // prop is assigned at the start of load, so it is non-null even when reading failed; a
        // missing key returns null.
        return prop.get(key);
    }

    private void load() throws IOException
    {
        prop = new Properties();
        InputStream inputStream = null;
        String propFileName = "config/config.properties";
        try {

            inputStream = getClass().getClassLoader().getResourceAsStream(propFileName);

            if (inputStream != null) {
                prop.load(inputStream);
            } else {
                throw new FileNotFoundException("property file '" + propFileName + "' not found in the classpath");
            }
        }
        catch (Exception e)
        {
            CFLanguageServerGateway.logException("Error loading CF Config properties file", e);
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
