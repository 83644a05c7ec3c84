package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for Ids.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Ids extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> list;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getList() {
    // The only declared JSON key is "list". It is null when absent and an empty list for [].
    return list;
  }

  /**
   * @param list list or {@code null} for none
   */
  public Ids setList(java.util.List<String> list) {
    // Stores the caller's list itself, without copying.
    this.list = list;
    return this;
  }

  /**
   * Any name other than "list" is kept as an unknown key and serialized.
   */
  @Override
  public Ids set(String fieldName, Object value) {
    return (Ids) super.set(fieldName, value);
  }

  @Override
  public Ids clone() {
    return (Ids) super.clone();
  }

}
