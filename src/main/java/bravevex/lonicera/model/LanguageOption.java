/*
 * Lists the interface languages, each with a code and a locale, where FOLLOW_SYSTEM has none.
 * apply sets the chosen locale on the application's resources and returns a context configured the
 * same way.
 */
package bravevex.lonicera.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import bravevex.lonicera.globe.R;

/**
 * 界面语言
 */
public enum LanguageOption {
    FOLLOW_SYSTEM(0, null),
    ENGLISH(1, Locale.ENGLISH),
    SIMPLIFIED_CHINESE(2, Locale.SIMPLIFIED_CHINESE);
    public final int code;
    private final Locale locale;

    LanguageOption(int code, Locale locale) {
        this.code = code;
        this.locale = locale;
    }

    public static LanguageOption fromCode(int code) {
        for (LanguageOption option : values()) {
            if (option.code == code) {
                return option;
            }
        }
        // An unknown code throws rather than falling back to FOLLOW_SYSTEM.
        throw new IllegalArgumentException("unknown value:" + code);
    }

    /**
     * English and Chinese name themselves in their own language.
     */
    public String getLabel(Context context) {
        switch (this) {
            case ENGLISH:
                // Each language's name is fixed in that language, so users can find theirs
                // whatever language the app is showing.
                return "English";
            case SIMPLIFIED_CHINESE:
                return "简体中文";
            default:
                return context.getString(R.string.com_follow_system);
        }
    }

    /**
     * Switches the app's own resources to this language (the system's for FOLLOW_SYSTEM) and
     * returns a context whose resources use it.
     */
    public Context apply(Context context) {
        // Copying the current configuration keeps every setting except the locale, which the next
        // line replaces.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // FOLLOW_SYSTEM has a null locale, so it uses the first locale of the system's own
        // configuration.
        config.setLocale(locale != null ? locale : Resources.getSystem().getConfiguration().getLocales().get(0));
        Resources appResources = context.getApplicationContext().getResources();
        // The application's resources are changed in place, so later lookups through them use the
        // new language too.
        appResources.updateConfiguration(config, appResources.getDisplayMetrics());
        // Callers need this returned context for resources that use the new configuration; the
        // context passed in is left as it was.
        return context.createConfigurationContext(config);
    }
}
