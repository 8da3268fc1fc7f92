package com.lanretro.starmobile.ncw_if;

/**
 * Exception for collector. This Exception will be throw if there are errors
 * when calling collector interfaces. The error code will provide
 * detail for the error occurred.
 **/

public class CollectorException extends Exception {
  /**
   * Every constructor requires a code, so each instance carries one.
   */
  private int errorCode;

  /**
   * The constructors mirror Exception's four forms, each adding the error code, normally one of
   * the CollectorErrorCode constants.
   */
  public CollectorException(int errorCode) {
    super();
    this.errorCode = errorCode;
  }

  public CollectorException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  public CollectorException(Throwable cause, int errorCode) {
    super(cause);
    this.errorCode = errorCode;
  }

  public CollectorException(String message, Throwable cause, int errorCode) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  /**
   * Get error code. The following error code may be used.
   * <pre>
   * <table border="0" cellspacing="1" cellpadding="4" width="100%">
   *      <tr><td>{@link CollectorErrorCode#INTERNAL_ERROR}</td><td>Collector internal exception</td></tr>
   *      <tr><td>{@link CollectorErrorCode#HANG_WORKAROUND_ERROR}</td><td>hang workaround exception</td></tr>
   *      <tr><td>{@link CollectorErrorCode#IO_ERROR}</td><td>File I/O exception</td></tr>
   *      <tr><td>{@link CollectorErrorCode#INVALID_NCW}</td><td>Invalid NCW exception</td></tr>
   * </table>
   * </pre>
   * @return error code.
   */
  public int getErrorCode() {
    return this.errorCode;
  }

}
