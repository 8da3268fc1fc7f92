/*
 * Accepts a name exactly equal to any NetHelper.wifiInterfaces entry, checked first, or one with a
 * dot after its first character.
 */
package com.lanretro.monitor.utils;

import java.io.File;
import java.io.FilenameFilter;

final class ListedOrDottedFilter implements FilenameFilter
{
    @Override
    public final boolean accept(final File dir, final String name)
    {
        for (String n : NetHelper.wifiInterfaces)
            if (name.equals(n)) return true;
        
        if (name.indexOf('.') > 0) return true;
        
        return false;
    }
}
