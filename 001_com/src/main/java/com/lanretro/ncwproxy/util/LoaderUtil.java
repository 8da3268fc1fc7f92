package com.lanretro.ncwproxy.util;

import android.content.Context;
import android.util.Log;

import com.lanretro.ncwproxy.smrs.collector.CollectorSettings;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoaderUtil {

    public static final String COLLECTOR_CORE_NAME = "collector.dat";

    public static final String COLLECTOR_JAR_NAME = "collector.jar";

    public static final String COLLECTOR_DAEMON_NAME = "smrsd";

    public static final String COLLECTOR_SETTINGS_NAME = "collector.settings";
    
    static CollectorInterface m_collector = null;

    private static String OPTION_UPDATE_FLAG = "update_flag";

    // It's a temp folder that will be used to check whether the collector is
    // correct. If ok then move to internal storage, or delete it.
    public static final String TEMP_DIR_RELATIVE_PATH = "collector_tempdir";

    private static int m_nTempSuffixCnt = 1;

    public static CollectorInterface getCollector() {
        return m_collector;
    }

    private static boolean loadDynLib(Context context,
            String strInternalJarFileName) {
        return (new LoaderCoreJar()).checkFile(context, strInternalJarFileName);
    }

    private static List<String> getDefaultPatches() {
        return Arrays.asList(COLLECTOR_CORE_NAME, COLLECTOR_SETTINGS_NAME,
                COLLECTOR_DAEMON_NAME);
    }

    private static boolean loadFile(Context context, InputStream is,
            String destFilePath, String tmpFilePath, boolean bIsExtract) {
        CheckPatchInterface checker = null;
        if (destFilePath.endsWith(COLLECTOR_JAR_NAME)) {
            checker = new LoaderCoreJar();
        } else if (destFilePath.endsWith(COLLECTOR_SETTINGS_NAME)) {
            checker = new LoaderSetting();
        } else if (destFilePath.endsWith(COLLECTOR_DAEMON_NAME)) {
            checker = new LoaderSmrsd();
        } else {
            // unrecognized file
        }

        if (checker == null) {
            return true;
        }
        if (bIsExtract) {
        	//
        	// Firstly, move it to a temporary location,
        	// Secondly, check whether it is valid, if valid then move it
        	// to the destination.
        	//
            if (!(moveFileStream(context, is, tmpFilePath)
            		&& checker.checkFile(context, tmpFilePath) 
            		&& moveFile(context, tmpFilePath, destFilePath))) {
                return false;
            }
        } else {
            File outFile = new File(destFilePath);
            if (!outFile.exists()) {
                if (!moveFileStream(context, is, destFilePath))
                    return false;
            }
            if (!checker.checkFile(context, destFilePath))
                return false;
        }
        return true;
    }

    /**
     * Load all required files.
     * 
     * @param context
     * @param listFiles
     *            the source file paths; if null or empty then the default
     *            files are loaded from the application's resources.
     * @return true if all files were loaded
     */
    public static boolean loadAllLibs(Context context, List<String> listFiles) {
        InputStream is = null;
        Boolean bIsExtract = false;
        String destFile;
        String tmpFile;
        boolean bRet = true;
        try {
            if (listFiles == null || listFiles.isEmpty()) {
                // if no pre-defined list specified then check internal storage
                // firstly
                // or extract from the application resources
                long nLoaderApkSeq = Long.valueOf(getUpdateSeq(context));
                if (nLoaderApkSeq > 30330018L) {
                    bRet = loadCachedFiles(context);
                    if (bRet == true) {
                        return true;
                    }

                    // delete collector files
                    CommonUtil.deleteLoaderDir(context);
                    // reset the flag
                    setUpdateSeq(context, Long.toString(30330018L));
                    // outdated data would fail.
                    CollectorSettings.removeRunningSmrsd(context);
                    CollectorSettings.removeRunningCollector(context);
                }
                // read from the application apk
                listFiles = getDefaultPatches();
            } else {
                bIsExtract = true;
            }

            for (String strFileName : listFiles) {
                destFile = replacePossibleLibName(strFileName);
                String destFileName = (new File(destFile)).getName();
                destFile = formCachePath(context, destFileName);
                tmpFile = formCachePath(context, destFileName,
                        formTempDir(context));

                if (bIsExtract) {
                    is = new FileInputStream(strFileName);
                } else {
                    is = LoaderUtil.class
                            .getResourceAsStream(SmrsUtils.DEFAULT_RES_PATH
                                    + strFileName);
                }
                if (!loadFile(context, is, destFile, tmpFile, bIsExtract)) {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("Smrs", "get exception when loading:", e);
            return false;
        }
        Log.w("dalvikvm", "files loaded");
        return true;
    }

    private static boolean loadCachedFiles(Context context) {
        boolean bRet = true;
        List<String> fileList = new ArrayList<String>();
        fileList.add(COLLECTOR_JAR_NAME);
        for (String stFileName : fileList) {
            if ((bRet = loadDynLib(context, formCachePath(context, stFileName)))) {
                continue;
            }
            break;
        }
        return bRet;
    }

    public static String formCachePath(Context context, String strFileName) {
        return formCachePath(context, strFileName, "loader");
    }

    public static String formCachePath(Context context, String strFileName,
            String strSubFolder) {
        String strDir;
        if (strSubFolder != null) {
            strDir = context.getDir(strSubFolder, 0).getPath();
        } else {
            strDir = context.getDir("loader", 0).getPath();
        }
        if (strFileName != null) {
            return strDir + "/" + strFileName;
        } else {
            return strDir;
        }
    }

    public static boolean moveFileStream(Context context, InputStream is,
            String strInternalFullName) {
        OutputStream os = null;

        try {

            File file = new File(strInternalFullName);
            if (file.exists()) {
                file.delete();
                Log.i("Smrs","Clear target file when it exist.");
                if ((new File(strInternalFullName)).exists()) {
                    Log.w("Smrs","Target file still exist.");
                }
            }

            if (containsSlash(strInternalFullName)) {
                os = new FileOutputStream(strInternalFullName);
            } else {
                os = context.openFileOutput(strInternalFullName,
                        Context.MODE_PRIVATE);
            }
            byte[] buf = new byte[4000];
            int length;
            while ((length = is.read(buf, 0, buf.length)) > 0) {
                os.write(buf, 0, length);
            }

        } catch (FileNotFoundException e) {
            Log.e("Smrs","get exception when move to internal:" + e);
            return false;
        } catch (IOException e) {
            Log.e("Smrs","get exception when move to internal:" + e);
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e("Smrs","get exception when finalize:" + e);
            }
        }
        return true;
    }

    public static boolean moveFile(Context context, String strFromFullName,
            String strToFullName) {
        InputStream is = null;
        try {
            is = new FileInputStream(strFromFullName);
        } catch (FileNotFoundException e) {
            Log.e("Smrs","get exception when moving file:" + e);
            return false;
        }
        return moveFileStream(context, is, strToFullName);
    }

    /**
     * Maybe collector.dat is not a file but a stream name.
     * 
     * @param strFileName the requested file name
     * @return the name with the core file name replaced by the jar name
     */
    private static String replacePossibleLibName(String strFileName) {
        // If user wants to load a core file but named .dat then rename to .jar
        return strFileName.replaceAll(COLLECTOR_CORE_NAME, COLLECTOR_JAR_NAME);
    }

    /**
     * Record the sequence.
     * 
     * @param fetchSeq the sequence to store
     * @return always true
     */
    public static boolean setUpdateSeq(Context context, String fetchSeq) {
        CollectorSettings.putSetting(context, OPTION_UPDATE_FLAG, fetchSeq);
        return true;
    }

    /**
     * Get the sequence.
     * 
     * @return the sequence. Or default value if none exist.
     */
    public static String getUpdateSeq(Context context) {
        return CollectorSettings.getSettingString(context, OPTION_UPDATE_FLAG,
                Long.toString(30330018L));
    }

    public static long getUpdateSeqLong(Context context) {
        String stUpdateSeq = getUpdateSeq(context);
        long nRet = 0;
        try {
            nRet = Long.parseLong(stUpdateSeq);
        } catch (NumberFormatException e) {
            Log.e("Smrs","get exp in getSequenceNumber:" + e);
        }
        return nRet;
    }

    //
    // The following code is for the temporary data directory.
    // They will be created under the data/data/package/app_collector_tempdir**
    // before it is confirmed.
    //
    private static String formTempDir(Context context) {
        removeAllTempDirs(context);
        m_nTempSuffixCnt++;
        m_nTempSuffixCnt = m_nTempSuffixCnt % 1000;
        return TEMP_DIR_RELATIVE_PATH + m_nTempSuffixCnt;
    }

    private static void removeAllTempDirs(Context context) {
        File privateDir = context.getDir(TEMP_DIR_RELATIVE_PATH, 0);
        privateDir = privateDir.getParentFile();
        File[] fileList = privateDir.listFiles();
        for (File file : fileList) {
            if (file.isDirectory()
                    && file.getName().contains(TEMP_DIR_RELATIVE_PATH)) {
                deleteDir(file);
            }
        }
    }

    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            Log.w("Smrs","can not delete file:" + file.getAbsolutePath());
                        }
                    }
                }
            }
        }
        try {
            dir.delete();
        } catch (Exception e) {
            Log.w("Smrs","can not delete dir:" + dir.getAbsolutePath());
        }
    }

    private static boolean containsSlash(String strFullFilePath) {
        return (strFullFilePath.contains("/") || strFullFilePath.contains("\\"));
    }
}
