/*
 * Orders AppGroup entries for the installer's list by the installer's sortMode, which is read on
 * every comparison, so a changed mode takes effect on the next sort.
 */
package com.lanretro.monitor;

import java.util.Comparator;

final class ApkComparator implements Comparator {
    final ApkInstaller installer;

    ApkComparator(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        AppGroup pkg1 = (AppGroup) obj1;
        AppGroup pkg2 = (AppGroup) obj2;
        int retValue;
        // Mode 0 compares lowercased labels with the installer's collator, so names that differ
        // only in case compare as equal.
        if (installer.sortMode == 0) {
            retValue = installer.collator.compare(pkg1.getLabel()
                    .toLowerCase(), pkg2.getLabel().toLowerCase());
        } else {
            long time1 = 0;
            if (installer.sortMode == 1) {
                // Sort by date
                time1 = pkg2.lastModified - pkg1.lastModified;
            } else if (installer.sortMode == 2) {
                // Sort by size
                time1 = pkg1.getSize() - pkg2.getSize();
            }
            // The long difference becomes -1, 0 or 1. Date mode subtracts in reverse so newer
            // files come first: lastModified 200 against 100 gives -100 and returns -1. Size mode
            // puts smaller first.
            retValue = (time1 > 0) ? 1 : (time1 == 0) ? 0 : -1;
        }
        return retValue;
    }
}
