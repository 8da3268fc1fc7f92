/*
 * Supplies "%device_model%" with Build.MODEL. The Context argument is never used.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.os.Build;

final class DeviceModelToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%device_model%";
    }

    @Override
    public final String getValue(Context context) {
        return Build.MODEL;
    }

}
