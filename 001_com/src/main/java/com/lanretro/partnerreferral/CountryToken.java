/*
 * Supplies "%country%" with the country code of the current configuration locale, for example "US"
 * for en_US, or an empty string if the locale has no country.
 */
package com.lanretro.partnerreferral;

import android.content.Context;

final class CountryToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%country%";
    }

    @Override
    public final String getValue(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

}
