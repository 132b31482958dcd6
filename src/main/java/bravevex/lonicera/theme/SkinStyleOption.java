/*
 * Lists the skin styles, each pairing a stored code with a theme style and a label string.
 * DataRepository saves the code and maps it back with fromCode.
 */
package bravevex.lonicera.theme;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 皮肤样式，每种对应一个主题
 */
public enum SkinStyleOption {
    DEFAULT(0, R.style.AppTheme, R.string.setting_skin_default),
    OCEAN(1, R.style.AppTheme_Ocean, R.string.setting_skin_ocean),
    ROSE(2, R.style.AppTheme_Rose, R.string.setting_skin_rose);
    public final int code;
    public final int themeResId;
    private final int labelResId;

    SkinStyleOption(int code, int themeResId, int labelResId) {
        this.code = code;
        this.themeResId = themeResId;
        this.labelResId = labelResId;
    }

    /**
     * A code that matches no option throws IllegalArgumentException instead of falling back to
     * DEFAULT.
     */
    public static SkinStyleOption fromCode(int code) {
        for (SkinStyleOption option : values()) {
            if (option.code == code) {
                return option;
            }
        }
        throw new IllegalArgumentException("unknown value:" + code);
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }
}
