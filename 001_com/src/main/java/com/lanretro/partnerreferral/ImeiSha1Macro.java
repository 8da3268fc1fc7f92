/*
 * Supplies the %imei_sha1_hex% token value: the telephony device ID, hashed to SHA-1 hex by
 * SymUtil.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretro.util.SymUtil;

/**
 * <code>ImeiSha1Macro</code> provides the IMEI/MEID/ESN encoded
 * using SHA-1 algorithm.
 */
final class ImeiSha1Macro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%imei_sha1_hex%";
    }

    @Override
    public final String getValue(Context context) {
        String imei = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A null or empty device ID yields an empty string rather than being hashed, so no digest
        // of nothing is produced.
        return TextUtils.isEmpty(imei) ? "" : SymUtil.sha1Hex(imei);
    }
}
