package com.lanretro.partnerreferral;

import android.content.Context;

import com.lanretro.util.SymUtil;

/**
 * <code>MacSha1Macro</code> provides the MAC address of Wi-Fi
 * adapter encoded using SHA-1 algorithm.
 */
final class MacSha1Macro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%mac_sha1_hex%";
    }

    @Override
    public final String getValue(Context context) {
        String value = new MacAddressMacro().getValue(context);
        // An unavailable MAC is hashed as an empty string, unlike the IMEI macros which return
        // empty.
        value = SymUtil.sha1Hex(value);
        return value;
    }
}
