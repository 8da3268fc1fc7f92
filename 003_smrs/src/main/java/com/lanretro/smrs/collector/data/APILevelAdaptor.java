/*
 * Reads a package's install information through API4Plus, but only on SDK level 9 or higher;
 * otherwise null.
 */
package com.lanretro.smrs.collector.data;

import android.content.pm.PackageInfo;
import android.os.Build;

public class APILevelAdaptor {
	public static long[] getInstallInfos(PackageInfo pkgInfo){
		if( Build.VERSION.SDK_INT >= 9){
			API4Plus adaptor = new API4Plus();
			return adaptor.getInstallInfos(pkgInfo);
		}
		
		return null;
	}
}
