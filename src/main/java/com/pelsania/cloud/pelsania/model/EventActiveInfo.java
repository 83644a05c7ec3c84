package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for EventActiveInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class EventActiveInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean join;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long joinCount;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean like;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long likeCount;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean mute;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean prvJoin;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean prvLike;

  /**
   * @return value or {@code null} for none
   */
  public String getEventId() {
    return eventId;
  }

  /**
   * @param eventId eventId or {@code null} for none
   */
  public EventActiveInfo setEventId(String eventId) {
    this.eventId = eventId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getJoin() {
    // join, like and mute are Booleans, so null (absent) stays distinct from false. Unboxing null
    // throws NullPointerException.
    return join;
  }

  /**
   * @param join join or {@code null} for none
   */
  public EventActiveInfo setJoin(Boolean join) {
    this.join = join;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getJoinCount() {
    // joinCount and likeCount use @JsonString. They are read and written as quoted strings such as
    // "42", not bare numbers, and stay exact past 2^53.
    return joinCount;
  }

  /**
   * @param joinCount joinCount or {@code null} for none
   */
  public EventActiveInfo setJoinCount(Long joinCount) {
    // Setting a count does not change the matching Boolean flag, and nothing keeps them
    // consistent.
    this.joinCount = joinCount;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getLike() {
    return like;
  }

  /**
   * @param like like or {@code null} for none
   */
  public EventActiveInfo setLike(Boolean like) {
    this.like = like;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLikeCount() {
    return likeCount;
  }

  /**
   * @param likeCount likeCount or {@code null} for none
   */
  public EventActiveInfo setLikeCount(Long likeCount) {
    this.likeCount = likeCount;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getMute() {
    return mute;
  }

  /**
   * @param mute mute or {@code null} for none
   */
  public EventActiveInfo setMute(Boolean mute) {
    this.mute = mute;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getPrvJoin() {
    // prvJoin and prvLike are fields separate from join and like. Setting one leaves the other
    // unchanged.
    return prvJoin;
  }

  /**
   * @param prvJoin prvJoin or {@code null} for none
   */
  public EventActiveInfo setPrvJoin(Boolean prvJoin) {
    this.prvJoin = prvJoin;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getPrvLike() {
    return prvLike;
  }

  /**
   * @param prvLike prvLike or {@code null} for none
   */
  public EventActiveInfo setPrvLike(Boolean prvLike) {
    this.prvLike = prvLike;
    return this;
  }

  /**
   * Declared names set the typed fields, and any other name is stored as an unknown key. The cast
   * holds because the superclass returns this.
   */
  @Override
  public EventActiveInfo set(String fieldName, Object value) {
    return (EventActiveInfo) super.set(fieldName, value);
  }

  @Override
  public EventActiveInfo clone() {
    return (EventActiveInfo) super.clone();
  }

}
