/*
 * Supplies "%currency_type%" with the ISO 4217 currency code for the current configuration locale,
 * for example "EUR" for de_DE.
 */
package com.lanretro.partnerreferral;

import android.content.Context;

import java.util.Currency;

final class CurrencyToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%currency_type%";
    }

    @Override
    public final String getValue(Context context) {
        String str = "unknown";
        // Currency.getInstance throws for a locale with no supported country, such as a
        // language-only "en". Any such exception leaves the "unknown" fallback in place.
        try {
            String currency = Currency.getInstance(context.getResources().getConfiguration().locale).toString();
            return currency;
        } catch (Exception e) {
            // falls back to "unknown"
        }
        return str;
    }

}
