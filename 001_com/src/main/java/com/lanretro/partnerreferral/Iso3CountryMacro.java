package com.lanretro.partnerreferral;

import android.content.Context;

/**
 * <code>Iso3CountryMacro</code> provides the iso3 id of the device:
 * String: iso3 country code
 */
final class Iso3CountryMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%iso3_country%";
    }

    @Override
    public final String getValue(Context context) {
        // Gives a three-letter code such as USA, or an empty string when the locale has no
        // country.
        return context.getResources().getConfiguration().locale.getISO3Country();
    }
}
