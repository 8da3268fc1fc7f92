package com.lanretro.smrs.cloud;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an upload file of the collector to the collector url.
 */
public class SmrsDataUploader {
    private static final int TIME_OUT = 30 * 1000;
    private final SmrsCloudSettings mSettings;

    public SmrsDataUploader(SmrsCloudSettings settings) {
        mSettings = settings;
    }

    /**
     * @return true if the server took the file (HTTP 200)
     */
    public boolean upload(File file, Context context) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(mSettings.getUrl()).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", mSettings.isCompress() ? "application/zip" : "application/octet-stream");
            conn.setFixedLengthStreamingMode((int) file.length());
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.w("Smrs", "upload to " + mSettings.getUrl() + " failed: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
