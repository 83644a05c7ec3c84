package com.pelsania.cloud.shared.utils;

import java.util.Date;

public class DateUtils {
  private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

  /**
   * The number of whole weeks since 1 January 1970 UTC, the unit of publish weeks.
   */
  public static int getWeek(final Date date) {
    return (int) Math.floorDiv(date.getTime(), WEEK_MS);
  }
}
