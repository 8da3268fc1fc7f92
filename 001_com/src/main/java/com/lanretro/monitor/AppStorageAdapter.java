package com.lanretro.monitor;

import android.content.Context;

/**
 * The SDK-specific storage adapter that {@link SdkVersion#getInstance(Context)} returns.
 */
public abstract class AppStorageAdapter extends SdkVersion {
    protected AppStorageAdapter(Context cxt) {
        super(cxt);
    }
}
