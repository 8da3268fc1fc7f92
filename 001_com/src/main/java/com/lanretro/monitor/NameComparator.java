/*
 * Sorts ClearCacheItem entries by appName with the given Collator. The order follows that
 * collator's locale rules, such as its case and accent handling, rather than raw character codes.
 */
package com.lanretro.monitor;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {

	final MoveToSdcardView view;
	final Collator collator;
	NameComparator(MoveToSdcardView view, Collator collator) {
		this.view = view;
		this.collator = collator;
	}
		
	@Override
	public final int compare(Object obj1, Object obj2) {
		ClearCacheItem item1 = (ClearCacheItem)obj1;
		ClearCacheItem item2 = (ClearCacheItem)obj2;
		return this.collator.compare(item1.appName, item2.appName);
	}
	
}
