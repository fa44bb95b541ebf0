/*
 * Stand-in for the au sign-in service (oa.connect.auone.jp), not the real service. The run registers
 * users with addUser; the sign-in page asks for the au ID and password and redirects a registered
 * user to the app's redirect_uri with a fresh code, else it shows the form again with a refusal.
 * Its token endpoint trades a code that page issued (once, for the same client_id and
 * redirect_uri) for a fresh access token; any other code is refused with invalid_grant.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuService {
    private static final String PATH = "/net/opi/hny_oauth_rt_net/cca";
    /** au ID -> password */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();

    /** Codes the sign-in page issued and not yet traded: code -> {au ID, client_id, redirect_uri}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    public static void addUser(String auId, String password) {
        USERS.put(auId, password);
    }

    public static void install(StandInServer server) {
        AuService service = new AuService();
        server.handle(PATH, service::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        if ("OpenAPIAcpt".equals(query.get("ID"))) {
            signIn(exchange, query, form.get("au_id"), form.get("password"));
        } else if ("OpenAPITokenCodeReq".equals(query.get("ID"))) {
            form.putAll(query);
            token(exchange, form);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "unknown ID");
        }
    }

    private void signIn(HttpExchange exchange, Map<String, String> query, String auId, String password)
            throws IOException {
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null || query.get("client_id") == null || !"code".equals(query.get("response_type"))) {
            StandInServer.send(exchange, 400, "text/plain", "redirect_uri, client_id and response_type=code are needed");
        } else if (auId == null || password == null || !password.equals(USERS.get(auId))) {
            StandInServer.send(exchange, 200, "text/html", "<html><body>"
                    + (auId == null ? "" : "<p>The au ID or password is wrong.</p>")
                    + "<form method=\"post\" action=\"" + PATH + "?"
                    + exchange.getRequestURI().getRawQuery().replace("&", "&amp;") + "\">au ID <input name=\"au_id\">"
                    + " Password <input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Sign in\">"
                    + "</form></body></html>");
        } else {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[] {auId, query.get("client_id"), redirectUri});
            String state = query.get("state");
            exchange.getResponseHeaders().set("Location", redirectUri + "?code=" + code
                    + (state != null ? "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) : ""));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String code = form.get("code");
        String[] grant = code != null ? codes.remove(code) : null;
        if (!"authorization_code".equals(form.get("grant_type")) || grant == null
                || !grant[1].equals(form.get("client_id")) || !grant[2].equals(form.get("redirect_uri"))) {
            StandInServer.send(exchange, 400, "application/json",
                    "{\"error\":\"invalid_grant\",\"error_description\":\"unknown or used authorization code\"}");
            return;
        }
        StandInServer.send(exchange, 200, "application/json", "{\"access_token\":\"" + UUID.randomUUID()
                + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"uid\":\"" + grant[0].replace("\"", "") + "\"}");
    }
}
