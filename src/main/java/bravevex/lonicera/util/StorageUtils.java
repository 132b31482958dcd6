package bravevex.lonicera.util;

import android.content.res.Configuration;

/**
 * 系统与安装信息
 */
public class StorageUtils {

    /**
     * Whether the configuration is in the system's dark (night) mode.
     */
    public static boolean isNightMode(Configuration config) {
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
