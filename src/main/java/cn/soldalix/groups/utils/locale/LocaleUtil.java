package cn.soldalix.groups.utils.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's chosen language: "zh", "zh_TW", "en" ... as a Locale, and a Context that uses it.
 */
public class LocaleUtil {

    /** The locale of a language tag like "en" or "zh_CN"; the system's when empty. */
    public static Locale fromLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        String[] parts = language.replace('-', '_').split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** A context whose resources use the language; the base when the language is empty. */
    public static Context wrap(Context base, String language) {
        if (base == null || TextUtils.isEmpty(language)) {
            return base;
        }
        Locale locale = fromLanguage(language);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
