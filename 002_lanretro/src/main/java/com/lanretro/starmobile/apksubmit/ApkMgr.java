/*
 * Singleton that keeps a list of installed package files that pass a zip check and hands them out
 * one at a time at random. The list is filled lazily and refilled only once it is empty.
 * selectExistingApk records the index it chose so that removeSelectedApk can drop that entry.
 * Other methods wrap ApkHasher to get an md5 hex string and a manifest digest, and return file
 * modification times.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanretro.starmobile.utils.ZipFileExaminer;
import com.lanretro.util.ApkHasher;
import com.lanretro.util.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Operation cookbook for apks: get installed apks, get identity of apk.
 *
 */
public class ApkMgr {
  private static ApkMgr s_inst = null;
  /**
   * Pool that selectExistingApk draws from and removeSelectedApk shrinks; access is not
   * synchronized.
   */
  private final ArrayList<File> m_listCachedApks = new ArrayList<File>();
  /**
   * -1 until the first selection; an index into m_listCachedApks.
   */
  private int m_selectFileIndex = -1;

  private ApkMgr() {
  }

  public static synchronized ApkMgr getInstance() {
    if (s_inst == null) {
      s_inst = new ApkMgr();
    }

    return s_inst;
  }

  /**
   * Rescans when the pool is empty and returns null if it is still empty, for example when no
   * package file passes the zip check.
   */
  public File selectExistingApk(Context ct) {
    if (m_listCachedApks.size() <= 0) {
      scanInstalledApks(ct);
    }

    File ret = null;
    if (m_listCachedApks.size() <= 0) {
      return null;
    }
    // Uniform over [0, size); with 5 cached files the result is 0 to 4.
    m_selectFileIndex = new Random().nextInt(m_listCachedApks.size());
    ret = m_listCachedApks.get(m_selectFileIndex);

    return ret;
  }

  public int getCachedApkCount() {
    return m_listCachedApks.size();
  }

  /**
   * Removes by stored index and keeps that index afterwards. It must therefore follow its own
   * selectExistingApk with no other removal in between, or a different file is dropped.
   */
  public void removeSelectedApk(Context ct) {
    if (m_selectFileIndex >= 0 && m_selectFileIndex < m_listCachedApks.size()) {
      m_listCachedApks.remove(m_selectFileIndex);
    }
  }

  public String getFileMd5(File file) {
    byte[] md5val = ApkHasher.getFileMd5(file);
    return CommonUtil.byte2hex(md5val, false);
  }

  /**
   * Scan installed applications.
   */
  private void scanInstalledApks(Context ct) {
    List<PackageInfo> pkgs = getInstalledApks(ct);
    for (PackageInfo pkg : pkgs) {
      if (null == pkg.applicationInfo) {
        continue;
      }
      String path = pkg.applicationInfo.sourceDir;
      try {
        if (ZipFileExaminer.couldBeZipFile(path)) {
          m_listCachedApks.add(new File(path));
        } else {
          CommonUtil.logi("skip this file:" + path);
        }
      } catch (FileNotFoundException fnfex) {
        CommonUtil.logi("skip this file for file not found:" + path);
      } catch (IOException ioex) {
        CommonUtil.logi("skip this file for ioexception:" + path);
      } catch (Exception e) {
        CommonUtil.logi("skip this file for unexpected exception:" + path);
      }
    }
  }

  /**
   * Copies the PackageManager result with flags 0 into a new mutable list.
   */
  private List<PackageInfo> getInstalledApks(Context ct) {
    List<PackageInfo> pkgs = new ArrayList<PackageInfo>();
    List<PackageInfo> paklist = ct.getPackageManager().getInstalledPackages(0);
    for (PackageInfo pi : paklist) {
      pkgs.add(pi);
    }

    return pkgs;
  }

  /**
   * Returns the first entry of the manifest digest list, or null when the list is empty or any
   * exception is thrown.
   */
  public String getSFSha(Context ct, File file) {
    String sfsha1 = null;
    try {
      List<String> hashlist = ApkHasher.getSha1ManifestDigests(file.getAbsolutePath());
      if (hashlist.size() > 0) {
        sfsha1 = hashlist.get(0);
      } else {
        sfsha1 = null;
      }
    } catch (Exception e) {
      CommonUtil.logd("get unexpected exception:" + e);
      sfsha1 = null;
    }
    return sfsha1;
  }

  /**
   * Returns 0 for a missing file; File.lastModified also returns 0 if the time cannot be read.
   */
  public long getLastModified(String path) {
    File file = new File(path);
    if (file.exists()) {
      return file.lastModified();
    }
    return 0;
  }
}
