/*
 * Holds collection and upload parameters in public mutable fields, starting from the two default
 * constants, with max_rec at 0 and debug and traceview off.
 */
package com.lanretro.starmobile.ncw_if;

public final class CollectorArgument {
  public static final int DEFAULT_COL_DUR = 60;
  /**
   * 1440 equals 24 * 60, the same factor that CollectorCommonConst.DAY applies to MINUTE.
   */
  public static final int DEFAULT_UPD_DUR = 1440;

  public int collectDuration = DEFAULT_COL_DUR;

  public int uploadDuration = DEFAULT_UPD_DUR;

  public int max_rec = 0;

  public boolean debug = false;

  public String url = "TESTING_URL";

  public boolean traceview = false;
}
