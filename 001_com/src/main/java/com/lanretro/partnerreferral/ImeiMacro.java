package com.lanretro.partnerreferral;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * <code>ImeiMacro</code> provides the IMEI/MEID/ESN of the device.
 */
final class ImeiMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%imei%";
    }

    @Override
    public final String getValue(Context context) {
        String imei = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return TextUtils.isEmpty(imei) ? "" : imei;
    }
}
