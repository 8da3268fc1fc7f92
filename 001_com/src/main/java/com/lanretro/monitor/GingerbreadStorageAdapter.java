package com.lanretro.monitor;

import android.content.Context;

public class GingerbreadStorageAdapter extends FroyoStorageAdapter {
    public GingerbreadStorageAdapter(Context cxt) {
        super(cxt);
    }
}
