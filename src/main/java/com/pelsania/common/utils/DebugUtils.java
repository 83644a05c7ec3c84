/*
 * Holds two mutable static logging flags, one off by default and one on.
 */
package com.pelsania.common.utils;

public class DebugUtils {

  public static boolean DLOG_DEFAULT = false;
  @Deprecated
  public static boolean DLOG_DEBUG = true;

}
