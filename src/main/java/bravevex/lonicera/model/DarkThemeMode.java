/*
 * Lists the dark theme settings: off, follow the system, and four fixed night windows. For each
 * window, the code's first two digits give the start hour and the last two give the end hour.
 * These digits drive both the label and the hour check, and the code is what is saved.
 */
package bravevex.lonicera.model;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Calendar;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.StorageUtils;

/**
 * 暗黑主题的样式
 */
public enum DarkThemeMode {
    NONE(0),
    //跟随系统样式
    FOLLOW_SYSTEM(1),
    H20_06(2006),
    H20_08(2008),
    H22_06(2206),
    H22_08(2208);
    /**
     * For the night windows, 2206 means from 22 to 06.
     */
    public final int code;

    DarkThemeMode(int code) {
        this.code = code;
    }

    /**
     * Codes that are not listed here throw, so a stored value must be one of the six codes.
     */
    public static DarkThemeMode fromCode(int code) {
        switch (code) {
            case 0:
                return NONE;
            case 1:
                return FOLLOW_SYSTEM;
            case 2006:
                return H20_06;
            case 2008:
                return H20_08;
            case 2206:
                return H22_06;
            case 2208:
                return H22_08;
            default:
                throw new IllegalArgumentException("unknown value:" + code);
        }
    }

    public String getLabel(Context context) {
        if (this == FOLLOW_SYSTEM) {
            return context.getString(R.string.com_follow_system);
        } else if (this != DarkThemeMode.NONE) {
            // For example, 2006 gives "20:00" and "06:00", shown as "20:00 ~ 06:00".
            String text = String.valueOf(code);
            String l = text.substring(0, 2) + ":00";
            String r = text.substring(2) + ":00";
            return l + " ~ " + r;
        } else {
            return context.getResources().getString(R.string.setting_option_dark_theme_auto_none);
        }
    }

    /**
     * @param config : 当暗黑主题Mode为FOLLOW_SYSTEM的时候才会使用Configuration，此时返回系统当前暗色模式
     */
    public boolean isActiveNow(Configuration config) {
        if (this == DarkThemeMode.NONE) {
            return false;
        } else if (this == DarkThemeMode.FOLLOW_SYSTEM) {
            return StorageUtils.isNightMode(config);
        }

        // The end hour is parsed as an int, so the leading zero in "06" is dropped and the result
        // is 6.
        String text = String.valueOf(code);
        String l = text.substring(0, 2);
        int lh = Integer.valueOf(l);
        String r = text.substring(2);
        int rh = Integer.valueOf(r);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Both ends count, by whole hour. For example, with H22_08 the hours 22, 23 and 0 through
        // 8 return true, so 8:59 still counts as dark and 9 does not.
        if (hour >= lh || hour <= rh) {//跨越一天的情况，例如22:00 ~ 6:00逻辑是或者
            return true;
        }
        return false;
    }
}
