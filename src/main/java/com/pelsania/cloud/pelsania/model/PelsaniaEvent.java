package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for PelsaniaEvent.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class PelsaniaEvent extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean allDay;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> categories;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean deleted;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String description;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime endDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String endTimeZone;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long estimatedSize;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> hashtags;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String imageUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> keywords;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String location;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String locationAddress;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String priceRange;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<DateTime> publishDates;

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
   * The value may be {@code null}.
   */
  @Key
  private String revNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime startDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String startTimeZone;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String ticketingUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String title;

  /**
   * @return value or {@code null} for none
   */
  public Boolean getAllDay() {
    // Each field name is its JSON key, so renaming a field changes the wire format. Wrapper types
    // keep an absent key (null) distinct from false or 0. A null field is left out when
    // serialized.
    return allDay;
  }

  /**
   * @param allDay allDay or {@code null} for none
   */
  public PelsaniaEvent setAllDay(Boolean allDay) {
    this.allDay = allDay;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getCategories() {
    return categories;
  }

  /**
   * @param categories categories or {@code null} for none
   */
  public PelsaniaEvent setCategories(java.util.List<String> categories) {
    // The list is stored by reference. A null list is omitted from the JSON, while an empty list
    // is written as [].
    this.categories = categories;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getDeleted() {
    return deleted;
  }

  /**
   * @param deleted deleted or {@code null} for none
   */
  public PelsaniaEvent setDeleted(Boolean deleted) {
    this.deleted = deleted;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description description or {@code null} for none
   */
  public PelsaniaEvent setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public DateTime getEndDate() {
    // DateTime travels as an RFC 3339 string. Start and end each carry their own time-zone string,
    // and this class enforces no order between startDate and endDate.
    return endDate;
  }

  /**
   * @param endDate endDate or {@code null} for none
   */
  public PelsaniaEvent setEndDate(DateTime endDate) {
    this.endDate = endDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEndTimeZone() {
    return endTimeZone;
  }

  /**
   * @param endTimeZone endTimeZone or {@code null} for none
   */
  public PelsaniaEvent setEndTimeZone(String endTimeZone) {
    this.endTimeZone = endTimeZone;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getEstimatedSize() {
    // @JsonString makes this value travel as a quoted string, such as "9007199254740993". That
    // keeps values above 2^53 exact for readers that parse numbers as doubles, and the getter
    // still returns a Long.
    return estimatedSize;
  }

  /**
   * @param estimatedSize estimatedSize or {@code null} for none
   */
  public PelsaniaEvent setEstimatedSize(Long estimatedSize) {
    this.estimatedSize = estimatedSize;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getHashtags() {
    return hashtags;
  }

  /**
   * @param hashtags hashtags or {@code null} for none
   */
  public PelsaniaEvent setHashtags(java.util.List<String> hashtags) {
    this.hashtags = hashtags;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public PelsaniaEvent setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * @param imageUrl imageUrl or {@code null} for none
   */
  public PelsaniaEvent setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getKeywords() {
    return keywords;
  }

  /**
   * @param keywords keywords or {@code null} for none
   */
  public PelsaniaEvent setKeywords(java.util.List<String> keywords) {
    this.keywords = keywords;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLocation() {
    return location;
  }

  /**
   * @param location location or {@code null} for none
   */
  public PelsaniaEvent setLocation(String location) {
    this.location = location;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLocationAddress() {
    return locationAddress;
  }

  /**
   * @param locationAddress locationAddress or {@code null} for none
   */
  public PelsaniaEvent setLocationAddress(String locationAddress) {
    this.locationAddress = locationAddress;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceRange() {
    return priceRange;
  }

  /**
   * @param priceRange priceRange or {@code null} for none
   */
  public PelsaniaEvent setPriceRange(String priceRange) {
    this.priceRange = priceRange;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<DateTime> getPublishDates() {
    // Each element is a DateTime. A null list is left out of the JSON, while an empty list is sent
    // as [].
    return publishDates;
  }

  /**
   * @param publishDates publishDates or {@code null} for none
   */
  public PelsaniaEvent setPublishDates(java.util.List<DateTime> publishDates) {
    this.publishDates = publishDates;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getPublishWeekMax() {
    // publishWeekMin and publishWeekMax are independent Integers. No relation between them is
    // checked here.
    return publishWeekMax;
  }

  /**
   * @param publishWeekMax publishWeekMax or {@code null} for none
   */
  public PelsaniaEvent setPublishWeekMax(Integer publishWeekMax) {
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
  public PelsaniaEvent setPublishWeekMin(Integer publishWeekMin) {
    this.publishWeekMin = publishWeekMin;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRevNum() {
    // revNum is a String, so compareTo on two values is lexicographic: "9" sorts after "10".
    return revNum;
  }

  /**
   * @param revNum revNum or {@code null} for none
   */
  public PelsaniaEvent setRevNum(String revNum) {
    this.revNum = revNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public DateTime getStartDate() {
    return startDate;
  }

  /**
   * @param startDate startDate or {@code null} for none
   */
  public PelsaniaEvent setStartDate(DateTime startDate) {
    this.startDate = startDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStartTimeZone() {
    return startTimeZone;
  }

  /**
   * @param startTimeZone startTimeZone or {@code null} for none
   */
  public PelsaniaEvent setStartTimeZone(String startTimeZone) {
    this.startTimeZone = startTimeZone;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTicketingUrl() {
    return ticketingUrl;
  }

  /**
   * @param ticketingUrl ticketingUrl or {@code null} for none
   */
  public PelsaniaEvent setTicketingUrl(String ticketingUrl) {
    this.ticketingUrl = ticketingUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title title or {@code null} for none
   */
  public PelsaniaEvent setTitle(String title) {
    this.title = title;
    return this;
  }

  /**
   * A declared name such as "title" writes the typed field. Any other name becomes an unknown key
   * that is still serialized.
   */
  @Override
  public PelsaniaEvent set(String fieldName, Object value) {
    return (PelsaniaEvent) super.set(fieldName, value);
  }

  /**
   * GenericJson clones the runtime class, so the cast to PelsaniaEvent holds.
   */
  @Override
  public PelsaniaEvent clone() {
    return (PelsaniaEvent) super.clone();
  }

}
