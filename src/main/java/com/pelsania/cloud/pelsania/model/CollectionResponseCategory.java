package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponseCategory.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseCategory extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Category> items;
  static {
    // references Category so that ProGuard keeps it
    Data.nullOf(Category.class);
  }

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<Category> getItems() {
    // This is the JSON "items" array. It stays null, not empty, when the response omits it, so
    // check for null before iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseCategory setItems(java.util.List<Category> items) {
    // Stores the given list itself, so later changes to that list show in this object.
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // This is an opaque string, null when the response has no "nextPageToken".
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseCategory setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * A declared name writes the typed field. Other names are kept as unknown JSON keys and written
   * back on serialization.
   */
  @Override
  public CollectionResponseCategory set(String fieldName, Object value) {
    return (CollectionResponseCategory) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseCategory clone() {
    return (CollectionResponseCategory) super.clone();
  }

}
