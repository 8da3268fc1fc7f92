package com.lanretro.partnerreferral;

import android.content.Context;

import com.lanretro.util.SymUtil;

/**
 * <code>MacSha256Macro</code> provides the MAC address of Wi-Fi
 * adapter encoded using SHA-256 algorithm.
 */
final class MacSha256Macro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%mac_sha256_hex%";
    }

    @Override
    public final String getValue(Context context) {
        String value = new MacAddressMacro().getValue(context);
        // An unavailable MAC is hashed as an empty string, unlike the IMEI macros which return
        // empty.
        value = SymUtil.sha256Hex(value);
        return value;
    }
}
