/*
 * Stand-in: the OneDrive (Live) part of StandInServer, not the real service. The run registers users
 * with addUser; https://login.live.com/oauth20_token.srf signs one in with the password typed and
 * issues new tokens, and https://apis.live.net/v5.0/me describes the user an access token belongs to.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class OneDriveService {
    /** login -> {password, display name, id} */
    private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    /** access token -> login */
    private static final Map<String, String> ACCESS = new ConcurrentHashMap<>();
    /** refresh token -> login */
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();

    public static void addUser(String login, String password, String name) {
        USERS.put(login, new String[] {password, name, UUID.randomUUID().toString()});
    }

    /** The login an access or refresh token was issued to, or null. */
    public static String ownerOf(String token) {
        return ACCESS.containsKey(token) ? ACCESS.get(token) : REFRESH.get(token);
    }

    public static void install(StandInServer server) {
        server.handle("/oauth20_token.srf", exchange -> {
            Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
            String login = form.get("username");
            String[] user = login == null ? null : USERS.get(login);
            if (!"password".equals(form.get("grant_type")) || user == null || !user[0].equals(form.get("password"))) {
                send(exchange, 400, Map.of("error", "invalid_grant",
                        "error_description", "The user name or password is incorrect."));
                return;
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            ACCESS.put(access, login);
            REFRESH.put(refresh, login);
            // The answer gives expires_in 3600, but ACCESS and REFRESH never drop a token, so
            // every token issued stays valid for the whole run, unlike the real service, whose
            // access tokens expire.
            send(exchange, 200, Map.of("token_type", "bearer", "expires_in", 3600,
                    "scope", String.valueOf(form.get("scope")), "access_token", access, "refresh_token", refresh));
        });
        server.handle("/v5.0/me", exchange -> {
            String token = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("access_token");
            String login = token == null ? null : ACCESS.get(token);
            if (login == null) {
                send(exchange, 401, Map.of("error", Map.of("code", "request_token_invalid",
                        "message", "The access token isn't valid.")));
                return;
            }
            String[] user = USERS.get(login);
            // Only id and name are answered, while the real Live API's /me also gives fields such
            // as first_name and last_name.
            send(exchange, 200, Map.of("id", user[2], "name", user[1]));
        });
    }

    private static void send(HttpExchange exchange, int status, Map<String, ?> answer) throws IOException {
        StandInServer.send(exchange, status, "application/json", new JSONObject(answer).toString());
    }
}
