package com.lanretro.smrs.cloud;

/**
 * Where and how the collected data is sent.
 */
public class SmrsCloudSettings {
    private boolean mCompress;
    private String mUrl;

    public void setCompress(boolean compress) {
        mCompress = compress;
    }

    public boolean isCompress() {
        return mCompress;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
