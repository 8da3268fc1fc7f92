package com.lanretro.monitor;

/** An app with cache in the clear cache grid. */
final class CacheItem {
    String packageName;
    String appName;
    long cacheSize;
    String sizeText;
    boolean selected;

    final ClearCacheView owner;

    CacheItem(ClearCacheView view) {
        owner = view;
    }
}
