package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for EventAction.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class EventAction extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean on;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String revNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String type;

  /**
   * @return value or {@code null} for none
   */
  public String getEventId() {
    // eventId is a plain String. No format is checked here.
    return eventId;
  }

  /**
   * @param eventId eventId or {@code null} for none
   */
  public EventAction setEventId(String eventId) {
    this.eventId = eventId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getOn() {
    // The JSON key is "on". A null value is omitted on serialization rather than sent as false.
    // Unboxing null into a boolean throws NullPointerException.
    return on;
  }

  /**
   * @param on on or {@code null} for none
   */
  public EventAction setOn(Boolean on) {
    this.on = on;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRevNum() {
    return revNum;
  }

  /**
   * @param revNum revNum or {@code null} for none
   */
  public EventAction setRevNum(String revNum) {
    // revNum is a String, so compareTo orders values lexicographically: "9" after "10".
    this.revNum = revNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    // type is a free String, and this class checks no set of allowed values.
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public EventAction setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * A declared name writes the matching field. Unknown names are kept and serialized with the
   * rest.
   */
  @Override
  public EventAction set(String fieldName, Object value) {
    return (EventAction) super.set(fieldName, value);
  }

  @Override
  public EventAction clone() {
    return (EventAction) super.clone();
  }

}
