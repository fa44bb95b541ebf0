/*
 * Logs a device in against a caller-supplied server and keeps the parsed reply in static fields.
 * fnStart resets the fields and allocates the relay, STUN and TURN arrays. It then posts an XML
 * login document built from the credentials, the device MD5 MAC and the device model, and parses
 * the reply's first login element into the fields. fnIsSuccess and the getters report only the
 * latest fnStart, so they must be called after it, and every caller shares the same results. The
 * three server lists fill in reply order, each with its own count, and slots past the count stay
 * null.
 */
package com.teltario.service.ASUSAccountAuthenticator;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoginAAE extends AAEHttp {
    private static final String TAG = "LoginAAE";

    /**
     * These are reply values from the latest fnStart. Each is null until the reply supplies it,
     * and clearData resets all of them at the start of every call.
     */
    private static String mServerStatus = null;
    private static String mUserSVClevel = null;
    private static String mCUSID = null;
    private static String mUserTicket = null;
    private static String mDeviceID = null;
    private static String mDeviceTicket = null;
    /**
     * Server lists filled in the order the reply gives them; the matching counts give how many
     * leading slots hold values.
     */
    private static String[] mRelayInfo = null;
    private static String[] mStunInfo = null;
    private static String[] mTurnInfo = null;

    private static String mPayLoadTimeStamp = null;

    private static String mSSOFlag = null;

    /**
     * Each count is both the number of entries stored so far and the index of the next free slot
     * in its array.
     */
    private static int mRelayCount = 0;
    private static int mStunCount = 0;
    private static int mTurnCount = 0;

    private static final String AEE_LOGIN_PATH = "/aae/login";

    private static void clearData() {
        mServerStatus = null;
        mUserSVClevel = null;
        mCUSID = null;
        mUserTicket = null;
        mDeviceID = null;
        mDeviceTicket = null;

        mRelayInfo = null;
        mStunInfo = null;
        mTurnInfo = null;

        mPayLoadTimeStamp = null;

        mSSOFlag = null;

        mRelayCount = 0;
        mStunCount = 0;
        mTurnCount = 0;
    }

    public LoginAAE() {
    }


    /**
     * The arrays are allocated after clearData because clearData sets them to null and
     * getProperties writes into them by index; each has room for eight entries. On a connection or
     * HTTP failure the arrays stay allocated but empty, the counts stay 0, and fnIsSuccess returns
     * 99.
     */
    public static void fnStart(String strServerAreaURL, String strMACAddress_MD5, String strName, String strPWD) {
        Log.v(TAG, "************************  Login(), start   ****************************");

        clearData();

        mRelayInfo = new String[8];
        mStunInfo = new String[8];
        mTurnInfo = new String[8];

        HttpURLConnection urlConnection = (HttpURLConnection) getHttpClient(strServerAreaURL, AEE_LOGIN_PATH);

        if (null == urlConnection) {
            Log.e(TAG, "start(), Error!! failed to getHttpClient()...");
        } else {
            String strXMLBody = generateXMLBody(strName, strPWD, strMACAddress_MD5);
            String strResponseXML = tryConnect(urlConnection, strXMLBody);
            if (null == strResponseXML) {
                Log.e(TAG, "start(), Error!! failed to tryConnect()...");
            } else {
                parseResponseXML(strResponseXML);

                Log.v(TAG, "************************  Login(), end   ****************************");
            }
        }
    }

    /**
     * Returns the status code from the last reply: 0 on success, 1 to 7 for known failures, and 99
     * if no status element was parsed, which includes every failed request.
     */
    public static int fnIsSuccess() {
        return IsResultSuccess(mServerStatus);
    }

    public static String fnGetCUSID() {
        return mCUSID;
    }

    public static String fnGetUserTicket() {
        return mUserTicket;
    }

    public static String fnGetDeviceID() {
        return mDeviceID;
    }

    public static String fnGetDeviceTicket() {
        return mDeviceTicket;
    }

    /**
     * Returns the internal array itself, not a copy, as the STUN and TURN getters also do. Only
     * the first fnGetSIPCount() slots are filled, and the array is null until fnStart has run.
     */
    public static String[] fnGetSIPServer() {
        return mRelayInfo;
    }

    public static String[] fnGetSTUNServer() {
        return mStunInfo;
    }

    public static String[] fnGetTURNServer() {
        return mTurnInfo;
    }

    public static String fnGetSSOFlag() {
        return mSSOFlag;
    }

    public static int fnGetSIPCount() {
        return mRelayCount;
    }

    public static int fnGetSTUNCount() {
        return mStunCount;
    }

    public static int fnGetTURNCount() {
        return mTurnCount;
    }


    //
    //  PRIVATE functions
    //

    private static String generateXMLBody(String strUserID, String strPasswd, String strMACAddress_MD5) {
        String strDeviceName = Build.MODEL;

        // Every caller-supplied value and the device model go through escapeXml before formatting,
        // so a password "a<b" is sent as "a&lt;b". devicetype and permission are fixed values, and
        // deviceservice is always sent empty.
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\" ?><login>\n" +
                        "  <userid>%s</userid>\n" +
                        "  <passwd>%s</passwd>\n" +
                        "  <devicemd5mac>%s</devicemd5mac>\n" +
                        "  <devicename>%s</devicename>\n" +
                        "  <deviceservice></deviceservice>\n" +
                        "  <devicetype>%s</devicetype>\n" +
                        "  <permission>%s</permission>\n" +
                        "</login>\n",
                escapeXml(strUserID),
                escapeXml(strPasswd),
                escapeXml(strMACAddress_MD5),
                escapeXml(strDeviceName),
                "13",
                "0"
        );
    }

    // escapes XML special characters so values cannot alter the request document
    private static String escapeXml(String text) {
        // A null value is passed through unchanged, and String.format then writes it into the body
        // as the literal text "null".
        if (text == null) {
            return null;
        }
        // "&" is replaced first so the ampersands of the entities added afterwards are not escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }


    /**
     * Parsed the same way as the registration reply, but keyed on the login element. Only the
     * first match is read, and parse or I/O errors are printed and leave the fields as clearData
     * set them.
     */
    private static void parseResponseXML(String inputXML) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so the server response cannot pull in external entities
            documentBuilderFactory.setExpandEntityReferences(false);
            try {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            DocumentBuilder documentBuilder = null;

            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // normalize merges adjacent text nodes, so getProperties can take each value from a
            // single first child.
            final Document document = documentBuilder.parse(new ByteArrayInputStream(inputXML.getBytes("UTF-8")));
            document.getDocumentElement().normalize();

            NodeList elements = getElementsByTag(document, RESPONSE_ELEMENT_TAG_LOGIN);
            int iElementLength = elements.getLength();
            if (0 == iElementLength) {
                Log.e(TAG, "parseResponseXML(), no elements for this TAG: " + RESPONSE_ELEMENT_TAG_LOGIN);
            } else {
                Node nodeElement = elements.item(0);

                getProperties(nodeElement);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the direct children of the login element and skips whitespace text nodes and empty
     * elements, though the logged count still includes them. Single-valued names keep their last
     * occurrence, while relay, STUN and TURN entries are appended. For example, relay elements
     * "r1" then "r2" give mRelayInfo {"r1", "r2", null, ...} and mRelayCount 2. Each array holds
     * eight entries, so a reply may carry at most eight of any one kind.
     */
    private static void getProperties(Node nodeElement) {
        //find the property at each children in node...
        final NodeList properties = nodeElement.getChildNodes();
        Log.i(TAG, "numbder of property: " + properties.getLength());
        Log.i(TAG, "================ Property List ====================");
        for (int j = 0; j < properties.getLength(); j++) {
            final Node property = properties.item(j);
            if (null != property.getFirstChild()) {
                final String name = property.getNodeName();
                final String value = property.getFirstChild().getNodeValue();

                if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_STATUS)) {
                    mServerStatus = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_USERSVCLEVEL)) {
                    mUserSVClevel = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_UCSID)) {
                    mCUSID = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_USERTICKET)) {
                    mUserTicket = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_DEVICEID)) {
                    mDeviceID = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_DEVICETICKET)) {
                    mDeviceTicket = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_RELAYINFO)) {
                    // The count is used as the index before it is incremented, so entries keep
                    // their reply order starting at slot 0.
                    mRelayInfo[mRelayCount] = value;
                    mRelayCount++;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_STUNINFO)) {
                    mStunInfo[mStunCount] = value;
                    mStunCount++;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_TURNINFO)) {
                    mTurnInfo[mTurnCount] = value;
                    mTurnCount++;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_TIME)) {
                    mPayLoadTimeStamp = value;
                } else if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_SSOFLAG)) {
                    mSSOFlag = value;
                }
            }
        }
        Log.i(TAG, "===================================================");
    }
}
