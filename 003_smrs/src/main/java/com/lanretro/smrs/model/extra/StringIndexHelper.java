/*
 * Maps strings to integer keys stored in a provider table, with static in-memory maps for both
 * directions. getIndex loads the whole table once through init, then returns the known key or
 * stores the string under max_key+1. toProtobufObj turns a set of keys back into a StringIndex
 * message of index and name pairs. The maps and counter are plain static fields shared by all
 * callers, and clearCache drops the maps so the next call reloads them from the table.
 */
package com.lanretro.smrs.model.extra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.model.SmrsData;

import java.util.HashMap;
import java.util.Set;

public class StringIndexHelper {

	private static HashMap<String, Integer> indexes = null;
	private static HashMap<Integer, String> reverseIndexes = null;
	/**
	 * Highest key loaded or issued so far; clearCache leaves it as it is, so new keys continue
	 * from it.
	 */
	private static int max_key = 0;

	private static void init(Context ctx) {
		if (indexes == null) {
			CollectorDataProvider provider = LocalContentProvider.getContentProvider(ctx);
			Cursor cursor = provider.query(CollectorDataProvider.STRING_INDEX_URI,
					new String[] { "name", "idx" }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					if (indexes == null) {
						// A capacity of twice the row count keeps the default load factor from
						// forcing a resize during the load.
						indexes = new HashMap<String, Integer>(cursor.getCount() * 2);
						reverseIndexes = new HashMap<Integer, String>(cursor.getCount() * 2);
					}

					do {
						String name = cursor.getString(0);
						int index = cursor.getInt(1);
						indexes.put(name, index);
						reverseIndexes.put(index, name);
						// Keys in the table need not be contiguous, so the maximum is tracked
						// rather than using the row count.
						if (index > max_key) {
							max_key = index;
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// An empty or unavailable table still yields empty maps, so getIndex never
			// dereferences null.
			if (indexes == null) {
				indexes = new HashMap<String, Integer>(100);
				reverseIndexes = new HashMap<Integer, String>(100);
			}
		}
	}
	
	private static int writeNewString(String name, Context ctx) {
		// Pre-increment: with keys 1 to 5 loaded, the new string gets 6.
		int newkey = ++max_key;
		CollectorDataProvider provider = LocalContentProvider.getContentProvider(ctx);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("idx", newkey);
		// The row is persisted before the cache is updated, so the key is found again after
		// clearCache forces a reload.
		provider.insert(CollectorDataProvider.STRING_INDEX_URI, values);
		indexes.put(name, newkey);
		reverseIndexes.put(newkey, name);
		return newkey;
	}
	public static int getIndex(String name, Context ctx) {
		// A null name maps to 0 without touching the table or the cache.
		if (name == null) {
			return 0;
		}

		init(ctx);
		Integer idx = null;
		if (indexes.containsKey(name)) {
			idx = indexes.get(name);
		} else {
			idx = writeNewString(name, ctx);
		}
		return idx;
	}
	
	public static void clearCache() {
		if (indexes != null) {
			indexes.clear();
			reverseIndexes.clear();
			indexes = null;
			reverseIndexes = null;
		}
	}

	public static SmrsData.StringIndex toProtobufObj(Context ctx, Set<Integer> definedIndexes) {
		// Reloads after clearCache, because the names are read from reverseIndexes.
		if (indexes == null) {
			init(ctx);
		}
		if (definedIndexes != null && !definedIndexes.isEmpty()) {
			SmrsData.StringIndex.Builder builder = SmrsData.StringIndex.newBuilder();
			for (Integer key : definedIndexes) {
				SmrsData.StringIndex.Entry.Builder entryBuilder = SmrsData.StringIndex.Entry.newBuilder();
				entryBuilder.setIndex(key);
				String name = reverseIndexes.get(key);
				entryBuilder.setName(name);
				builder.addEntries(entryBuilder.build());
			}
			return builder.build();
		}
		// A null or empty set gives null rather than an empty message.
		return null;
	}	
}
