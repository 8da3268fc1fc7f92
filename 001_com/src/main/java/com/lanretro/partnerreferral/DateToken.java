/*
 * Supplies "%date%" with the current time from Date.toGMTString: day, abbreviated month, year and
 * time of day, followed by "GMT".
 */
package com.lanretro.partnerreferral;

import android.content.Context;

import java.util.Date;

final class DateToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%date%";
    }

    @Override
    public final String getValue(Context context) {
        return new Date().toGMTString();
    }

}
