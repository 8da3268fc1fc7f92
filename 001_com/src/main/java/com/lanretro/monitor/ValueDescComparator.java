/*
 * Orders ClearCacheItem entries by sizeBytes, largest first: sizes 20 and 10 compare as -1, so the
 * 20 byte item sorts ahead. Equal sizes return 0.
 */
package com.lanretro.monitor;

import java.util.Comparator;

final class ValueDescComparator implements Comparator {

	final MoveToSdcardView view;
	ValueDescComparator(MoveToSdcardView view) {
		this.view = view;
	}
	
	@Override
	public final int compare(Object arg1, Object arg2) {
		ClearCacheItem item1 = (ClearCacheItem)arg1;
		ClearCacheItem item2 = (ClearCacheItem)arg2;
		if (item1.sizeBytes > item2.sizeBytes) {
			return -1;
		}
		if (item1.sizeBytes < item2.sizeBytes) {
			return 1;
		}
		return 0;
	}

}
