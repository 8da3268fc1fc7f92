package com.lanretro.monitor.utils;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the mobile data interfaces. */
final class NetDevInterfaceFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        for (String interfaceName : NetHelper.mobileInterfaces) {
            if (filename.equals(interfaceName)) {
                return true;
            }
        }
        return false;
    }
}
