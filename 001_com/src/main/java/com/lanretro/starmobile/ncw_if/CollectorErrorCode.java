package com.lanretro.starmobile.ncw_if;

/**
 * The values are 2, 3, 5 and 6, with no 0, 1 or 4, so compare against these constants rather than
 * a range.
 */
public class CollectorErrorCode {

  /** Internal error occurred when calling collector */
  public static final int INTERNAL_ERROR          = 0x5;

  /** Error occurred when calling collector due to hang workaround */
  public static final int HANG_WORKAROUND_ERROR   = 0x6;

  /** I/O error occurred when calling collector */
  public static final int IO_ERROR                = 0x2;

  /** Error occurred when calling collector with invalid NCW */
  public static final int INVALID_NCW             = 0x3;
}
