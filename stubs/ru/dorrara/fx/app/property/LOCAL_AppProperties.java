// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.app.property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import ru.dorrara.fx.app.BaseApp;

/**
 * The user's local settings, kept in the file .&lt;app id&gt;.properties in the user's home folder,
 * so that they survive a restart.
 */
public class LOCAL_AppProperties {

    private final BaseApp app;
    private final File file;
    private final Properties properties = new Properties();

    public LOCAL_AppProperties(BaseApp app) {
        this.app = app;
        this.file = new File(System.getProperty("user.home"), "." + app.getAppID() + ".properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    public BaseApp getApp() {
        return app;
    }

    public String getStringProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Sets the value, or removes the key for null, and writes the file at once.
     */
    public void setProperty(String key, String value) {
        if (value == null)
            properties.remove(key);
        else
            properties.setProperty(key, value);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, app.getAppID());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}// class LOCAL_AppProperties
