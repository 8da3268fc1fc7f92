package com.lanretro.monitor;

import java.text.Collator;
import java.util.Comparator;

/** Orders the clear cache grid by app name. */
final class CacheNameComparator implements Comparator<CacheItem> {
    final Collator collator;

    CacheNameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(CacheItem item1, CacheItem item2) {
        return collator.compare(item1.appName, item2.appName);
    }
}
