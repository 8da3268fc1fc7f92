/*
 * Same rule: a listed wifi interface name matches first, otherwise a dot past index 0 is needed;
 * the directory is ignored.
 */
package com.lanretro.monitor.utils;

import java.io.File;
import java.io.FilenameFilter;

final class ListedOrDottedFilterB implements FilenameFilter
{
    @Override
	public final boolean accept(final File mSYSClassNet, final String mItem)
    {
        for (String n : NetHelper.wifiInterfaces)
            if (mItem.equals(n)) return true;
        
        if (mItem.indexOf('.') > 0) return true;
        
        return false;
    }
}
