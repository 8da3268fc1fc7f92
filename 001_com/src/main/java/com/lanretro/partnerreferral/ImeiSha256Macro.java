/*
 * Supplies the %imei_sha256_hex% token value: the telephony device ID, hashed to SHA-256 hex by
 * SymUtil.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretro.util.SymUtil;

/**
 * <code>ImeiSha256Macro</code> provides the IMEI/MEID/ESN encoded
 * using SHA-256 algorithm.
 */
final class ImeiSha256Macro extends TokenProvider {

    @Override
    public final String getPlaceholder() {
        return "%imei_sha256_hex%";
    }

    @Override
    public final String getValue(Context context) {
        String imei = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A null or empty device ID yields an empty string rather than being hashed, so no digest
        // of nothing is produced.
        return TextUtils.isEmpty(imei) ? "" : SymUtil.sha256Hex(imei);
    }
}
