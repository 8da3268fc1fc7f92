package com.lanretro.partnerreferral;

import android.content.Context;
import android.os.Build;

/**
 * <code>SystemNameMacro</code> provides the internal system name of the device:
 * String: The name of the overall product.
 */
final class SystemNameMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%system_name%";
    }

    @Override
    public final String getValue(Context context) {
        // Build.PRODUCT is the product name, not the marketing model name.
        return Build.PRODUCT;
    }
}
