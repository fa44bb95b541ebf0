/*
 * Stand-in for the ASUS AAE server: the relay's service area lookup (https://relay.example,
 * /aae/getservicearea) and the login of the service area it names (/aae/login). It is not the
 * real server: it signs in the accounts registered through AccountRegistrationService during this
 * run, checks the password typed, and answers status 5 for an unknown id and 1 for a wrong
 * password. A login hands out fresh tickets and the sso_flag the account was registered with.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class AaeService {
    /** The host AAEAuthenticator is sent to for the login; stubs/hosts points it here. */
    private static final String SERVICE_AREA = "account.example";

    static void install(StandInServer server) {
        server.handle("/aae/getservicearea", exchange -> {
            Document request = Xml.parse(StandInServer.body(exchange));
            String status = check(request);
            String area = "0".equals(status) ? "<servicearea>" + SERVICE_AREA + "</servicearea>" : "";
            reply(exchange, "getservicearea", "<status>" + status + "</status>" + area);
        });
        server.handle("/aae/login", exchange -> {
            Document request = Xml.parse(StandInServer.body(exchange));
            String status = check(request);
            StringBuilder xml = new StringBuilder("<status>" + status + "</status>");
            if ("0".equals(status)) {
                JSONObject user = AccountRegistrationService.user(Xml.text(request, "userid"));
                String mac = Xml.text(request, "devicemd5mac");
                xml.append("<usersvclevel>0</usersvclevel>")
                        .append("<cusid>").append(user.optString("cusid")).append("</cusid>")
                        .append("<userticket>").append(UUID.randomUUID().toString().replace("-", "")).append("</userticket>")
                        .append("<deviceid>").append(Xml.escape(mac.length() > 12 ? mac.substring(0, 12) : mac)).append("</deviceid>")
                        .append("<deviceticket>").append(UUID.randomUUID().toString().replace("-", "")).append("</deviceticket>")
                        .append("<relayinfo>relay.example:443</relayinfo>")
                        .append("<stuninfo>relay.example:3478</stuninfo>")
                        .append("<turninfo>relay.example:3478</turninfo>")
                        .append("<ssoflag>").append(Xml.escape(user.optString("sso_flag", "0"))).append("</ssoflag>");
            }
            reply(exchange, "login", xml.toString());
        });
    }

    /** "0" when the request's userid is registered and its passwd is that account's password. */
    static String check(Document request) {
        if (request == null) {
            return "7";
        }
        JSONObject user = AccountRegistrationService.user(Xml.text(request, "userid"));
        if (user == null) {
            return "5";
        }
        return user.optString("passwd").equals(Xml.text(request, "passwd")) ? "0" : "1";
    }

    private static void reply(HttpExchange exchange, String root, String children) throws IOException {
        StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">"
                + children + "<time>" + System.currentTimeMillis() + "</time></" + root + ">\n");
    }
}
