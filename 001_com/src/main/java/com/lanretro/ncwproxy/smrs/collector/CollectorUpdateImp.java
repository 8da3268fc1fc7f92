package com.lanretro.ncwproxy.smrs.collector;

import android.content.Context;
import android.util.Log;

import com.lanretro.ncwproxy.util.LoaderUtil;
import com.lanretro.ncwproxy.util.SmrsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectorUpdateImp {

    private final static String ENGINE_PRODUCT_ID = "Norton Community Watch for Android";
    private final static String ENGINE_LANGUAGE = "English";
    private final static String ENGINE_VERSION = "3.1";

    public static String getProductID() {
        return ENGINE_PRODUCT_ID;
    }

    public static String getLanguage() {
        return ENGINE_LANGUAGE;
    }

    public static String getVersion() {
        return ENGINE_VERSION;
    }

    public static boolean doUpdate(Context c, String productID, long sequenceNo, String datFileDirPath) {
        if (!productID.equals(ENGINE_PRODUCT_ID)) {
            return false;
        }
        // detect if we should update it.
        long old_seq = getSequenceNumber(c);
        if (old_seq < sequenceNo) {
            if (!datFileDirPath.endsWith("/")) {
                datFileDirPath += "/";
            }
            //detect if all files are valid
            List<String> files = new ArrayList<>();
            String fname = "";
            String[] candidates = {
                    "collector.dat",
                    "smrsd",
                    "collector.settings"};
            for (String item : candidates) {
                fname = datFileDirPath + item;
                if (!new File(fname).exists()) {
                    // if not exist, log and return
                    Log.w("Smrs", "file " + item + " doesn't exist.");
                    return false;
                }
                files.add(fname);
            }
            boolean isSucc = false;
            Boolean is_enabled = false;

            try {
                is_enabled = Collector.isEnable(c);
                if (is_enabled) {
                    if (SmrsUtils.isSmrsdRunning(c)) {
                        SmrsUtils.notifyCloseSmrsd(c);
                    }
                    // disable it for smrsd to kill
                    Collector.setEnable(c, false);
                }

                boolean loaded = LoaderUtil.loadAllLibs(c, files);
                if (loaded) {
                    LoaderUtil.setUpdateSeq(c, Long.toString(sequenceNo));
                    Collector.setInterface(LoaderUtil.getCollector(), c);
                }
                isSucc = loaded;
            } catch (Exception e) {
                Log.e("Smrs", "get exp in update:" + e);
            } finally {
                // re-enable to let smrsd start
                if (is_enabled) {
                    Collector.setEnable(c, true);
                }
            }
            return isSucc;

        }
        return false;
    }

    public static long getSequenceNumber(Context c) {
        return LoaderUtil.getUpdateSeqLong(c);
    }
}
