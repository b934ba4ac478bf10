package common.system.props;

import android.content.Context;
import android.os.SystemProperties;

/**
 * The device's settings: Android system properties with keys bst.*, the default when a key is not set.
 */
public class SettingsStore {

    public static String getString(Context context, String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }
}
