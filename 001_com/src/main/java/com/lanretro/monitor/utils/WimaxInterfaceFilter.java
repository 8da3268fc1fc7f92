/*
 * Accepts a directory entry only when its name exactly equals one of NetHelper.wimaxInterfaces,
 * with a case-sensitive comparison and no trimming. getWimaxRxBytes uses it to pick entries under
 * /sys/class/net.
 */
package com.lanretro.monitor.utils;

import java.io.File;
import java.io.FilenameFilter;

final class WimaxInterfaceFilter implements FilenameFilter {
    WimaxInterfaceFilter() {
    }

    @Override
    public final boolean accept(File dir, String filename) {
        boolean fFound = false;
        String[] wimaxInterfaces = NetHelper.wimaxInterfaces;
        for (String interfaceName : wimaxInterfaces) {
            if (filename.equals(interfaceName)) {
                fFound = true;
                break;
            }
        }
        return fFound;
    }
}
