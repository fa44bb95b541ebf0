/*
 * Sends a registration request to a fixed account host and keeps the parsed reply in static
 * fields. fnStart clears those fields, opens a connection through the inherited getHttpClient, and
 * posts the parameter map as an "&key=value" string through tryConnect. It then hands the reply
 * text to parseResponseXML, which copies the children of the first result element into the fields.
 * Callers read the outcome through fnIsSuccess and the getters after fnStart returns. Because the
 * fields are static, each fnStart call replaces the results of the previous one for every caller.
 */
package com.teltario.service.ASUSAccountAuthenticator;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AAERegisteService extends AAEHttp {
    private static final String TAG = AAERegisteService.class.getSimpleName();

    /**
     * These hold the results of the latest fnStart. Each stays null until the reply supplies it,
     * and all of them are reset at the start of every call.
     */
    private static String mRegistStatus = null;
    private static String mRegistStatusDesc = null;
    private static String mRegistReturnDataType = null;
    private static String mRegistReturnData = null;

    /**
     * getHttpClient joins this host directly with REGISTER_PATH, so it must carry no trailing
     * slash.
     */
    private static final String ASUS_ACCOUNT_HOST = "https://account.service.example";
    private static final String REGISTER_PATH = "/ws/awscusinfo.asmx/call";

    private static void clearData() {
        mRegistStatus = null;
        mRegistStatusDesc = null;
        mRegistReturnDataType = null;
        mRegistReturnData = null;
    }

    public AAERegisteService() {
    }


    /**
     * If the connection cannot be built or the request fails, the fields keep the nulls set by
     * clearData, so fnIsSuccess returns 99 and no exception reaches the caller for those cases.
     */
    public static void fnStart(Map<String, String> params) {
        Log.v(TAG, "************************  AAERegisteService, start   ****************************");

        // Clearing first keeps a status left by an earlier call from being reported as the outcome
        // of this one.
        clearData();

        // The cast holds for both schemes, since HttpsURLConnection extends HttpURLConnection.
        HttpURLConnection urlConnection = (HttpURLConnection) getHttpClient(ASUS_ACCOUNT_HOST, REGISTER_PATH);

        if (null == urlConnection) {
            Log.v(TAG, "start(), Error!! failed to getHttpClient()...");
        } else {
            String strXMLBody = generateParams(params);
            String strResponseXML = tryConnect(urlConnection, strXMLBody);
            if (null == strResponseXML) {
                Log.v(TAG, "start(), Error!! failed to tryConnect()...");
            } else {
                parseResponseXML(strResponseXML);
                Log.v(TAG, "************************  AAERegisteService, end   ****************************");
            }
        }
    }

    /**
     * Delegates to IsResultSuccess on the stored result code. It returns 0 on success, 1 to 7 for
     * known failures, and 99 if no code was parsed.
     */
    public static int fnIsSuccess() {
        return IsResultSuccess(mRegistStatus);
    }

    public static String fneGetRegistStatusDesc() {
        return mRegistStatusDesc;
    }

    public static String fnGetRegistReturnDataType() {
        return mRegistReturnDataType;
    }

    public static String fnGetRegistReturnData() {
        return mRegistReturnData;
    }


    //
    //  PRIVATE functions
    //

    private static String generateParams(Map<String, String> params) {
        // Builds "&key=value" pairs in keySet order with a leading "&". For {a=1, b=2} in that
        // order, the result is "&a=1&b=2". Keys are appended as given and values percent-encoded
        // (UTF-8), so "a&b c" is sent as "a%26b%20c". An empty map yields "".
        StringBuffer param = new StringBuffer();
        for (String key : params.keySet()) {
            param = param.append("&");
            param = param.append(key).append("=").append(Uri.encode(params.get(key)));
        }
        return param.toString();
    }


    /**
     * Parses the reply, takes the first result element found anywhere in the document and reads
     * its children. Parse and I/O errors are printed and leave the fields as they were, which is
     * null after clearData.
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
            // The parser reads a byte stream, so the text is turned into UTF-8 bytes first.
            // normalize then merges adjacent text nodes, so each property's text arrives as a
            // single first child.
            final Document document = documentBuilder.parse(new ByteArrayInputStream(inputXML.getBytes("UTF-8")));
            document.getDocumentElement().normalize();

            NodeList elements = getElementsByTag(document, RESPONSE_REGIST_TAG_WSRESULT);
            int iElementLength = elements.getLength();
            if (0 == iElementLength) {
                Log.v(TAG, "parseResponseXML(), no elements for this TAG: " + RESPONSE_REGIST_TAG_WSRESULT);
            } else {

                // Any further result elements in the reply are ignored.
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
     * Walks only the direct children of the result element. Whitespace text nodes between elements
     * have no child and are skipped, and so are empty elements. An element whose first child is
     * not text yields a null value. Names match without regard to case, unknown names are ignored,
     * and a repeated name keeps its last value.
     */
    private static void getProperties(Node nodeElement) {
        //find the property at each children in node...
        final NodeList properties = nodeElement.getChildNodes();

        for (int j = 0; j < properties.getLength(); j++) {
            final Node property = properties.item(j);
            if (null != property.getFirstChild()) {
                final String name = property.getNodeName();
                final String value = property.getFirstChild().getNodeValue();

                if (name.equalsIgnoreCase(RESPONSE_REGIST_TAG_RESULTCODE)) {
                    mRegistStatus = value;
                } else if (name.equalsIgnoreCase(RESPONSE_REGIST_TAG_RESULTDESC)) {
                    mRegistStatusDesc = value;
                } else if (name.equalsIgnoreCase(RESPONSE_REGIST_TAG_RETURNDATATYPE)) {
                    mRegistReturnDataType = value;
                } else if (name.equalsIgnoreCase(RESPONSE_REGIST_TAG_RETURNDATA)) {
                    mRegistReturnData = value;
                }
            }
        }
    }

}
