/*
 * Provides null-tolerant helpers for equality, hashing, parsing and array lookup.
 */
package com.pelsania.common.utils;

public class ValueUtils {

  public static boolean areEquals(final Object v1, final Object v2) {
    return v1 == null ? v2 == null : v1.equals(v2);
   }

  public static int hashCode(final Object... values) {
    int ret = 0;
    for (Object value : values) {
      if (value != null) {
        // Nulls are skipped rather than counted, so (1, 2) gives 0*17+1=1 and then 1*17+2=19, and
        // (null, 1, 2) gives the same 19.
        ret = ret * 17 + value.hashCode();
      }
    }
    return ret;
  }

  public static String toString(final Long value) {
    return value == null ? null : value.toString();
  }

  public static long parseLong(final String value, final long defaultValue) {
    long ret = defaultValue;
    try {
      // A null or non-numeric string throws NumberFormatException, so defaultValue is returned.
      ret = Long.parseLong(value);
    } catch (NumberFormatException e) {}
    return ret;
  }

  static public boolean inArray(final String value, final String[] array) {
    boolean ret = false;
    // Both value and array must be non-null, and value is the object whose equals is called.
    for (String item : array) {
      if (value.equals(item)) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  static public long nonNull(final Long value) {
    return value != null ? value : 0;
  }

}
