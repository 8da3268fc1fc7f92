/*
 * Accepts a name only if it holds a dot past index 0: x.y yes, xy and .x no.
 */
package com.lanretro.monitor.utils;

import java.io.File;
import java.io.FilenameFilter;

final class FileExtensionFilter implements FilenameFilter
{
    @Override
    public final boolean accept(File dir, String name)
    {
        return (name.indexOf('.') > 0);
    }
}
