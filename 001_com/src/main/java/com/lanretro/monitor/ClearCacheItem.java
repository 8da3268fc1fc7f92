/*
 * Per-app entry for the clear-cache grid: package, display name, byte sizes, preformatted size
 * text and a selection flag.
 */
package com.lanretro.monitor;

@SuppressWarnings("unused")
final class ClearCacheItem
{
    String packageName;
    String appName;
    long sizeBytes;
    long totalBytes;
    boolean selected;
    String sizeText;

    final MoveToSdcardView view;

    ClearCacheItem(MoveToSdcardView view)
    {
        this.view = view;
    }

}
