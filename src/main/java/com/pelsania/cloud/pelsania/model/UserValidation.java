package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for UserValidation.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class UserValidation extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean validated;

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    // email is a plain String, and no format is checked here.
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public UserValidation setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getValidated() {
    // This is null when the key is absent. Unboxing null throws NullPointerException, so test with
    // Boolean.TRUE.equals.
    return validated;
  }

  /**
   * @param validated validated or {@code null} for none
   */
  public UserValidation setValidated(Boolean validated) {
    this.validated = validated;
    return this;
  }

  /**
   * "email" and "validated" set the typed fields. Other names are kept as unknown JSON keys.
   */
  @Override
  public UserValidation set(String fieldName, Object value) {
    return (UserValidation) super.set(fieldName, value);
  }

  @Override
  public UserValidation clone() {
    return (UserValidation) super.clone();
  }

}
