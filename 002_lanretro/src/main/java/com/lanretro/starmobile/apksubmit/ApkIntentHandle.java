/*
 * Process-wide singleton that starts an UploaderThread with an UploaderThreadParam. It will not
 * start another while the current one reports state 3, and it resets an uploaded count through
 * ApkSubmitChecker about once a day.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;

import com.lanretro.util.CommonUtil;

/**
 * This is the main framework of apk collector module.
 * It will create a new uploader thread to serve for apk uploading.
 */
public class ApkIntentHandle{
  static ApkIntentHandle s_inst = null;
  private ApkIntentHandle() {
  }

  public static synchronized ApkIntentHandle getInstance() {
    if (null == s_inst) {
      s_inst = new ApkIntentHandle();
    }

    return s_inst;
  }

  private UploaderThread m_sApkThread = null;
  private UploaderThreadParam m_sApkThreadState = null;

  private long m_lastClearTime = 0;

  /**
   * Replaces both references without cancelling any previous thread object.
   */
  private void startThread(Context c) {
    m_sApkThread = new UploaderThread();
    m_sApkThread.setContext(c);
    m_sApkThreadState = new UploaderThreadParam(m_sApkThread);
    m_sApkThread.execute(m_sApkThreadState);
  }

  /**
   * Acts only in state 3: it cancels with interrupt, drops the reference so the next check starts
   * a fresh thread, and aborts the open connection.
   */
  public void stopThread() {
    // state 3: the uploader thread is running
    if (m_sApkThread != null &&
        m_sApkThread.getState() == 3) {
      m_sApkThread.cancel(true);
      m_sApkThread = null;
      ConnMgr.tryAbortConn();
    }
  }

  /**
   * Starts a thread unless one is in state 3, in which case it returns before the daily-clear
   * check, so the clear timer is only checked on calls that start a thread.
   */
  public void doCheckSubmitThread(Context c, boolean bquery) {
    if (m_sApkThread == null) {
      startThread(c);
    } else {
      if (m_sApkThread.getState() == 3) {
        CommonUtil.logi("The uploader thread is still running, waiting for it to exit.");
        return;
      } else {
        startThread(c);
      }
    }

    long cur = System.currentTimeMillis();
    // The first call only records the time. A later call clears once more than (86400-60)*1000 =
    // 86,340,000 ms, or 23 h 59 min, have passed, then restarts the interval from that call.
    if (m_lastClearTime == 0) {
      m_lastClearTime = cur;
    } else {
      if (cur - m_lastClearTime > (86400 - 60) * 1000) {
        ApkSubmitChecker.onClearUploadedCount();
        m_lastClearTime = cur;
      }
    }
  }
}
