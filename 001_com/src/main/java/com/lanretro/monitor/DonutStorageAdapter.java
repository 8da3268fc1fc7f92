package com.lanretro.monitor;

import android.content.Context;

public class DonutStorageAdapter extends LegacyStorageAdapter {
    public DonutStorageAdapter(Context cxt) {
        super(cxt);
    }
}
