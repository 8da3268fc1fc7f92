package com.lanretro.monitor.utils;

/**
 * Represents an app
 * hashCode: app.packageName.hash * 31 + app.type
 * equals compares packageName and type
 */
public final class AppItem {
	
	public int uid;					//UID of the app
	public String packageName;		//Package name, unique for app
	public String label;			//Display name
	
	public int type;				//App type
	
	public AppItem() {
		this.uid = -1;
		this.packageName = null;
		this.label = null;
		this.type = 0;
	}
	
	public AppItem(int uid, String packageName, int type) {
		this.uid = uid;
		this.packageName = packageName;
		this.type = type;
	}
	
	public final String getDisplayName() {
		return label != null ? label : packageName;
	}
	
	@Override
	public final int hashCode() {
		// packageName must be set before an item is used as a hash key; a null name throws
		// NullPointerException.
		return packageName.hashCode() * 31 + type;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof AppItem) {
			AppItem other = (AppItem) o;
			// Items with a null packageName are never equal, not even to themselves.
			return packageName != null && other.packageName != null  && type == other.type && packageName.equals(other.packageName);
		}
		return false;
	}
	
}
