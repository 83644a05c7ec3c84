package com.pelsania.cloud.shared;

/**
 * The window of publish weeks a client asks events for, when the server gives none: from the
 * week before the current one to four weeks ahead, so events are on the device before their
 * publish date comes.
 */
public class PublishWeeks {
  private static final int WEEKS_BEFORE = 1;
  private static final int WEEKS_AFTER = 4;

  public static int getDefaultPublishWeekMin(final int week) {
    return week - WEEKS_BEFORE;
  }

  public static int getDefaultPublishWeekMax(final int week) {
    return week + WEEKS_AFTER;
  }
}
