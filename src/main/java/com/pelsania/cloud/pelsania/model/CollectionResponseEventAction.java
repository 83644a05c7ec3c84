package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponseEventAction.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseEventAction extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<EventAction> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<EventAction> getItems() {
    // This is null when the response omits "items". An empty JSON array gives an empty list
    // instead.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseEventAction setItems(java.util.List<EventAction> items) {
    // The list is stored as given, without copying.
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // This is null when no "nextPageToken" is present in the response.
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseEventAction setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * Declared names set the typed fields, and others become unknown JSON keys. The cast is safe
   * because the superclass returns this.
   */
  @Override
  public CollectionResponseEventAction set(String fieldName, Object value) {
    return (CollectionResponseEventAction) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseEventAction clone() {
    return (CollectionResponseEventAction) super.clone();
  }

}
