/*
 * Stand-in for the web storage (AWS) sign-in (https://api.storage.example, /aws/login) that
 * AWSLogin posts to. It is not the real service: it signs in the accounts registered through
 * AccountRegistrationService during this run, checks the password typed (status 5 for an unknown
 * id, 1 for a wrong password), and on success answers a fresh token with the account's API
 * configuration.
 */
package standin;

import java.util.UUID;

import org.w3c.dom.Document;

public class WebStorageService {

    static void install(StandInServer server) {
        server.handle("/aws/login", exchange -> {
            Document request = Xml.parse(StandInServer.body(exchange));
            String status = AaeService.check(request);
            StringBuilder xml = new StringBuilder("<status>" + status + "</status>");
            if ("0".equals(status)) {
                String user = Xml.escape(Xml.text(request, "userid"));
                xml.append("<token>").append(UUID.randomUUID().toString().replace("-", "")).append("</token>")
                        .append("<searchserver>service.storage.example</searchserver>")
                        .append("<webrelay>www.storage.example</webrelay>")
                        .append("<inforelay>storage.example</inforelay>")
                        .append("<packagedisplay>Free storage for ").append(user).append("</packagedisplay>")
                        .append("<capacity>5120</capacity>")
                        .append("<expiredare>").append(System.currentTimeMillis() + 365L * 24 * 3600 * 1000).append("</expiredare>");
            }
            StandInServer.send(exchange, 200, "text/xml",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<awslogin>" + xml + "</awslogin>\n");
        });
    }
}
