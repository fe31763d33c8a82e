/*
 * Turns a language code into a Locale and gives a new context whose configuration uses it. The
 * original context's configuration stays as it was, because a copy is changed.
 */
package helper.shared.lang.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the saved language code to an activity's base context.
 */
public class LocaleHelper {

    public static Locale localeFromCode(String code) {
        return new Locale(code);
    }

    /**
     * A context whose resources use the given locale.
     */
    public static Context wrapWithLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
