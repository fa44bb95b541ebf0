/*
 * Stand-in: the Baidu OpenAPI part of StandInServer, not the real service. The run registers users
 * with addUser; https://openapi.baidu.com/oauth/2.0/token signs one in with the password typed and
 * issues new tokens, and .../rest/2.0/passport/users/getLoggedInUser names the user an access
 * token belongs to.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BaiduService {
    /** uname -> password */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    /** access token -> uname */
    private static final Map<String, String> ACCESS = new ConcurrentHashMap<>();
    /** refresh token -> uname */
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();

    public static void addUser(String uname, String password) {
        USERS.put(uname, password);
    }

    /** The uname an access or refresh token was issued to, or null. */
    public static String ownerOf(String token) {
        return ACCESS.containsKey(token) ? ACCESS.get(token) : REFRESH.get(token);
    }

    public static void install(StandInServer server) {
        server.handle("/oauth/2.0/token", exchange -> {
            Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
            String uname = form.get("username");
            String password = uname == null ? null : USERS.get(uname);
            if (!"password".equals(form.get("grant_type")) || password == null
                    || !password.equals(form.get("password"))) {
                send(exchange, 401, Map.of("error", "invalid_grant",
                        "error_description", "user name or password is wrong"));
                return;
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            ACCESS.put(access, uname);
            REFRESH.put(refresh, uname);
            send(exchange, 200, Map.of("access_token", access, "refresh_token", refresh, "expires_in", 2592000,
                    "scope", "basic"));
        });
        server.handle("/rest/2.0/passport/users/getLoggedInUser", exchange -> {
            Map<String, String> form = StandInServer.form(exchange.getRequestURI().getRawQuery());
            form.putAll(StandInServer.form(StandInServer.body(exchange)));
            String token = form.get("access_token");
            String uname = token == null ? null : ACCESS.get(token);
            send(exchange, 200, uname == null
                    ? Map.of("error_code", 110, "error_msg", "Access token invalid or no longer valid")
                    : Map.of("uname", uname));
        });
    }

    private static void send(HttpExchange exchange, int status, Map<String, ?> answer) throws IOException {
        StandInServer.send(exchange, status, "application/json", new JSONObject(answer).toString());
    }
}
