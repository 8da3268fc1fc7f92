/*
 * Supplies the %mid% token: the string form of the mid held by the FingerprintManager singleton.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.text.TextUtils;

import com.lanretro.android.mid.FingerprintManager;

final class MidMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%mid%";
    }

    @Override
    public final String getValue(Context context) {
        // Initialized with the context on every call, before getMid is read.
        FingerprintManager.getInstance().initialize(context);
        String value = FingerprintManager.getInstance().getMid().toString();
        return TextUtils.isEmpty(value)? "" : value;
    }
}
