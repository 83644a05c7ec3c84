package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for UserInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class UserInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> categories;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer flags;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String revNum;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getCategories() {
    return categories;
  }

  /**
   * @param categories categories or {@code null} for none
   */
  public UserInfo setCategories(java.util.List<String> categories) {
    this.categories = categories;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getFlags() {
    return flags;
  }

  /**
   * @param flags flags or {@code null} for none
   */
  public UserInfo setFlags(Integer flags) {
    this.flags = flags;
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
  public UserInfo setId(String id) {
    this.id = id;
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
  public UserInfo setRevNum(String revNum) {
    this.revNum = revNum;
    return this;
  }

  @Override
  public UserInfo set(String fieldName, Object value) {
    return (UserInfo) super.set(fieldName, value);
  }

  @Override
  public UserInfo clone() {
    return (UserInfo) super.clone();
  }

}
