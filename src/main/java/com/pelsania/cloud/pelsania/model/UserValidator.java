package com.pelsania.cloud.pelsania.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for UserValidator.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pelsania. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class UserValidator extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> emailGlobs;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getEmailGlobs() {
    return emailGlobs;
  }

  /**
   * @param emailGlobs emailGlobs or {@code null} for none
   */
  public UserValidator setEmailGlobs(java.util.List<String> emailGlobs) {
    this.emailGlobs = emailGlobs;
    return this;
  }

  @Override
  public UserValidator set(String fieldName, Object value) {
    return (UserValidator) super.set(fieldName, value);
  }

  @Override
  public UserValidator clone() {
    return (UserValidator) super.clone();
  }

}
