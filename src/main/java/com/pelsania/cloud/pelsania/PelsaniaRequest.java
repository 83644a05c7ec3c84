package com.pelsania.cloud.pelsania;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Cloud API for pelsania android application
 *
 * <p>
 * This class implements common GoogleClientRequest fields.
 * </p>
 *
 * @param <T> type of response object
 */
public abstract class PelsaniaRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param requestMethod HTTP Method
   * @param uriTemplate Uri Template for the path
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public PelsaniaRequest(Pelsania client, String requestMethod, String uriTemplate, Object content,
      Class<T> responseClass) {
    // The client must be a Pelsania, because getAbstractGoogleClient narrows to that type. A
    // non-null content object is serialized as the JSON request body.
    super(client, requestMethod, uriTemplate, content, responseClass);
  }

  /** Data format for the response. */
  @Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string assigned to a user. */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. Use this if you want to enforce per-user limits. */
  @Key
  private String userIp;

  /** Data format for the response.
   * @return value or {@code null} for none 
   */
  public String getAlt() {
    // Each @Key field of this class is sent as a query parameter named after the field. A null
    // value leaves that parameter off the request.
    return alt;
  }

  /** Data format for the response. */
  public PelsaniaRequest<T> setAlt(String alt) {
    // Setters return this so calls can chain. The stored value is read only when the request URL
    // is built at execution.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response.
   * @return value or {@code null} for none 
   */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public PelsaniaRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token.
   * @return value or {@code null} for none 
   */
  public String getKey() {
    return key;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  public PelsaniaRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user.
   * @return value or {@code null} for none 
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public PelsaniaRequest<T> setOauthToken(String oauthToken) {
    // This value goes on the wire as "oauth_token", because its @Key gives an explicit name.
    // Renaming the Java field keeps that name; dropping the explicit name would change it to
    // "oauthToken".
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks.
   * @return value or {@code null} for none 
   */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public PelsaniaRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string assigned to a user.
   * @return value or {@code null} for none 
   */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string assigned to a user. */
  public PelsaniaRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user limits.
   * @return value or {@code null} for none 
   */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user limits. */
  public PelsaniaRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * The cast always holds, because the only constructor accepts a Pelsania.
   */
  @Override
  public final Pelsania getAbstractGoogleClient() {
    return (Pelsania) super.getAbstractGoogleClient();
  }

  /**
   * These overrides only narrow the return type, so chained calls keep the setters above. The
   * superclass returns this, so the cast holds.
   */
  @Override
  public PelsaniaRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (PelsaniaRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public PelsaniaRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (PelsaniaRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public PelsaniaRequest<T> set(String parameterName, Object value) {
    return (PelsaniaRequest<T>) super.set(parameterName, value);
  }
}
