/*
 * Builds the HTTP requests of the Pelsania API on the Google API client library. Each factory
 * method of a resource object constructs a request, passes it through the client's initialize()
 * and returns it unsent, so optional fields can still be set before the caller runs execute(). A
 * request fixes its HTTP method, its path under the service path, its JSON body (null for every
 * GET and DELETE) and the model class its answer is parsed into. Ids that belong in the path
 * travel in @Key fields named like the placeholders in that path.
 */
package com.pelsania.cloud.pelsania;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import java.io.IOException;

/**
 * Client of the Pelsania cloud API. Each resource accessor (event(), category(), ...) gives an
 * object whose methods build one request each; {@code execute()} sends it to
 * {@code <root url>pelsania/v1/<path>} and parses the JSON answer. Model types are named in full,
 * since the resources share their names.
 */
@SuppressWarnings("javadoc")
public class Pelsania extends AbstractGoogleJsonClient {

  /** The root URL is always set by the caller; this one names no server. */
  public static final String DEFAULT_ROOT_URL = "http://localhost/_ah/api/";

  public static final String DEFAULT_SERVICE_PATH = "pelsania/v1/";

  /**
   * Package-private, so code outside this package gets a client only from Builder.build();
   * super(builder) takes over the builder's transport, JSON factory, URLs and application name.
   */
  Pelsania(Builder builder) {
    super(builder);
  }

  /**
   * Event has no fields, so a fresh one per call costs little; as an inner class, every request it
   * builds belongs to this client.
   */
  public Event event() {
    return new Event();
  }

  public class Event {

    public ListByCriteria listByCriteria(com.pelsania.cloud.pelsania.model.EventCriteria content) throws IOException {
      ListByCriteria result = new ListByCriteria(content);
      // initialize() lets the request initializer set on the builder, if there is one, adjust the
      // request before it is handed back; nothing is sent until execute().
      initialize(result);
      return result;
    }

    public class ListByCriteria extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.CollectionResponsePelsaniaEvent> {
      /**
       * POST rather than GET because the EventCriteria travel as the JSON body; the answer is
       * parsed as a collection of events.
       */
      private static final String REST_PATH = "event/listByCriteria";

      protected ListByCriteria(com.pelsania.cloud.pelsania.model.EventCriteria content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.CollectionResponsePelsaniaEvent.class);
      }
    }

    public Insert insert(com.pelsania.cloud.pelsania.model.PelsaniaEvent content) throws IOException {
      Insert result = new Insert(content);
      initialize(result);
      return result;
    }

    public class Insert extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.PelsaniaEvent> {
      /**
       * A POST to the bare collection path creates the event; Update, Get and Delete add an id to
       * the same path.
       */
      private static final String REST_PATH = "event";

      protected Insert(com.pelsania.cloud.pelsania.model.PelsaniaEvent content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.PelsaniaEvent.class);
      }
    }

    public Update update(String id, com.pelsania.cloud.pelsania.model.PelsaniaEvent content) throws IOException {
      Update result = new Update(id, content);
      initialize(result);
      return result;
    }

    public class Update extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.PelsaniaEvent> {
      private static final String REST_PATH = "event/{id}";

      @Key
      private String id;

      protected Update(String id, com.pelsania.cloud.pelsania.model.PelsaniaEvent content) {
        super(Pelsania.this, "PUT", REST_PATH, content, com.pelsania.cloud.pelsania.model.PelsaniaEvent.class);
        this.id = id;
      }
    }

    public Get get(String id) throws IOException {
      Get result = new Get(id);
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.PelsaniaEvent> {
      private static final String REST_PATH = "event/{id}";

      @Key
      private String id;

      protected Get(String id) {
        // Null content means the GET carries no body.
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.PelsaniaEvent.class);
        this.id = id;
      }
    }

    public GetAll getAll(com.pelsania.cloud.pelsania.model.Ids content) throws IOException {
      GetAll result = new GetAll(content);
      initialize(result);
      return result;
    }

    public class GetAll extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.CollectionResponsePelsaniaEvent> {
      /**
       * One POST with an Ids body fetches several events at once instead of one GET per event.
       */
      private static final String REST_PATH = "event/getAll";

      protected GetAll(com.pelsania.cloud.pelsania.model.Ids content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.CollectionResponsePelsaniaEvent.class);
      }
    }

    public Delete delete(String id) throws IOException {
      Delete result = new Delete(id);
      initialize(result);
      return result;
    }

    public class Delete extends PelsaniaRequest<Void> {
      private static final String REST_PATH = "event/{id}";

      @Key
      private String id;

      protected Delete(String id) {
        // With Void.class the answer is parsed into no model, so execute() gives null.
        super(Pelsania.this, "DELETE", REST_PATH, null, Void.class);
        this.id = id;
      }
    }
  }

  public Category category() {
    return new Category();
  }

  public class Category {

    public Insert insert(com.pelsania.cloud.pelsania.model.Category content) throws IOException {
      Insert result = new Insert(content);
      initialize(result);
      return result;
    }

    public class Insert extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.Category> {
      /**
       * Shares the path "category" with List: POST here creates, GET there lists.
       */
      private static final String REST_PATH = "category";

      protected Insert(com.pelsania.cloud.pelsania.model.Category content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.Category.class);
      }
    }

    public Update update(String id, com.pelsania.cloud.pelsania.model.Category content) throws IOException {
      Update result = new Update(id, content);
      initialize(result);
      return result;
    }

    public class Update extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.Category> {
      private static final String REST_PATH = "category/{id}";

      @Key
      private String id;

      protected Update(String id, com.pelsania.cloud.pelsania.model.Category content) {
        super(Pelsania.this, "PUT", REST_PATH, content, com.pelsania.cloud.pelsania.model.Category.class);
        this.id = id;
      }
    }

    public Get get(String id) throws IOException {
      Get result = new Get(id);
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.Category> {
      private static final String REST_PATH = "category/{id}";

      @Key
      private String id;

      protected Get(String id) {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.Category.class);
        this.id = id;
      }
    }

    public Delete delete(String id) throws IOException {
      Delete result = new Delete(id);
      initialize(result);
      return result;
    }

    public class Delete extends PelsaniaRequest<Void> {
      private static final String REST_PATH = "category/{id}";

      @Key
      private String id;

      protected Delete(String id) {
        super(Pelsania.this, "DELETE", REST_PATH, null, Void.class);
        this.id = id;
      }
    }

    /**
     * lastRevNum is required here and set at once; limit is optional and is added later through
     * setLimit.
     */
    public List list(String lastRevNum) throws IOException {
      List result = new List(lastRevNum);
      initialize(result);
      return result;
    }

    public class List extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.CollectionResponseCategory> {
      private static final String REST_PATH = "category";

      @Key
      private String lastRevNum;

      /**
       * Stays null unless setLimit is called.
       */
      @Key
      private Integer limit;

      protected List(String lastRevNum) {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.CollectionResponseCategory.class);
        this.lastRevNum = lastRevNum;
      }

      /**
       * Returns this, so the call chains between list(...) and execute().
       */
      public List setLimit(Integer limit) {
        this.limit = limit;
        return this;
      }
    }
  }

  public SyncState syncState() {
    return new SyncState();
  }

  public class SyncState {

    /**
     * Takes no argument: lastServerVersion is optional and can be set on the returned request.
     */
    public Get get() throws IOException {
      Get result = new Get();
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.SyncState> {
      private static final String REST_PATH = "syncstate";

      /**
       * No placeholder in "syncstate" names it, so it is sent outside the path.
       */
      @Key
      private String lastServerVersion;

      protected Get() {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.SyncState.class);
      }

      public Get setLastServerVersion(String lastServerVersion) {
        this.lastServerVersion = lastServerVersion;
        return this;
      }
    }
  }

  public UserInfo userInfo() {
    return new UserInfo();
  }

  public class UserInfo {

    public Get get(String id) throws IOException {
      Get result = new Get(id);
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.UserInfo> {
      /**
       * Get and Update share this path; only the method and the body differ.
       */
      private static final String REST_PATH = "userinfo/{id}";

      @Key
      private String id;

      protected Get(String id) {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.UserInfo.class);
        this.id = id;
      }
    }

    public Update update(String id, com.pelsania.cloud.pelsania.model.UserInfo content) throws IOException {
      Update result = new Update(id, content);
      initialize(result);
      return result;
    }

    public class Update extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.UserInfo> {
      private static final String REST_PATH = "userinfo/{id}";

      @Key
      private String id;

      protected Update(String id, com.pelsania.cloud.pelsania.model.UserInfo content) {
        super(Pelsania.this, "PUT", REST_PATH, content, com.pelsania.cloud.pelsania.model.UserInfo.class);
        this.id = id;
      }
    }
  }

  public EventAction eventAction() {
    return new EventAction();
  }

  public class EventAction {

    public Put put(com.pelsania.cloud.pelsania.model.EventAction content) throws IOException {
      Put result = new Put(content);
      initialize(result);
      return result;
    }

    public class Put extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.EventAction> {
      /**
       * POSTs an EventAction to "eventaction", the same path that List reads with GET.
       */
      private static final String REST_PATH = "eventaction";

      protected Put(com.pelsania.cloud.pelsania.model.EventAction content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.EventAction.class);
      }
    }

    public List list(String lastRevNum) throws IOException {
      List result = new List(lastRevNum);
      initialize(result);
      return result;
    }

    public class List extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.CollectionResponseEventAction> {
      private static final String REST_PATH = "eventaction";

      @Key
      private String lastRevNum;

      @Key
      private Integer limit;

      protected List(String lastRevNum) {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.CollectionResponseEventAction.class);
        this.lastRevNum = lastRevNum;
      }

      public List setLimit(Integer limit) {
        this.limit = limit;
        return this;
      }
    }
  }

  public EventActiveInfo eventActiveInfo() {
    return new EventActiveInfo();
  }

  public class EventActiveInfo {

    public Get get(String eventId) throws IOException {
      Get result = new Get(eventId);
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.EventActiveInfo> {
      /**
       * The placeholder is {eventId}, so the field here must be named eventId, not id.
       */
      private static final String REST_PATH = "eventactiveinfo/{eventId}";

      @Key
      private String eventId;

      protected Get(String eventId) {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.EventActiveInfo.class);
        this.eventId = eventId;
      }
    }

    public GetAll getAll(com.pelsania.cloud.pelsania.model.Ids content) throws IOException {
      GetAll result = new GetAll(content);
      initialize(result);
      return result;
    }

    public class GetAll extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.CollectionResponseEventActiveInfo> {
      /**
       * Several events' active info in one POST, keyed by the Ids body.
       */
      private static final String REST_PATH = "eventactiveinfo/getAll";

      protected GetAll(com.pelsania.cloud.pelsania.model.Ids content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.CollectionResponseEventActiveInfo.class);
      }
    }
  }

  public UserValidator userValidator() {
    return new UserValidator();
  }

  public class UserValidator {

    public Check check(com.pelsania.cloud.pelsania.model.UserValidation content) throws IOException {
      Check result = new Check(content);
      initialize(result);
      return result;
    }

    public class Check extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.UserValidation> {
      /**
       * The answer is parsed as a UserValidation, the same type as the body sent.
       */
      private static final String REST_PATH = "uservalidator/check";

      protected Check(com.pelsania.cloud.pelsania.model.UserValidation content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.UserValidation.class);
      }
    }

    public Get get() throws IOException {
      Get result = new Get();
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.UserValidator> {
      /**
       * Get and Set share the path "uservalidator": GET reads the validator, POST sends a new one.
       */
      private static final String REST_PATH = "uservalidator";

      protected Get() {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.UserValidator.class);
      }
    }

    public Set set(com.pelsania.cloud.pelsania.model.UserValidator content) throws IOException {
      Set result = new Set(content);
      initialize(result);
      return result;
    }

    public class Set extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.UserValidator> {
      private static final String REST_PATH = "uservalidator";

      protected Set(com.pelsania.cloud.pelsania.model.UserValidator content) {
        super(Pelsania.this, "POST", REST_PATH, content, com.pelsania.cloud.pelsania.model.UserValidator.class);
      }
    }
  }

  public User user() {
    return new User();
  }

  public class User {

    public Get get(String id) throws IOException {
      Get result = new Get(id);
      initialize(result);
      return result;
    }

    public class Get extends PelsaniaRequest<com.pelsania.cloud.pelsania.model.PelsaniaUser> {
      /**
       * The answer is parsed as a PelsaniaUser, not as the UserInfo that userInfo().get reads.
       */
      private static final String REST_PATH = "user/{id}";

      @Key
      private String id;

      protected Get(String id) {
        super(Pelsania.this, "GET", REST_PATH, null, com.pelsania.cloud.pelsania.model.PelsaniaUser.class);
        this.id = id;
      }
    }
  }

  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The last argument is the library's legacy data wrapper flag; false means bodies are plain
      // JSON, not wrapped in a "data" object.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer,
          false);
    }

    @Override
    public Pelsania build() {
      return new Pelsania(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // The library adds a trailing '/' to a root URL that lacks one; the cast holds because super
      // returns this, and keeps the chain typed as this Builder.
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      // Same cast as setRootUrl, so build() can still follow in one chain.
      return (Builder) super.setApplicationName(applicationName);
    }
  }
}
