package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponsePelsaniaUser.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponsePelsaniaUser extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<PelsaniaUser> items;
  static {
    // references PelsaniaUser so that ProGuard keeps it
    Data.nullOf(PelsaniaUser.class);
  }

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<PelsaniaUser> getItems() {
    // This is null, not empty, when the JSON has no "items" key. A null list is left out when the
    // object is written back.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponsePelsaniaUser setItems(java.util.List<PelsaniaUser> items) {
    // Keeps a reference to the caller's list, so edits to that list after this call are visible
    // here.
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // This is null when the response holds no "nextPageToken". Pass it on unchanged.
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponsePelsaniaUser setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * Known keys set typed fields, and unknown keys are kept for reserialization. The cast holds
   * because the superclass returns this.
   */
  @Override
  public CollectionResponsePelsaniaUser set(String fieldName, Object value) {
    return (CollectionResponsePelsaniaUser) super.set(fieldName, value);
  }

  @Override
  public CollectionResponsePelsaniaUser clone() {
    return (CollectionResponsePelsaniaUser) super.clone();
  }

}
