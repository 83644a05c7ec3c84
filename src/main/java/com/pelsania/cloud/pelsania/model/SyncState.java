package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for SyncState.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class SyncState extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String categoryFullSyncRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String categoryLastRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventActionFullSyncRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventActionLastRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventFullSyncRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventLastRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer eventPublishWeekMax;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer eventPublishWeekMin;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eventRelevantRevNum;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean needFullSync;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String serverVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String userRevNum;

  /**
   * @return value or {@code null} for none
   */
  public String getCategoryFullSyncRevNum() {
    // Every revision value in this class is a String, so compareTo on them is lexicographic: "9"
    // sorts after "10".
    return categoryFullSyncRevNum;
  }

  /**
   * @param categoryFullSyncRevNum categoryFullSyncRevNum or {@code null} for none
   */
  public SyncState setCategoryFullSyncRevNum(String categoryFullSyncRevNum) {
    this.categoryFullSyncRevNum = categoryFullSyncRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCategoryLastRevNum() {
    return categoryLastRevNum;
  }

  /**
   * @param categoryLastRevNum categoryLastRevNum or {@code null} for none
   */
  public SyncState setCategoryLastRevNum(String categoryLastRevNum) {
    this.categoryLastRevNum = categoryLastRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEventActionFullSyncRevNum() {
    return eventActionFullSyncRevNum;
  }

  /**
   * @param eventActionFullSyncRevNum eventActionFullSyncRevNum or {@code null} for none
   */
  public SyncState setEventActionFullSyncRevNum(String eventActionFullSyncRevNum) {
    this.eventActionFullSyncRevNum = eventActionFullSyncRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEventActionLastRevNum() {
    return eventActionLastRevNum;
  }

  /**
   * @param eventActionLastRevNum eventActionLastRevNum or {@code null} for none
   */
  public SyncState setEventActionLastRevNum(String eventActionLastRevNum) {
    this.eventActionLastRevNum = eventActionLastRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEventFullSyncRevNum() {
    // Full-sync and last revision values are kept separately for categories, event actions and
    // events. Nothing in this class ties one to another.
    return eventFullSyncRevNum;
  }

  /**
   * @param eventFullSyncRevNum eventFullSyncRevNum or {@code null} for none
   */
  public SyncState setEventFullSyncRevNum(String eventFullSyncRevNum) {
    this.eventFullSyncRevNum = eventFullSyncRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEventLastRevNum() {
    return eventLastRevNum;
  }

  /**
   * @param eventLastRevNum eventLastRevNum or {@code null} for none
   */
  public SyncState setEventLastRevNum(String eventLastRevNum) {
    this.eventLastRevNum = eventLastRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getEventPublishWeekMax() {
    // eventPublishWeekMin and eventPublishWeekMax are independent Integers. A null means the key
    // was absent, not 0.
    return eventPublishWeekMax;
  }

  /**
   * @param eventPublishWeekMax eventPublishWeekMax or {@code null} for none
   */
  public SyncState setEventPublishWeekMax(Integer eventPublishWeekMax) {
    this.eventPublishWeekMax = eventPublishWeekMax;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getEventPublishWeekMin() {
    return eventPublishWeekMin;
  }

  /**
   * @param eventPublishWeekMin eventPublishWeekMin or {@code null} for none
   */
  public SyncState setEventPublishWeekMin(Integer eventPublishWeekMin) {
    this.eventPublishWeekMin = eventPublishWeekMin;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEventRelevantRevNum() {
    // eventRelevantRevNum is a separate value from eventLastRevNum. Setting one leaves the other
    // unchanged.
    return eventRelevantRevNum;
  }

  /**
   * @param eventRelevantRevNum eventRelevantRevNum or {@code null} for none
   */
  public SyncState setEventRelevantRevNum(String eventRelevantRevNum) {
    this.eventRelevantRevNum = eventRelevantRevNum;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getNeedFullSync() {
    // Unboxing a null needFullSync throws NullPointerException.
    // Boolean.TRUE.equals(getNeedFullSync()) treats null as false without that risk.
    return needFullSync;
  }

  /**
   * @param needFullSync needFullSync or {@code null} for none
   */
  public SyncState setNeedFullSync(Boolean needFullSync) {
    this.needFullSync = needFullSync;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getServerVersion() {
    // serverVersion is a plain String and is not parsed here.
    return serverVersion;
  }

  /**
   * @param serverVersion serverVersion or {@code null} for none
   */
  public SyncState setServerVersion(String serverVersion) {
    this.serverVersion = serverVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUserRevNum() {
    return userRevNum;
  }

  /**
   * @param userRevNum userRevNum or {@code null} for none
   */
  public SyncState setUserRevNum(String userRevNum) {
    this.userRevNum = userRevNum;
    return this;
  }

  /**
   * Declared names such as "needFullSync" set the typed fields. Unknown names are kept and written
   * back on serialization.
   */
  @Override
  public SyncState set(String fieldName, Object value) {
    return (SyncState) super.set(fieldName, value);
  }

  @Override
  public SyncState clone() {
    return (SyncState) super.clone();
  }

}
