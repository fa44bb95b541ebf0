/*
 * Signs a user in to the web storage service. authenticate builds an XML login body, sends it
 * through the inherited tryConnect, parses the XML reply into a status and a JSON object of API
 * settings, and packs the outcome into an AccountManager-style Bundle. The JSON token holds only
 * the API_CONFIG keys the reply contained, and the status alone decides success.
 */
package com.teltario.service.WebStorageAuthenticator;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.ASUSAccountAuthenticator.AAEHttp;
import com.teltario.service.AccountAuthenticator.ConstantValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Signs a user in to the web storage service. The reply's status goes through the same table as
 * the AAE replies; on success its API configuration, as JSON, is the token.
 */
public class AWSLogin extends AAEHttp {
    private static final String TAG = AWSLogin.class.getSimpleName();

    private static final String AWS_SERVER_URL = "https://api.storage.example";
    private static final String AWS_LOGIN_PATH = "/aws/login";
    private static final String RESPONSE_ELEMENT_TAG_AWSLOGIN = "awslogin";

    /**
     * The reply elements copied into the token. A child whose name matches one of these, in any
     * letter case, is stored under the spelling listed here.
     */
    private static final String[] API_CONFIG = { ConstantValue.AWS_APICONFIG_TOKEN,
            ConstantValue.AWS_APICONFIG_SEARCHSERVER, ConstantValue.AWS_APICONFIG_WEBRELAY,
            ConstantValue.AWS_APICONFIG_INFORELAY, ConstantValue.AWS_APICONFIG_PACKAGEDISPLAY,
            ConstantValue.AWS_APICONFIG_CAPACITY, ConstantValue.AWS_APICONFIG_EXPIREDATE };

    private final Context mContext;

    public AWSLogin(Context context) {
        mContext = context;
    }

    /**
     * errorCode is 0 on success, with the token under TOKEN_TYPE_AWS. A refused id or password
     * (status 1 or 5) sets AWS_SERVER_STATUS_AUTH_FAILED; any other failure, no reply included,
     * sets AWS_SERVER_STATUS_OTHER_ERR.
     */
    public Bundle authenticate(String name, String password) {
        Bundle result = new Bundle();
        // status stays null when no connection is made or no reply comes back, and that null goes
        // through IsResultSuccess like any other status.
        String status = null;
        JSONObject token = new JSONObject();

        HttpURLConnection urlConnection = (HttpURLConnection) getHttpClient(AWS_SERVER_URL, AWS_LOGIN_PATH);
        if (urlConnection != null) {
            // Name and password are escaped before they are inserted, so characters such as < or &
            // in a password cannot break or change the XML.
            String body = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><%s>\n"
                    + "  <userid>%s</userid>\n"
                    + "  <passwd>%s</passwd>\n"
                    + "</%s>\n", RESPONSE_ELEMENT_TAG_AWSLOGIN, escapeXml(name), escapeXml(password),
                    RESPONSE_ELEMENT_TAG_AWSLOGIN);
            String response = tryConnect(urlConnection, body);
            if (response != null) {
                status = parseResponseXML(response, token);
            }
        }

        int errorCode = IsResultSuccess(status);
        result.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        if (errorCode == ConstantValue.SERVER_STATUS_SUCCESS) {
            // The token goes into the result only on success, as a JSON string.
            result.putString(ConstantValue.TOKEN_TYPE_AWS, token.toString());
        } else if (errorCode == ConstantValue.SERVER_STATUS_AUTH_FAILED
                || errorCode == ConstantValue.SERVER_STATUS_NO_USER_EXIST) {
            result.putBoolean(ConstantValue.AWS_SERVER_STATUS_AUTH_FAILED, true);
        } else {
            result.putBoolean(ConstantValue.AWS_SERVER_STATUS_OTHER_ERR, true);
        }
        Log.d(TAG, "authenticate " + name + ": " + errorCode);
        return result;
    }

    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & is replaced first, because replacing it last would turn the &lt; made for < into
        // &amp;lt;. Example: a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Returns the reply's status and puts its API configuration into token. */
    private static String parseResponseXML(String inputXML, JSONObject token) {
        String status = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity expansion is off, and where the parser supports the feature, any DOCTYPE
            // makes parsing fail, so the reply cannot pull in external or nested entities.
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(inputXML.getBytes("UTF-8")));
            document.getDocumentElement().normalize();
            // Only the first awslogin element is read; a reply without one gives a null status.
            NodeList elements = getElementsByTag(document, RESPONSE_ELEMENT_TAG_AWSLOGIN);
            if (elements.getLength() == 0) {
                return null;
            }
            NodeList properties = elements.item(0).getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                // Whitespace text between elements, and empty elements, have no first child, so
                // this skip leaves only elements with content.
                if (property.getFirstChild() == null) {
                    continue;
                }
                String name = property.getNodeName();
                String value = property.getFirstChild().getNodeValue();
                if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_STATUS)) {
                    // If status appears more than once, the last value wins.
                    status = value;
                }
                for (String key : API_CONFIG) {
                    if (name.equalsIgnoreCase(key)) {
                        token.put(key, value);
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException | JSONException e) {
            // A parse or JSON failure is only printed. The status read so far, possibly null, is
            // still returned, and the token may hold only part of the settings.
            e.printStackTrace();
        }
        return status;
    }
}
