package com.lanretro.monitor;

import android.content.Context;

public class CupcakeStorageAdapter extends LegacyStorageAdapter {
    public CupcakeStorageAdapter(Context cxt) {
        super(cxt);
    }
}
