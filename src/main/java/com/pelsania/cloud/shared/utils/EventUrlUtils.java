package com.pelsania.cloud.shared.utils;

public class EventUrlUtils {

  /**
   * The public page of an event: ("https://eventapp.example", "42") gives
   * "https://eventapp.example/event/42".
   */
  public static String getUrl(final String publicRoot, final String eventId) {
    return publicRoot + "/event/" + eventId;
  }
}
