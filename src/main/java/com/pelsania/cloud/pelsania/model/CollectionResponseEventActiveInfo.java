package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponseEventActiveInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseEventActiveInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<EventActiveInfo> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<EventActiveInfo> getItems() {
    // This is null when "items" is missing from the JSON, so guard before iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseEventActiveInfo setItems(java.util.List<EventActiveInfo> items) {
    // Stores the caller's list itself. Later edits to that list change this object.
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // This is null when the response carries no "nextPageToken".
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseEventActiveInfo setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * "items" and "nextPageToken" go to the typed fields, and any other name is kept as an unknown
   * key. The cast holds because the superclass returns this.
   */
  @Override
  public CollectionResponseEventActiveInfo set(String fieldName, Object value) {
    return (CollectionResponseEventActiveInfo) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseEventActiveInfo clone() {
    return (CollectionResponseEventActiveInfo) super.clone();
  }

}
