/*
 * Decides which entries a directory scan keeps: subdirectories whose path is not in the ignore
 * list, and files whose name ends in ".apk" in any letter case.
 */
package com.lanretro.monitor;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

final class ApkFileFilter
  implements FileFilter
{
  final ApkInstaller installer;
  final ArrayList ignoreFiles;

  ApkFileFilter(ApkInstaller installer, ArrayList ignoreFiles)
  {
    this.installer = installer;
    this.ignoreFiles = ignoreFiles;
  }

  public final boolean accept(File file)
  {
    boolean flag = false;
    if (file.isDirectory())
    {
      if (!ignoreFiles.contains(file.getPath()))
        flag = true;
    }
    else if (file.getName().toLowerCase().endsWith(".apk"))
    {
    	// Once the cache has supplied APKs, files the cache still reports valid are skipped, so
    	// only new or changed ones are accepted.
    	if (!installer.hasSdCardApks)
    		flag = true;
        else
        	flag = !installer.cacheManager.isFileValid(file.getPath());
    }
    return flag;
  }
}
