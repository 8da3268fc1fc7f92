/*
 * Orders AppItems by size, largest first, so sizes 5, 20 and 10 sort to 20, 10, 5. Equal sizes
 * compare as 0.
 */
package com.lanretro.monitor;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    final UninstallAppView view;

    SizeComparator(UninstallAppView appView) {
        view = appView;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        AppItem item1 = (AppItem) obj1;
        AppItem item2 = (AppItem) obj2;
        if (item1.size > item2.size) {
            return -1;
        } else if (item1.size < item2.size) {
            return 1;
        } else {
            return 0;
        }
    }
}
