package bravevex.lonicera.data.config;

/**
 * 用户配置
 */
public class UserConfig {
    /**
     * Whether the statistics tab shows the user's stored list as it is.
     */
    public boolean enabled;
}
