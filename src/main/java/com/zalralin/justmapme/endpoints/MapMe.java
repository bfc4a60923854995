package com.zalralin.justmapme.endpoints;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.zalralin.justmapme.endpoints.model.GCMRegToken;
import com.zalralin.justmapme.endpoints.model.GetLocationOfFriendsResult;
import com.zalralin.justmapme.endpoints.model.GetMeetingPointsResult;
import com.zalralin.justmapme.endpoints.model.LocationUpdate;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;
import com.zalralin.justmapme.endpoints.model.MapMeUserRequest;
import com.zalralin.justmapme.endpoints.model.MapMeUserTO;
import com.zalralin.justmapme.endpoints.model.MeetingPointTO;
import com.zalralin.justmapme.endpoints.model.ProfileImageTO;

import java.io.IOException;

/**
 * Service definition for MapMe (v2).
 *
 * <p>
 * This service uses {@link MapMeRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class MapMe extends AbstractGoogleJsonClient {

  // Requires google-api-client 1.x with a minor version of at least 15.
  static {
    // This check runs once, when the class is first loaded. With an incompatible
    // google-api-client, the first use of MapMe fails with an error wrapping an
    // IllegalStateException, before any request is built. The major version must equal 1 exactly,
    // so a 2.x library is rejected just as 1.14 and below are.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.21.0 of the mapMe library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "mapMe/v2/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public MapMe(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Delegates to a default Builder, so the default root URL and service path are set in one
    // place. Use the Builder to change them or to add a request initializer.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  MapMe(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // Every factory method below calls this on each new request, and super.initialize applies the
    // request initializer set on the Builder. Anything added here therefore reaches every request.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the MapMeFriends collection.
   *
   * @return the resource collection
   */
  public MapMeFriends mapMeFriends() {
    // Returns a new collection object on each call. The object holds no fields of its own, so
    // creating one per call costs little.
    return new MapMeFriends();
  }

  public class MapMeFriends {

    /**
     * Create a request for the method "mapMeFriends.addFriend".
     *
     * This request holds the parameters needed by the the mapMe server.  After setting any optional
     * parameters, call the {@link AddFriend#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeUserRequest}
     * @return the request
     */
    public AddFriend addFriend(MapMeUserRequest content) throws IOException {
      AddFriend result = new AddFriend(content);
      // A request must be initialized immediately after construction. That is why the constructors
      // are protected and callers go through these factory methods. The same pattern repeats in
      // every factory below.
      initialize(result);
      return result;
    }

    public class AddFriend extends MapMeRequest<MapMeFriendTO> {

      /**
       * Relative to the root URL plus the service path, and matched exactly, including case.
       */
      private static final String REST_PATH = "addFriend";

      /**
       * Create a request for the method "mapMeFriends.addFriend".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link AddFriend#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeUserRequest}
       */
      protected AddFriend(MapMeUserRequest content) {
        // Binding to MapMe.this makes the request use this client's transport, JSON factory, root
        // URL and service path. Every method in this client uses POST, the removals included. The
        // verb and REST_PATH together must match what the server accepts.
        super(MapMe.this, "POST", REST_PATH, content, MapMeFriendTO.class);
      }

      /**
       * Each override only narrows the return type, so chained calls keep the AddFriend type and
       * execute() still yields MapMeFriendTO. The cast holds because the superclass setters return
       * this.
       */
      @Override
      public AddFriend setAlt(java.lang.String alt) {
        return (AddFriend) super.setAlt(alt);
      }

      @Override
      public AddFriend setFields(java.lang.String fields) {
        return (AddFriend) super.setFields(fields);
      }

      @Override
      public AddFriend setKey(java.lang.String key) {
        return (AddFriend) super.setKey(key);
      }

      @Override
      public AddFriend setOauthToken(java.lang.String oauthToken) {
        return (AddFriend) super.setOauthToken(oauthToken);
      }

      @Override
      public AddFriend setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (AddFriend) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public AddFriend setQuotaUser(java.lang.String quotaUser) {
        return (AddFriend) super.setQuotaUser(quotaUser);
      }

      @Override
      public AddFriend setUserIp(java.lang.String userIp) {
        return (AddFriend) super.setUserIp(userIp);
      }

      @Override
      public AddFriend set(String parameterName, Object value) {
        return (AddFriend) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeFriends.getLocations".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeFriends.GetLocations#execute()} method to invoke the remote
     * operation.
     *
     * @return the request
     */
    public GetLocations getLocations() throws IOException {
      GetLocations result = new GetLocations();
      initialize(result);
      return result;
    }

    public class GetLocations extends MapMeRequest<GetLocationOfFriendsResult> {

      /**
       * The path differs from the method name. Requests go to this exact string, so renaming the
       * Java method must leave it unchanged.
       */
      private static final String REST_PATH = "getlocationoffriendsresult";

      /**
       * Create a request for the method "mapMeFriends.getLocations".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link GetLocations#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       */
      protected GetLocations() {
        // The content is null, so this POST carries no JSON body. Its only method-specific input
        // is friendIdList.
        super(MapMe.this, "POST", REST_PATH, null, GetLocationOfFriendsResult.class);
      }

      @Override
      public GetLocations setAlt(String alt) {
        return (GetLocations) super.setAlt(alt);
      }

      @Override
      public GetLocations setFields(String fields) {
        return (GetLocations) super.setFields(fields);
      }

      @Override
      public GetLocations setKey(String key) {
        return (GetLocations) super.setKey(key);
      }

      @Override
      public GetLocations setOauthToken(String oauthToken) {
        return (GetLocations) super.setOauthToken(oauthToken);
      }

      @Override
      public GetLocations setPrettyPrint(Boolean prettyPrint) {
        return (GetLocations) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetLocations setQuotaUser(String quotaUser) {
        return (GetLocations) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetLocations setUserIp(String userIp) {
        return (GetLocations) super.setUserIp(userIp);
      }

      @Key
      private java.util.List<String> friendIdList;

      /**
       * Returns the stored list itself, or null when it was never set.
       */
      public java.util.List<String> getFriendIdList() {
        return friendIdList;
      }

      /**
       * Stores the caller's list by reference, so changes to that list before execute() change
       * what is sent. Returns this for chaining.
       */
      public GetLocations setFriendIdList(java.util.List<String> friendIdList) {
        this.friendIdList = friendIdList;
        return this;
      }

      @Override
      public GetLocations set(String parameterName, Object value) {
        return (GetLocations) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeFriends.removeFriend".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeFriends.RemoveFriend#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeFriendTO}
     * @return the request
     */
    public RemoveFriend removeFriend(MapMeFriendTO content) throws IOException {
      RemoveFriend result = new RemoveFriend(content);
      initialize(result);
      return result;
    }

    public class RemoveFriend extends MapMeRequest<MapMeResultTO> {

      /**
       * The removal is a POST to "friend" with the friend as the body. Changing either the verb or
       * the path changes which operation is called.
       */
      private static final String REST_PATH = "friend";

      /**
       * Create a request for the method "mapMeFriends.removeFriend".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link RemoveFriend#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeFriendTO}
       */
      protected RemoveFriend(MapMeFriendTO content) {
        super(MapMe.this, "POST", REST_PATH, content, MapMeResultTO.class);
      }

      @Override
      public RemoveFriend setAlt(String alt) {
        return (RemoveFriend) super.setAlt(alt);
      }

      @Override
      public RemoveFriend setFields(String fields) {
        return (RemoveFriend) super.setFields(fields);
      }

      @Override
      public RemoveFriend setKey(String key) {
        return (RemoveFriend) super.setKey(key);
      }

      @Override
      public RemoveFriend setOauthToken(String oauthToken) {
        return (RemoveFriend) super.setOauthToken(oauthToken);
      }

      @Override
      public RemoveFriend setPrettyPrint(Boolean prettyPrint) {
        return (RemoveFriend) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public RemoveFriend setQuotaUser(String quotaUser) {
        return (RemoveFriend) super.setQuotaUser(quotaUser);
      }

      @Override
      public RemoveFriend setUserIp(String userIp) {
        return (RemoveFriend) super.setUserIp(userIp);
      }

      @Override
      public RemoveFriend set(String parameterName, Object value) {
        return (RemoveFriend) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeFriends.setMarkerType".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeFriends.SetMarkerType#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeFriendTO}
     * @return the request
     */
    public SetMarkerType setMarkerType(MapMeFriendTO content) throws IOException {
      SetMarkerType result = new SetMarkerType(content);
      initialize(result);
      return result;
    }

    public class SetMarkerType extends MapMeRequest<MapMeResultTO> {

      private static final String REST_PATH = "setMarkerType";

      /**
       * Create a request for the method "mapMeFriends.setMarkerType".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link SetMarkerType#execute()} method to invoke the remote
       * operation. <p> {@link
       * com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeFriendTO}
       */
      protected SetMarkerType(MapMeFriendTO content) {
        super(MapMe.this, "POST", REST_PATH, content, MapMeResultTO.class);
      }

      @Override
      public SetMarkerType setAlt(String alt) {
        return (SetMarkerType) super.setAlt(alt);
      }

      @Override
      public SetMarkerType setFields(String fields) {
        return (SetMarkerType) super.setFields(fields);
      }

      @Override
      public SetMarkerType setKey(String key) {
        return (SetMarkerType) super.setKey(key);
      }

      @Override
      public SetMarkerType setOauthToken(String oauthToken) {
        return (SetMarkerType) super.setOauthToken(oauthToken);
      }

      @Override
      public SetMarkerType setPrettyPrint(Boolean prettyPrint) {
        return (SetMarkerType) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public SetMarkerType setQuotaUser(String quotaUser) {
        return (SetMarkerType) super.setQuotaUser(quotaUser);
      }

      @Override
      public SetMarkerType setUserIp(String userIp) {
        return (SetMarkerType) super.setUserIp(userIp);
      }

      @Override
      public SetMarkerType set(String parameterName, Object value) {
        return (SetMarkerType) super.set(parameterName, value);
      }
    }

  }

  /**
   * An accessor for creating requests from the MapMeMeetingPoint collection.
   *
   * @return the resource collection
   */
  public MapMeMeetingPoint mapMeMeetingPoint() {
    return new MapMeMeetingPoint();
  }

  public class MapMeMeetingPoint {

    /**
     * Create a request for the method "mapMeMeetingPoint.addMeetingPoint".
     *
     * This request holds the parameters needed by the the mapMe server.  After setting any optional
     * parameters, call the {@link AddMeetingPoint#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.MeetingPointTO}
     * @return the request
     */
    public AddMeetingPoint addMeetingPoint(MeetingPointTO content) throws IOException {
      AddMeetingPoint result = new AddMeetingPoint(content);
      initialize(result);
      return result;
    }

    public class AddMeetingPoint extends MapMeRequest<MeetingPointTO> {

      private static final String REST_PATH = "addMeetingPoint";

      /**
       * Create a request for the method "mapMeMeetingPoint.addMeetingPoint".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link AddMeetingPoint#execute()} method to invoke the remote
       * operation. <p> {@link
       * com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.MeetingPointTO}
       */
      protected AddMeetingPoint(MeetingPointTO content) {
        // The response is parsed into a new MeetingPointTO. It is separate from the content object
        // passed in.
        super(MapMe.this, "POST", REST_PATH, content, MeetingPointTO.class);
      }

      @Override
      public AddMeetingPoint setAlt(String alt) {
        return (AddMeetingPoint) super.setAlt(alt);
      }

      @Override
      public AddMeetingPoint setFields(String fields) {
        return (AddMeetingPoint) super.setFields(fields);
      }

      @Override
      public AddMeetingPoint setKey(String key) {
        return (AddMeetingPoint) super.setKey(key);
      }

      @Override
      public AddMeetingPoint setOauthToken(String oauthToken) {
        return (AddMeetingPoint) super.setOauthToken(oauthToken);
      }

      @Override
      public AddMeetingPoint setPrettyPrint(Boolean prettyPrint) {
        return (AddMeetingPoint) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public AddMeetingPoint setQuotaUser(String quotaUser) {
        return (AddMeetingPoint) super.setQuotaUser(quotaUser);
      }

      @Override
      public AddMeetingPoint setUserIp(String userIp) {
        return (AddMeetingPoint) super.setUserIp(userIp);
      }

      @Override
      public AddMeetingPoint set(String parameterName, Object value) {
        return (AddMeetingPoint) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeMeetingPoint.getMeetingPoints".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeMeetingPoint.GetMeetingPoints#execute()} method to invoke
     * the remote operation.
     *
     * @return the request
     */
    public GetMeetingPoints getMeetingPoints() throws IOException {
      GetMeetingPoints result = new GetMeetingPoints();
      initialize(result);
      return result;
    }

    public class GetMeetingPoints extends MapMeRequest<GetMeetingPointsResult> {

      /**
       * The path differs from the method name and is sent verbatim, so it must stay as written.
       */
      private static final String REST_PATH = "getmeetingpointsresult";

      /**
       * Create a request for the method "mapMeMeetingPoint.getMeetingPoints".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link GetMeetingPoints#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       */
      protected GetMeetingPoints() {
        // The content is null, so this POST carries no JSON body and takes no method-specific
        // parameters. Only the standard ones can be set.
        super(MapMe.this, "POST", REST_PATH, null, GetMeetingPointsResult.class);
      }

      @Override
      public GetMeetingPoints setAlt(String alt) {
        return (GetMeetingPoints) super.setAlt(alt);
      }

      @Override
      public GetMeetingPoints setFields(String fields) {
        return (GetMeetingPoints) super.setFields(fields);
      }

      @Override
      public GetMeetingPoints setKey(String key) {
        return (GetMeetingPoints) super.setKey(key);
      }

      @Override
      public GetMeetingPoints setOauthToken(String oauthToken) {
        return (GetMeetingPoints) super.setOauthToken(oauthToken);
      }

      @Override
      public GetMeetingPoints setPrettyPrint(Boolean prettyPrint) {
        return (GetMeetingPoints) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetMeetingPoints setQuotaUser(String quotaUser) {
        return (GetMeetingPoints) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetMeetingPoints setUserIp(String userIp) {
        return (GetMeetingPoints) super.setUserIp(userIp);
      }

      @Override
      public GetMeetingPoints set(String parameterName, Object value) {
        return (GetMeetingPoints) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeMeetingPoint.removeMeetingPoint".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeMeetingPoint.RemoveMeetingPoint#execute()} method to invoke
     * the remote operation.
     *
     * @param meetingPointId
     * @return the request
     */
    public RemoveMeetingPoint removeMeetingPoint(String meetingPointId) throws IOException {
      RemoveMeetingPoint result = new RemoveMeetingPoint(meetingPointId);
      initialize(result);
      return result;
    }

    public class RemoveMeetingPoint extends MapMeRequest<MapMeResultTO> {

      private static final String REST_PATH = "meetingpoint/{meetingPointId}";

      /**
       * Create a request for the method "mapMeMeetingPoint.removeMeetingPoint".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link RemoveMeetingPoint#execute()} method to invoke the
       * remote operation. <p> {@link
       * com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param meetingPointId
       */
      protected RemoveMeetingPoint(String meetingPointId) {
        super(MapMe.this, "POST", REST_PATH, null, MapMeResultTO.class);
        // This null check runs unconditionally in the constructor, so
        // setSuppressRequiredParameterChecks and setSuppressAllChecks on the builder do not switch
        // it off. The value fills the {meetingPointId} segment of REST_PATH when the URL is
        // expanded at execute time. For example, id "42" gives "meetingpoint/42" after the service
        // path.
        this.meetingPointId = com.google.api.client.util.Preconditions.checkNotNull(meetingPointId, "Required parameter meetingPointId must be specified.");
      }

      @Override
      public RemoveMeetingPoint setAlt(String alt) {
        return (RemoveMeetingPoint) super.setAlt(alt);
      }

      @Override
      public RemoveMeetingPoint setFields(String fields) {
        return (RemoveMeetingPoint) super.setFields(fields);
      }

      @Override
      public RemoveMeetingPoint setKey(String key) {
        return (RemoveMeetingPoint) super.setKey(key);
      }

      @Override
      public RemoveMeetingPoint setOauthToken(String oauthToken) {
        return (RemoveMeetingPoint) super.setOauthToken(oauthToken);
      }

      @Override
      public RemoveMeetingPoint setPrettyPrint(Boolean prettyPrint) {
        return (RemoveMeetingPoint) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public RemoveMeetingPoint setQuotaUser(String quotaUser) {
        return (RemoveMeetingPoint) super.setQuotaUser(quotaUser);
      }

      @Override
      public RemoveMeetingPoint setUserIp(String userIp) {
        return (RemoveMeetingPoint) super.setUserIp(userIp);
      }

      @Key
      private String meetingPointId;

      public String getMeetingPointId() {
        return meetingPointId;
      }

      public RemoveMeetingPoint setMeetingPointId(String meetingPointId) {
        this.meetingPointId = meetingPointId;
        return this;
      }

      @Override
      public RemoveMeetingPoint set(String parameterName, Object value) {
        return (RemoveMeetingPoint) super.set(parameterName, value);
      }
    }

  }

  /**
   * An accessor for creating requests from the MapMeUser collection.
   *
   * @return the resource collection
   */
  public MapMeUser mapMeUser() {
    return new MapMeUser();
  }

  public class MapMeUser {

    /**
     * Create a request for the method "mapMeUser.addUser".
     *
     * This request holds the parameters needed by the the mapMe server.  After setting any optional
     * parameters, call the {@link AddUser#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeUserRequest}
     * @return the request
     */
    public AddUser addUser(MapMeUserRequest content) throws IOException {
      AddUser result = new AddUser(content);
      initialize(result);
      return result;
    }

    public class AddUser extends MapMeRequest<MapMeUserTO> {

      private static final String REST_PATH = "addUser";

      /**
       * Create a request for the method "mapMeUser.addUser".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link AddUser#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.MapMeUserRequest}
       */
      protected AddUser(MapMeUserRequest content) {
        super(MapMe.this, "POST", REST_PATH, content, MapMeUserTO.class);
      }

      @Override
      public AddUser setAlt(String alt) {
        return (AddUser) super.setAlt(alt);
      }

      @Override
      public AddUser setFields(String fields) {
        return (AddUser) super.setFields(fields);
      }

      @Override
      public AddUser setKey(String key) {
        return (AddUser) super.setKey(key);
      }

      @Override
      public AddUser setOauthToken(String oauthToken) {
        return (AddUser) super.setOauthToken(oauthToken);
      }

      @Override
      public AddUser setPrettyPrint(Boolean prettyPrint) {
        return (AddUser) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public AddUser setQuotaUser(String quotaUser) {
        return (AddUser) super.setQuotaUser(quotaUser);
      }

      @Override
      public AddUser setUserIp(String userIp) {
        return (AddUser) super.setUserIp(userIp);
      }

      @Override
      public AddUser set(String parameterName, Object value) {
        return (AddUser) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeUser.removeUser".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeUser.RemoveUser#execute()} method to invoke the remote
     * operation.
     *
     * @return the request
     */
    public MapMeUser.RemoveUser removeUser() throws IOException {
      MapMeUser.RemoveUser result = new RemoveUser();
      initialize(result);
      return result;
    }

    public class RemoveUser extends MapMeRequest<MapMeResultTO> {

      private static final String REST_PATH = "user";

      /**
       * Create a request for the method "mapMeUser.removeUser".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link RemoveUser#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       */
      protected RemoveUser() {
        // The content is null and the path has no variable, so the request carries nothing beyond
        // the standard parameters.
        super(MapMe.this, "POST", REST_PATH, null, MapMeResultTO.class);
      }

      @Override
      public RemoveUser setAlt(String alt) {
        return (RemoveUser) super.setAlt(alt);
      }

      @Override
      public RemoveUser setFields(String fields) {
        return (RemoveUser) super.setFields(fields);
      }

      @Override
      public RemoveUser setKey(String key) {
        return (RemoveUser) super.setKey(key);
      }

      @Override
      public RemoveUser setOauthToken(String oauthToken) {
        return (RemoveUser) super.setOauthToken(oauthToken);
      }

      @Override
      public RemoveUser setPrettyPrint(Boolean prettyPrint) {
        return (RemoveUser) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public RemoveUser setQuotaUser(String quotaUser) {
        return (RemoveUser) super.setQuotaUser(quotaUser);
      }

      @Override
      public RemoveUser setUserIp(String userIp) {
        return (RemoveUser) super.setUserIp(userIp);
      }

      @Override
      public RemoveUser set(String parameterName, Object value) {
        return (RemoveUser) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeUser.setGCMRegToken".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeUser.SetGCMRegToken#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.GCMRegToken}
     * @return the request
     */
    public MapMeUser.SetGCMRegToken setGCMRegToken(GCMRegToken content) throws IOException {
      MapMeUser.SetGCMRegToken result = new SetGCMRegToken(content);
      initialize(result);
      return result;
    }

    public class SetGCMRegToken extends MapMeRequest<MapMeResultTO> {

      private static final String REST_PATH = "setGCMRegToken";

      /**
       * Create a request for the method "mapMeUser.setGCMRegToken".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link SetGCMRegToken#execute()} method to invoke the remote
       * operation. <p> {@link
       * com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.GCMRegToken}
       */
      protected SetGCMRegToken(GCMRegToken content) {
        super(MapMe.this, "POST", REST_PATH, content, MapMeResultTO.class);
      }

      @Override
      public SetGCMRegToken setAlt(String alt) {
        return (SetGCMRegToken) super.setAlt(alt);
      }

      @Override
      public SetGCMRegToken setFields(String fields) {
        return (SetGCMRegToken) super.setFields(fields);
      }

      @Override
      public SetGCMRegToken setKey(String key) {
        return (SetGCMRegToken) super.setKey(key);
      }

      @Override
      public SetGCMRegToken setOauthToken(String oauthToken) {
        return (SetGCMRegToken) super.setOauthToken(oauthToken);
      }

      @Override
      public SetGCMRegToken setPrettyPrint(Boolean prettyPrint) {
        return (SetGCMRegToken) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public SetGCMRegToken setQuotaUser(String quotaUser) {
        return (SetGCMRegToken) super.setQuotaUser(quotaUser);
      }

      @Override
      public SetGCMRegToken setUserIp(String userIp) {
        return (SetGCMRegToken) super.setUserIp(userIp);
      }

      @Override
      public SetGCMRegToken set(String parameterName, Object value) {
        return (SetGCMRegToken) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeUser.updateLocation".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeUser.UpdateLocation#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.LocationUpdate}
     * @return the request
     */
    public MapMeUser.UpdateLocation updateLocation(LocationUpdate content) throws IOException {
      MapMeUser.UpdateLocation result = new UpdateLocation(content);
      initialize(result);
      return result;
    }

    public class UpdateLocation extends MapMeRequest<MapMeResultTO> {

      /**
       * The path differs from the method name and is sent verbatim, so it must stay as written.
       */
      private static final String REST_PATH = "mapmeresultto";

      /**
       * Create a request for the method "mapMeUser.updateLocation".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link UpdateLocation#execute()} method to invoke the remote
       * operation. <p> {@link com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com
       * .google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to
       * initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.LocationUpdate}
       */
      protected UpdateLocation(LocationUpdate content) {
        super(MapMe.this, "POST", REST_PATH, content, MapMeResultTO.class);
      }

      @Override
      public UpdateLocation setAlt(String alt) {
        return (UpdateLocation) super.setAlt(alt);
      }

      @Override
      public UpdateLocation setFields(String fields) {
        return (UpdateLocation) super.setFields(fields);
      }

      @Override
      public UpdateLocation setKey(String key) {
        return (UpdateLocation) super.setKey(key);
      }

      @Override
      public UpdateLocation setOauthToken(String oauthToken) {
        return (UpdateLocation) super.setOauthToken(oauthToken);
      }

      @Override
      public UpdateLocation setPrettyPrint(Boolean prettyPrint) {
        return (UpdateLocation) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public UpdateLocation setQuotaUser(String quotaUser) {
        return (UpdateLocation) super.setQuotaUser(quotaUser);
      }

      @Override
      public UpdateLocation setUserIp(String userIp) {
        return (UpdateLocation) super.setUserIp(userIp);
      }

      @Override
      public UpdateLocation set(String parameterName, Object value) {
        return (UpdateLocation) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mapMeUser.uploadProfileImage".
     *
     * This request holds the parameters needed by the mapMe server.  After setting any optional
     * parameters, call the {@link MapMeUser.UploadProfileImage#execute()} method to invoke the
     * remote operation.
     *
     * @param content the {@link com.zalralin.justmapme.endpoints.model.ProfileImageTO}
     * @return the request
     */
    public MapMeUser.UploadProfileImage uploadProfileImage(ProfileImageTO content) throws IOException {
      MapMeUser.UploadProfileImage result = new UploadProfileImage(content);
      initialize(result);
      return result;
    }

    public class UploadProfileImage extends MapMeRequest<ProfileImageTO> {

      private static final String REST_PATH = "uploadProfileImage";

      /**
       * Create a request for the method "mapMeUser.uploadProfileImage".
       *
       * This request holds the parameters needed by the the mapMe server.  After setting any
       * optional parameters, call the {@link UploadProfileImage#execute()} method to invoke the
       * remote operation. <p> {@link
       * com.google.api.client.googleapis.services.AbstractGoogleClientRequest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.zalralin.justmapme.endpoints.model.ProfileImageTO}
       */
      protected UploadProfileImage(ProfileImageTO content) {
        // The response is parsed into a new ProfileImageTO. It is separate from the content object
        // passed in.
        super(MapMe.this, "POST", REST_PATH, content, ProfileImageTO.class);
      }

      @Override
      public UploadProfileImage setAlt(String alt) {
        return (UploadProfileImage) super.setAlt(alt);
      }

      @Override
      public UploadProfileImage setFields(String fields) {
        return (UploadProfileImage) super.setFields(fields);
      }

      @Override
      public UploadProfileImage setKey(String key) {
        return (UploadProfileImage) super.setKey(key);
      }

      @Override
      public UploadProfileImage setOauthToken(String oauthToken) {
        return (UploadProfileImage) super.setOauthToken(oauthToken);
      }

      @Override
      public UploadProfileImage setPrettyPrint(Boolean prettyPrint) {
        return (UploadProfileImage) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public UploadProfileImage setQuotaUser(String quotaUser) {
        return (UploadProfileImage) super.setQuotaUser(quotaUser);
      }

      @Override
      public UploadProfileImage setUserIp(String userIp) {
        return (UploadProfileImage) super.setUserIp(userIp);
      }

      @Override
      public UploadProfileImage set(String parameterName, Object value) {
        return (UploadProfileImage) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link MapMe}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy data wrapper, so JSON is read and written as bare
      // objects, not nested under a "data" key. Requests go to the root URL plus the service path
      // plus each REST_PATH. For example, the default root followed by "mapMe/v2/" and then
      // "addUser". The system property mapme.rootUrl, when set, replaces the default root (the
      // backend stand-in on this machine).
      super(
          transport,
          jsonFactory,
          System.getProperty("mapme.rootUrl", DEFAULT_ROOT_URL),
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link MapMe}. */
    @Override
    public MapMe build() {
      // Uses the package-private constructor. Clients with custom settings are created only here.
      // The public three-argument constructor always uses the defaults.
      return new MapMe(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // The library normalizes the value to end with "/". Because every REST_PATH is appended
      // after the root URL and service path, this setter and setServicePath move every request in
      // this client.
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link MapMeRequestInitializer}.
     */
    public Builder setMapMeRequestInitializer(
        MapMeRequestInitializer mapMeRequestInitializer) {
      // This fills the same single slot as setGoogleClientRequestInitializer, so whichever of the
      // two is called last is the one used. That initializer is then applied to every request
      // through initialize(...).
      return (Builder) super.setGoogleClientRequestInitializer(mapMeRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      // Accepts any GoogleClientRequestInitializer, not only a MapMeRequestInitializer, and
      // replaces one set earlier by either setter.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
