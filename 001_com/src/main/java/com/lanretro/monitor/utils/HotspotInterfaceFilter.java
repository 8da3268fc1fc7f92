/*
 * Accepts a directory entry only when its name contains '.' (code unit 46) after the first
 * character.
 */
package com.lanretro.monitor.utils;

import java.io.File;
import java.io.FilenameFilter;

final class HotspotInterfaceFilter implements FilenameFilter {
    HotspotInterfaceFilter() {
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.indexOf(46) > 0;
    }
}
