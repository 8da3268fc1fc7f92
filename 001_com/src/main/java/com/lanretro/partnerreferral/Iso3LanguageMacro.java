package com.lanretro.partnerreferral;

import android.content.Context;

/**
 * <code>Iso3LanguageMacro</code> provides the iso3 language
 * of the device:
 * String: iso3 language
 */
final class Iso3LanguageMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        // The placeholder is spelled ios3_language; configuration files must use exactly this
        // spelling.
        return "%ios3_language%";
    }

    @Override
    public final String getValue(Context context) {
        return context.getResources().getConfiguration().locale.getISO3Language();
    }
}
