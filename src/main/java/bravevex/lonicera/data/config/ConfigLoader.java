/*
 * Builds a fresh UserConfig from the preference store on each call; only the enabled flag is
 * copied.
 */
package bravevex.lonicera.data.config;

import bravevex.lonicera.preference.PreferenceStore;

/**
 * 从用户偏好读取用户配置
 */
public class ConfigLoader {

    public static UserConfig getConfig(PreferenceStore store) {
        UserConfig config = new UserConfig();
        config.enabled = store.isUserConfigEnabled();
        return config;
    }
}
