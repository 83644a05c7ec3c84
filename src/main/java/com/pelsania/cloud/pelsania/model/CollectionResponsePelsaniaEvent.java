package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponsePelsaniaEvent.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponsePelsaniaEvent extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<PelsaniaEvent> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<PelsaniaEvent> getItems() {
    // This is null rather than an empty list when "items" is absent from the JSON, so callers must
    // check before looping.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponsePelsaniaEvent setItems(java.util.List<PelsaniaEvent> items) {
    // The list is stored by reference and is not copied.
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // This is an opaque token, null when the response carries none.
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponsePelsaniaEvent setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * "items" or "nextPageToken" write the typed fields. Any other name is kept as an unknown key
   * and is still serialized.
   */
  @Override
  public CollectionResponsePelsaniaEvent set(String fieldName, Object value) {
    return (CollectionResponsePelsaniaEvent) super.set(fieldName, value);
  }

  @Override
  public CollectionResponsePelsaniaEvent clone() {
    return (CollectionResponsePelsaniaEvent) super.clone();
  }

}
