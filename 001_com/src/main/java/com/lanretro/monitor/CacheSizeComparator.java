package com.lanretro.monitor;

import java.util.Comparator;

/** Orders the clear cache grid by cache size, largest first. */
final class CacheSizeComparator implements Comparator<CacheItem> {

    @Override
    public final int compare(CacheItem item1, CacheItem item2) {
        if (item1.cacheSize > item2.cacheSize) {
            return -1;
        } else if (item1.cacheSize < item2.cacheSize) {
            return 1;
        }
        return 0;
    }
}
