/*
 * Stand-in for the account registration web service (https://account.service.example,
 * /ws/awscusinfo.asmx/call) that AAERegisteService posts to. It is not the real service: it keeps
 * the accounts registered since the server started in memory, and AaeService and WebStorageService sign
 * them in. The reply is a WSResult document: ResultCode 1 for a new account, 0 for an id that is
 * already registered, 7 for a request without a login.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountRegistrationService {
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();

    /** The registration's ParaJson (login, passwd, country, sso_flag, ...) and its cusid, or null. */
    static JSONObject user(String login) {
        return login == null ? null : USERS.get(login);
    }

    static void install(StandInServer server) {
        USERS.clear();
        server.handle("/ws/awscusinfo.asmx/call", exchange -> {
            String paraJson = StandInServer.form(StandInServer.body(exchange)).get("ParaJson");
            JSONObject para = null;
            try {
                para = paraJson == null ? null : (JSONObject) new JSONTokener(paraJson).nextValue();
            } catch (Exception e) {
                // answered as a bad request below
            }
            String login = para == null ? "" : para.optString("login", "");
            String code;
            String desc;
            if (login.isEmpty()) {
                code = "7";
                desc = "no login given";
            } else if (USERS.putIfAbsent(login, para) != null) {
                code = "0";
                desc = login + " is already registered";
            } else {
                code = "1";
                desc = "registered " + login;
                try {
                    para.put("cusid", String.valueOf(100000 + USERS.size()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<WSResult><ResultCode>" + code + "</ResultCode><ResultDesc>" + Xml.escape(desc)
                    + "</ResultDesc><ReturnDataType>text</ReturnDataType><ReturnData>" + Xml.escape(login)
                    + "</ReturnData></WSResult>\n");
        });
    }
}
