package com.lanretro.starmobile.ncw_if;

/**
 * Factory class to instantiate the collector library.
 **/
public interface CollectorFactory {
  /**
   * Log tag only; it names the collector interface rather than this factory.
   */
  public static final String tag = "CollectorInterface";

  /**
   * Create an instance of collector instance.
   *
   * @return {@link CollectorInterface}.
   */ 
  public CollectorInterface createInstance();
}
