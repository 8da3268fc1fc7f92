/*
 * Keeps metadata about package files in a map keyed by file path, persists it to a private file,
 * and stores PNG icons in the cache directory named after package, version code and size. saveData
 * writes a header of timestamp and locale followed by each record. loadFiles reads that back and
 * keeps only records whose file still exists with the same length. putData and removeData change
 * the map in memory and mark it dirty until the next saveData. The synchronized methods share the
 * instance lock.
 */
package com.lanretro.monitor.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.AppIconCache;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PackageDataCache {

    private static PackageDataCache instance = null;
    /**
     * Guards creation of the singleton in getInstance.
     */
    private static Object lock = new Object();

    private Context context;
    private String cacheFilePath;
    private String iconDir;

    // Speedy access to package data info by file path
    private HashMap<String, PackageData> packageDataByFile = new HashMap<String, PackageData>();

    private long lastUpdated;

    private String locale;

    private boolean dirty = false;

    private PackageDataCache(Context ctx) {
        context = ctx;
        // The data file lives in the private files directory, while icons go under the cache
        // directory.
        cacheFilePath = context.getFilesDir().getPath() + File.separator + "installer_cache";
        iconDir = context.getCacheDir().getPath() + File.separator + "images";

        File dir = new File(iconDir);
        // mkdir creates only the last path level, relying on the cache directory already existing.
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    public static PackageDataCache getInstance(Context ctx) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The application context is kept, so the singleton holds no activity.
                    instance = new PackageDataCache(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void saveIcon(String packageName, int versionCode, long size, Drawable drawable) {
        File dir = new File(iconDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The name encodes package, version code and size, e.g. "com.example_12_2048.png";
        // getIconPath and deleteIcon rebuild the same name, so all three values must match those
        // used when saving.
        String filePath = iconDir + File.separator + packageName + "_" + versionCode + "_" + size
                + ".png";

        Bitmap bitmap = AppIconCache.drawableToBitmap(drawable);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath, false);
            // PNG is lossless, so the quality argument 0 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap from drawableToBitmap is recycled even after a failed write, so it cannot
            // be used once saveIcon returns.
            bitmap.recycle();
        }
    }

    public String getIconPath(String packageName, int versionCode, long size) {
        String filePath = iconDir + File.separator + packageName + "_" + versionCode + "_" + size
                + ".png";
        File file = new File(filePath);
        if (!file.exists()) {
            // null means no icon was saved for this exact package, version and size.
            filePath = null;
        }
        return filePath;
    }

    public synchronized void deleteOrphanedIcons() {
        // An icon survives when its file name up to the first "_" equals a package name in the
        // map, whatever its version or size; with an empty map every icon is deleted.
        Set<String> pkgNames = new HashSet<String>();
        for (PackageData data : packageDataByFile.values()) {
            pkgNames.add(data.packageName);
        }

        File dir = new File(iconDir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String prefix = name.substring(0, name.indexOf("_"));
                if (!pkgNames.contains(prefix)) {
                    file.delete();
                }
            }
        }
    }

    public void deleteIcon(String packageName, int versionCode, long size) {
        String filePath = iconDir + File.separator + packageName + "_" + versionCode + "_" + size
                + ".png";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public void clearIcons() {
        File dir = new File(iconDir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Dump cached data into storage.
     * 
     * @param list
     */
    public synchronized void saveData(List<PackageData> list) {
        // The map is rebuilt from the list, so entries added by putData but absent from the list
        // are dropped.
        packageDataByFile.clear();

        File outFile = new File(cacheFilePath);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        int size = list.size();

        try {
            fos = new FileOutputStream(outFile, false);
            oos = new ObjectOutputStream(fos);

            // Header order (timestamp as long, locale byte length as int, then the UTF-8 bytes)
            // must match what loadFiles reads.
            locale = Locale.getDefault().toString();
            lastUpdated = System.currentTimeMillis();

            oos.writeLong(lastUpdated);
            byte[] bytes = locale.getBytes("UTF-8");
            oos.writeInt(bytes.length);
            oos.write(bytes);

            for (int i = 0; i < size; i++) {
                PackageData data = list.get(i);
                // Only the first record per file path is written and kept.
                if (!packageDataByFile.containsKey(data.file)) {
                    oos.writeObject(data);
                    packageDataByFile.put(data.file, data);
                }
            }

            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The dirty flag is cleared even when the write failed.
        dirty = false;
    }

    public synchronized void putData(PackageData pkgData) {
        packageDataByFile.put(pkgData.file, pkgData);
        // Marks the map as changed since the last saveData; callers check isDirty to decide
        // whether to save.
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Determine if the cache file exists and was modified after its recorded time point.
     * 
     * @return true if the cache file exists and its age is positive and below Long.MAX_VALUE.
     */
    public boolean isCacheFresh() {
        File target = new File(cacheFilePath);
        // lastModified is 0 for a missing file; a positive interval means the file was modified
        // before now.
        long interval = System.currentTimeMillis() - target.lastModified();
        return target.exists() && interval > 0 && interval < Long.MAX_VALUE;
    }

    /**
     * Retrieves all cached package data files with the same package name
     * 
     * @param packageName
     * @return perhaps empty list of package data
     */
    public List<PackageData> getPackageDataList(String packageName) {
        List<PackageData> fileList = new ArrayList<PackageData>();

        for (PackageData data : packageDataByFile.values()) {
            // Linear scan over all entries; records for several files of the same package are all
            // returned.
            if (data.packageName.equals(packageName)) {
                fileList.add(data);
            }
        }

        return fileList;
    }

    /**
     * Retrieves the cached package data based on the package file.
     * 
     * @param pkgFile
     * @return The package data, or null.
     */
    public PackageData getData(String pkgFile) {
        return packageDataByFile.get(pkgFile);
    }

    public boolean hasData(String pkgFile) {
        return packageDataByFile.containsKey(pkgFile);
    }

    /**
     * Check if the length of file is the same as what is saved in cache. Missing or uncached
     * files fail to pass the test.
     * 
     * @param pkgFile the full path of the file.
     */
    public boolean isFileValid(String pkgFile) {
        boolean isValid = false;

        PackageData data = packageDataByFile.get(pkgFile);
        File file = new File(pkgFile);
        // File.length gives 0 for a missing file, so the exists check is what rejects missing
        // files; cached size 5000 with a 5000-byte file gives true, and a file grown to 5100 bytes
        // gives false.
        long len = file.length();

        isValid = file.exists() && data != null ? len == data.size : false;

        return isValid;
    }

    public void removeData(String pkgFile) {
        packageDataByFile.remove(pkgFile);
        dirty = true;
    }

    public synchronized void clearData() {
        // Clears only the in-memory map; the cache file and the dirty flag are left as they are.
        packageDataByFile.clear();
    }

    private boolean isLocaleUnchanged() {
        // False until locale is set by saveData or loadFiles, so a fresh instance reloads on first
        // use.
        return locale != null && locale.equals(Locale.getDefault().toString());
    }

    private boolean isExpired() {
        return System.currentTimeMillis() - lastUpdated >= Long.MAX_VALUE;
    }

    public synchronized void refreshIfNeeded() {
        // If the cache is not populated, expired, or if locale changes, refresh.
        if (packageDataByFile.size() <= 0 || isExpired() || !isLocaleUnchanged()) {
            // Returns nothing; callers read the reloaded map through getData or hasData.
            loadFiles();
        }
    }

    /**
     * Load files in cache, if the maximum time duration and locale are not exceeded.
     * 
     * @return a list of package files, or null.
     */
    public synchronized ArrayList<File> loadFiles() {
        int size = packageDataByFile.size();

        // cache is still valid, and the list is populated.
        if (size > 0 && !isExpired() && isLocaleUnchanged()) {
            // Paths come from the map's keys, so the list order follows the HashMap, not the file.
            ArrayList<File> pkgFiles = new ArrayList<File>(size);
            for (String path : packageDataByFile.keySet()) {
                File file = new File(path);
                pkgFiles.add(file);
            }
            return pkgFiles;
        } else {
            // In-memory data is discarded before rereading, so a missing file or failed read
            // leaves the map empty.
            clearData();

            ArrayList<File> pkgFiles;
            File cacheFile = new File(cacheFilePath);
            FileInputStream input = null;
            ObjectInputStream ois = null;

            if (cacheFile.exists()) { // read data from file
                try {
                    input = new FileInputStream(cacheFile);
                    ois = new ObjectInputStream(input);

                    // Reads the header in the order saveData wrote it.
                    lastUpdated = ois.readLong();
                    int bytesLen = ois.readInt();
                    byte[] bytes = new byte[bytesLen];
                    ois.read(bytes, 0, bytesLen);
                    locale = new String(bytes, "UTF-8");

                    boolean valid = false;
                    // The stored locale must be empty or match the current one.
                    if (MonitorUtils.isEmpty(locale) || isLocaleUnchanged()) {
                        valid = true;
                    }
                    // A different stored locale returns null without loading any records, so
                    // labels saved under another locale are not reused.
                    if (!valid) {
                        return null;
                    }

                    if (System.currentTimeMillis() - lastUpdated < Long.MAX_VALUE) {
                        pkgFiles = new ArrayList<File>();
                        boolean isValid = false;
                        // Records are read until the stream ends; the EOFException at the end is
                        // the normal way out.
                        while (true) {
                            try {
                                Object o = ois.readObject();
                                if (o == null) {
                                    break;
                                } else {
                                    // validate package file's size matches # of bytes in cache.
                                    PackageData data = (PackageData) o;
                                    File pkgFile = new File(data.file);
                                    // A stored size of 1048576 with the file now 1048000 bytes
                                    // drops that record, as does a deleted file.
                                    isValid = pkgFile.exists() && data.size == pkgFile.length();
                                    if (isValid) {
                                        pkgFiles.add(pkgFile);
                                        packageDataByFile.put(data.file, data);
                                    }
                                }
                            } catch (EOFException e) {
                                break;
                            }
                        }
                        return pkgFiles;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Any other failure, such as a corrupt file or a class mismatch, empties the
                    // map and deletes the cache file so the next load starts fresh.
                    packageDataByFile.clear();
                    if (cacheFile.exists())
                        cacheFile.delete();
                    e.printStackTrace();
                    return null;
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }
}
