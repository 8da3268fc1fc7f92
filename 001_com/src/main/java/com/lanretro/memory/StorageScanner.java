package com.lanretro.memory;

import com.lanretro.batterystats.proxy.UidProxy;

import java.util.List;

/** The uids a storage screen goes through. */
public final class StorageScanner {
    public List<UidProxy> items;
}
