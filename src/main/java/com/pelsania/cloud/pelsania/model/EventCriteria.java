package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for EventCriteria.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class EventCriteria extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> categories;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer limit;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String minRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer publishWeekMax;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer publishWeekMin;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getCategories() {
    // A null list is left out of the JSON, while an empty list is sent as []. The two may be read
    // differently by the receiver.
    return categories;
  }

  /**
   * @param categories categories or {@code null} for none
   */
  public EventCriteria setCategories(java.util.List<String> categories) {
    this.categories = categories;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getLimit() {
    // A null limit is omitted from the JSON. No range is checked here, so 0 or a negative value is
    // passed on as given.
    return limit;
  }

  /**
   * @param limit limit or {@code null} for none
   */
  public EventCriteria setLimit(Integer limit) {
    this.limit = limit;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMinRevNum() {
    // minRevNum is a String, so compareTo on it is lexicographic: "9" sorts after "10".
    return minRevNum;
  }

  /**
   * @param minRevNum minRevNum or {@code null} for none
   */
  public EventCriteria setMinRevNum(String minRevNum) {
    this.minRevNum = minRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getPublishWeekMax() {
    // publishWeekMin and publishWeekMax are set independently. Nothing here checks that the
    // minimum is not above the maximum.
    return publishWeekMax;
  }

  /**
   * @param publishWeekMax publishWeekMax or {@code null} for none
   */
  public EventCriteria setPublishWeekMax(Integer publishWeekMax) {
    this.publishWeekMax = publishWeekMax;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getPublishWeekMin() {
    return publishWeekMin;
  }

  /**
   * @param publishWeekMin publishWeekMin or {@code null} for none
   */
  public EventCriteria setPublishWeekMin(Integer publishWeekMin) {
    this.publishWeekMin = publishWeekMin;
    return this;
  }

  /**
   * Declared names write the typed fields, and other names are kept as unknown JSON keys.
   */
  @Override
  public EventCriteria set(String fieldName, Object value) {
    return (EventCriteria) super.set(fieldName, value);
  }

  @Override
  public EventCriteria clone() {
    return (EventCriteria) super.clone();
  }

}
