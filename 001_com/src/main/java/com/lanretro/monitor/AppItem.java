/*
 * Holds one installed application's row in the uninstaller list, including whether the user has
 * selected it.
 */
package com.lanretro.monitor;

final class AppItem {
    String label;
    String packageName;
    long size;
    boolean selected;
    String sizeText;
    long lastUsed;

    final UninstallAppView owner;

    AppItem(UninstallAppView view) {
        owner = view;
    }
}
