package com.lanretro.partnerreferral;

import android.content.Context;

/**
 * <code>LanguageMacro</code> provides the language id of the device:
 * String: two letter ISO 639 alpha-2 or three letter lowercase ISO 639-3 code.
 */
final class LanguageMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%language%";
    }

    @Override
    public final String getValue(Context context) {
        // Locale.getLanguage is lowercase, e.g. en, and empty when the locale has no language.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
