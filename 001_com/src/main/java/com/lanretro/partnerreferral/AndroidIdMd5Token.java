/*
 * Supplies the value for the "%androidid_md5_hex%" placeholder by reading the secure "android_id"
 * setting and passing it to SymUtil.md5Hex.
 */
package com.lanretro.partnerreferral;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanretro.util.SymUtil;

final class AndroidIdMd5Token extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%androidid_md5_hex%";
    }

    @Override
    public final String getValue(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String str = Settings.Secure.getString(resolver, "android_id");
        // A null or empty Android ID gives an empty string, and no hashing is done.
        if (!TextUtils.isEmpty(str))
            return SymUtil.md5Hex(str);
        return "";
    }

}
