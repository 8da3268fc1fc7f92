package com.lanretro.partnerreferral;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

final class AndroidIdToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%androidid%";
    }

    @Override
    public final String getValue(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String str = Settings.Secure.getString(resolver, "android_id");
        if (!TextUtils.isEmpty(str))
            return str;
        return "";
    }

}
