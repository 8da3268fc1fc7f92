package com.lanretro.partnerreferral;

import android.content.Context;

import com.lanretro.util.SymUtil;

/**
 * <code>MacMd5Macro</code> provides the MAC address of Wi-Fi
 * adapter encoded using MD5 algorithm.
 */
final class MacMd5Macro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%mac_md5_hex%";
    }

    @Override
    public final String getValue(Context context) {
        String value = new MacAddressMacro().getValue(context);
        // An unavailable MAC is hashed as an empty string, unlike the IMEI macros which return
        // empty.
        value = SymUtil.md5Hex(value);
        return value;
    }
}
