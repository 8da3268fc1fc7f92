/*
 * Collects the package entries that share one package name and picks one of them as the
 * representative. The representative supplies the group's label and size. Each addPackage or
 * removeMissingPackages call first drops entries whose files are gone, then recomputes the
 * representative, size and lastModified, so they match the list afterwards. Groups sort by the
 * representative's lower-cased label through the installer's collator. equals and hashCode look
 * only at packageName.
 */
package com.lanretro.monitor;

import android.graphics.drawable.Drawable;

import com.lanretro.monitor.apps.PackageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class AppGroup implements Comparable<Object> {
    Drawable icon;
    /**
     * Taken from the first entry's file, then moved when a later-visited entry's file is newer
     * than the representative at that point. Zero when the group is empty.
     */
    long lastModified;
    private long size;
    String packageName;
    private ArrayList<PackageData> packages;
    PackageData representative;
    int iconResId;
    long rank;
    final ApkInstaller installer;

    private AppGroup(final ApkInstaller apkInstaller) {
        this.installer = apkInstaller;
        rank = 0;
        representative = null;
        packages = new ArrayList<PackageData>();
    }

    AppGroup(final ApkInstaller apkInstaller, byte arg) {
        this(apkInstaller);
    }

    @Override
    public final int compareTo(final Object another) {
        // The cast throws ClassCastException for anything but an AppGroup. A group with no
        // representative has a null label and sorts before labelled groups, and two such groups
        // compare as equal.
        AppGroup app = (AppGroup) another;
        int retVal = 0;
        if (this.getLabel() == null) {
            retVal = ((app == null || app.getLabel() == null) ? 0 : -1);
        } else {
            if (app == null || app.getLabel() == null) {
                retVal = 1;
            } else {
                retVal = (this.installer.collator.compare(this.getLabel().toLowerCase(), app.getLabel().toLowerCase()));
            }
        }
        return retVal;
    }

    /**
     * Picks the entry with the highest versionCode. On a tie, the entry whose file was modified
     * later wins: two entries at version 3 with file times 100 and 200 yield the one at 200. A
     * missing file reads as time 0 through File.lastModified.
     */
    private void updateRepresentative() {
        representative = null;

        if (hasPackages()) {
            for (PackageData data : packages) {
                if (representative == null) {
                    representative = data;
                    File representativeFile = new File(representative.file);
                    lastModified = representativeFile.lastModified();
                } else if (data.versionCode > representative.versionCode) {
                    representative = data;
                    File representativeFile = new File(representative.file);
                    if (lastModified < representativeFile.lastModified()) {
                        lastModified = representativeFile.lastModified();
                    }
                } else if (data.versionCode == representative.versionCode) {
                    File representativeFileA = new File(data.file);
                    File representativeFileB = new File(representative.file);
                    if (representativeFileA.lastModified() > representativeFileB.lastModified()) {
                        representative = data;
                        lastModified = representativeFileA.lastModified();
                    }
                } else {
                    File representativeFileA = new File(data.file);
                    File representativeFileB = new File(representative.file);
                    if (representativeFileA.lastModified() > representativeFileB.lastModified()) {
                        lastModified = representativeFileA.lastModified();
                    }
                }
            }

            // size is the representative's file length only, not the sum over all entries.
            File representativeFile = new File(representative.file);
            size = representativeFile.length();
        } else {
            // With no entries the representative stays null, so getLabel returns null and getSize
            // returns 0.
            size = 0;
            lastModified = 0;
        }
    }

    public final void removeMissingPackages() {
        Iterator<PackageData> it = packages.iterator();
        while (it.hasNext()) {
            PackageData data = it.next();
            File packageDataFile = new File(data.file);
            if (!packageDataFile.exists()) {
                it.remove();
            }
        }
        // Recomputed because the removed entries may have included the representative.
        updateRepresentative();
    }

    public final PackageData getRepresentative() {
        return representative;
    }

    public final long getSize() {
        return representative == null ? 0 : size;
    }

    public final String getLabel() {
        return representative == null ? null : representative.label;
    }

    /**
     * Returns the list itself. Changes made through it do not move the representative until
     * addPackage or removeMissingPackages runs.
     */
    public final ArrayList<PackageData> getPackages() {
        return packages;
    }

    public final void addPackage(final PackageData data) {
        // The entry's own packageName is overwritten, so the group's packageName must be set
        // before adding. If the entry's file does not exist, the next call drops it again.
        data.packageName = packageName;
        packages.add(data);
        removeMissingPackages();
        updateRepresentative();
    }

    public final boolean hasPackages() {
        return !packages.isEmpty();
    }

    @Override
    public final boolean equals(final Object o) {
        boolean appEquals = false;
        if (o == null || !(o instanceof AppGroup)) {
            appEquals = false;
        } else {
            AppGroup other = (AppGroup) o;
            // Equality depends only on packageName, which must be non-null here and in hashCode.
            // Two groups with the same name are equal whatever entries they hold.
            appEquals = packageName.equals(other.packageName);
        }
        return appEquals;
    }

    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }
}
