/*
 * Stand-in for the maker's .prop-file config base (not served by any registry): reads a
 * java.util.Properties file once, from the app's files folder if an updated copy is there, else
 * from its assets. A missing key or an unparsable number gives the default.
 */
package common.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public abstract class BasePropConfig {
    private final Properties properties = new Properties();

    protected BasePropConfig(Context context, String fileName) {
        if (context == null) return;
        try {
            File file = new File(context.getFilesDir(), fileName);
            try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(fileName)) {
                properties.load(in);
            }
        } catch (Exception ignored) {
            // no such file: every read gives its default
        }
    }

    public String get(String key, String def) {
        String value = properties.getProperty(key);
        return value == null ? def : value.trim();
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        try {
            return Long.parseLong(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
