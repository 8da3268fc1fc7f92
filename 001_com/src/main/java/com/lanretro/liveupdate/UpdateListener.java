package com.lanretro.liveupdate;

/**
 * The product client need to implement this interface to get the live-update progress
 *
 */
public interface UpdateListener {

    /**
     * completedPercentage runs from 0 to 100; statusText may be null.
     */
    public void onProgress(int completedPercentage, String statusText);

    public void onInfo(String msg);

    public void onFinished(boolean result);

    public void onWarning(String msg);
    

}
