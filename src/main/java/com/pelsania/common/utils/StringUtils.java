package com.pelsania.common.utils;

public class StringUtils {

  /**
   * Null-safe: a null object gives "null", like String.valueOf.
   */
  static public String toString(final Object object) {
    return String.valueOf(object);
  }
}
