/*
 * Looks up a fixed offset for an hour of day; for example, hour 25 wraps to index 1 and gives 23.
 */
package com.pelsania.common.utils;

public class PelsaniaUtils {


  static int[] stopHourOffset = new int[] { 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 16, 15, 14, 13, 18, 17, 16, 15, 16, 15, 14, 13 };

  public static int nowStopHourOffset(final int hour) {
    return stopHourOffset[hour % 24];
  }
}
