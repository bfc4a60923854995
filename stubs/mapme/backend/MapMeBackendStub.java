// Stand-in for the legacy MapMe REST backend (its root URL names a placeholder host that can't be had): a small
// in-memory HTTP server on this machine's loopback for the calls the add-friend screen makes, addUser and addFriend.
package mapme.backend;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeUserRequest;
import com.zalralin.justmapme.endpoints.model.MapMeUserTO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Serves POST {root}mapMe/v2/addUser and .../addFriend. A caller is known by the uid in its Authorization header
 * (the Firebase ID token the app sends; the Firebase Auth stand-in's token is "uid:issued-at"). Start: {@code java mapme.backend.MapMeBackendStub [port]}; it prints the root URL
 * to give the app as the system property mapme.rootUrl.
 */
public class MapMeBackendStub {

    private static final String SERVICE_PATH = "/_ah/api/mapMe/v2/";
    private static final int STATUS_USER_NAME_NOT_UNIQUE = 15;

    private final JsonFactory mJsonFactory = GsonFactory.getDefaultInstance();
    private final SecureRandom mRandom = new SecureRandom();
    /** Registered users by caller. */
    private final Map<String, MapMeUserTO> mUsers = new HashMap<>();
    private final HttpServer mServer;

    public MapMeBackendStub(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(SERVICE_PATH + "addUser", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                MapMeUserRequest request = readBody(exchange);
                if (token == null) {
                    answer(exchange, 401, null);
                } else {
                    answer(exchange, 200, addUser(token.split(":")[0], request.getUsername()));
                }
            }
        });
        mServer.createContext(SERVICE_PATH + "addFriend", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                MapMeUserRequest request = readBody(exchange);
                MapMeFriendTO friend = findUser(request.getUsername(), request.getSharedPassword());
                answer(exchange, friend != null ? 200 : 404, friend);
            }
        });
        mServer.start();
    }

    /** The root URL of this server, for MapMe.Builder. */
    public String getRootUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/_ah/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Registers the caller on its first call with a new user id and shared password; a given user name is taken
     * unless another user has it (status 15).
     */
    private synchronized MapMeUserTO addUser(String caller, String userName) {
        MapMeUserTO user = mUsers.get(caller);
        if (user == null) {
            user = new MapMeUserTO();
            user.setUserId(UUID.randomUUID().toString());
            user.setSharedPassword(String.format("%06d", mRandom.nextInt(1000000)));
            mUsers.put(caller, user);
        }
        user.setStatus(0);
        if (userName != null && !userName.equals(user.getUsername())) {
            if (findUserByName(userName) != null) {
                user.setStatus(STATUS_USER_NAME_NOT_UNIQUE);
            } else {
                user.setUsername(userName);
            }
        }
        return user;
    }

    private MapMeUserTO findUserByName(String userName) {
        for (MapMeUserTO user : mUsers.values()) {
            if (userName.equals(user.getUsername())) {
                return user;
            }
        }
        return null;
    }

    /** The user with this name and shared password, or null. */
    private synchronized MapMeFriendTO findUser(String userName, String sharedPassword) {
        MapMeUserTO user = userName != null ? findUserByName(userName) : null;
        if (user == null || !user.getSharedPassword().equals(sharedPassword)) {
            return null;
        }
        MapMeFriendTO friend = new MapMeFriendTO();
        friend.setId(user.getUserId());
        friend.setName(user.getUsername());
        // the first marker until the caller picks one
        friend.setMarkerType(0);
        return friend;
    }

    /** The JSON body; the client gzips it. */
    private MapMeUserRequest readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return mJsonFactory.fromInputStream(in, MapMeUserRequest.class);
    }

    private void answer(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body != null ? mJsonFactory.toByteArray(body) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        MapMeBackendStub server = new MapMeBackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MapMe backend stand-in: -Dmapme.rootUrl=" + server.getRootUrl());
    }
}
