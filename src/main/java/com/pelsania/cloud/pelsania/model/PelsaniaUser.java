package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for PelsaniaUser.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class PelsaniaUser extends GenericJson {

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
  public Integer getFlags() {
    // This is an Integer, so an absent key (null) differs from 0. Unboxing a null value into an
    // int throws NullPointerException.
    return flags;
  }

  /**
   * @param flags flags or {@code null} for none
   */
  public PelsaniaUser setFlags(Integer flags) {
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
  public PelsaniaUser setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRevNum() {
    // revNum is a String, so compareTo orders values lexicographically: "9" after "10".
    return revNum;
  }

  /**
   * @param revNum revNum or {@code null} for none
   */
  public PelsaniaUser setRevNum(String revNum) {
    this.revNum = revNum;
    return this;
  }

  /**
   * Declared names set the typed fields, and others are kept as unknown keys and written back out.
   */
  @Override
  public PelsaniaUser set(String fieldName, Object value) {
    return (PelsaniaUser) super.set(fieldName, value);
  }

  @Override
  public PelsaniaUser clone() {
    return (PelsaniaUser) super.clone();
  }

}
