/*
 * Serializable record of one package file, holding its package name, path, size, version and
 * label, as stored by PackageDataCache. Equality compares all six fields while the hash uses only
 * the file path, which stays consistent because equal records share a path.
 */
package com.lanretro.monitor.apps;

import java.io.Serializable;

public class PackageData implements Serializable {

    /**
     * Cached objects are read back against this UID; a mismatch makes deserialization fail, and
     * loadFiles then deletes the cache file.
     */
    private static final long serialVersionUID = 3L;

    public String packageName;
    public String file;
    public long size;
    public int versionCode;
    public String versionName;
    public String label;

    @Override
    public boolean equals(Object that) {
        if (that != null && that instanceof PackageData) {
            PackageData temp = (PackageData) that;

            return packageName.equals(temp.packageName) && file.equals(temp.file)
                    && label.equals(temp.label) && versionCode == temp.versionCode
                    && versionName.equals(temp.versionName) && size == temp.size;
        }

        return false;
    }

    public int hashCode() {
        int hash = 0;

        if (null != file) {
            hash = file.hashCode();
        }

        return hash;
    }

    /**
     * For file "/sdcard/a.apk", package "com.example" and versionCode 12 this gives
     * "/sdcard/a.apk:com.example:12".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(file);
        buffer.append(":");
        buffer.append(packageName);
        buffer.append(":");
        buffer.append(versionCode);

        return buffer.toString();
    }
}
