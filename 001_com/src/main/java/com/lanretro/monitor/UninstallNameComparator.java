/*
 * Orders AppItems by label with the supplied Collator, so the order follows the collator's rules
 * rather than raw character codes. Labels are not lowercased here.
 */
package com.lanretro.monitor;

import java.text.Collator;
import java.util.Comparator;

final class UninstallNameComparator implements Comparator {
    final UninstallAppView view;
    final Collator collator;

    UninstallNameComparator(UninstallAppView appView, Collator nameCollator) {
        view = appView;
        collator = nameCollator;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        AppItem item1 = (AppItem) obj1;
        AppItem item2 = (AppItem) obj2;
        return collator.compare(item1.label, item2.label);
    }
}
