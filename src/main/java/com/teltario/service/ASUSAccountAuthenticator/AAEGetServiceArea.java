/*
 * Asks the relay server for the service area that serves a user. fnStart builds an XML body with
 * the escaped user ID and password, posts it through the inherited connection helpers, parses the
 * reply and stores its status, area URL and time stamp in static fields. The getters only read
 * those fields, so their values mean something only after fnStart returns, and each fnStart
 * replaces the previous results. Because the fields are static, all callers share one set of
 * results.
 */
package com.teltario.service.ASUSAccountAuthenticator;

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

public class AAEGetServiceArea extends AAEHttp {
	private static final String TAG = AAEGetServiceArea.class.getSimpleName();

	private static final String AEE_GETSERVICEAREA_PATH = "/aae/getservicearea";

	// --- Receiving Parameters
	private static String mServerStatus = null;

	private static String mServiceAreaURL = null;

	private static String mPayLoadTimeStamp = null;

	/**
	 * Runs first in fnStart so a request that fails midway leaves nulls rather than the previous
	 * call's values; fnIsSuccess then reports 99.
	 */
	private static void clearData() {
		mServerStatus = null;
		mServiceAreaURL = null;
		mPayLoadTimeStamp = null;
	}

	public static void fnStart(String strName, String strPWD) {
		clearData();

		HttpURLConnection urlConnection = (HttpURLConnection) getHttpClient(
				AEE_RELAYSERVER_URL, AEE_GETSERVICEAREA_PATH);
		if (urlConnection == null) {
			Log.e(TAG, "start(), Error!! failed to getHttpClient()...");
			return;
		}

		String strXMLBody = generateXMLBody(strName, strPWD);
		String strResponseXML = tryConnect(urlConnection, strXMLBody);
		if (strResponseXML == null) {
			Log.e(TAG, "start(), Error!! failed to tryConnect()...");
			return;
		}
		parseResponseXML(strResponseXML);
	}

	/**
	 * 0 means success and 1 to 7 are server errors; 99 covers a missing status, whether the
	 * request failed or the reply lacked the element.
	 */
	public static int fnIsSuccess() {
		return IsResultSuccess(mServerStatus);
	}

	public static String fneGetServerAreaURL() {
		return mServiceAreaURL;
	}

	public static String fnGetPayloadTimeStamp() {
		return mPayLoadTimeStamp;
	}

	/**
	 * The tag name fills both the opening and the closing %s; for password "x&y" the body holds
	 * <passwd>x&amp;y</passwd>. A null argument stays null after escaping, and String.format
	 * prints it as the text "null".
	 */
	private static String generateXMLBody(String strUserID, String strPasswd) {
		String XMLbody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<%s>\n"
				+ "  <userid>%s</userid>\n"
				+ "  <passwd>%s</passwd>\n"
				+ "</%s>\n";

		return String.format(XMLbody,
				RESPONSE_ELEMENT_TAG_GETSERVICEAREA, escapeXml(strUserID),
				escapeXml(strPasswd), RESPONSE_ELEMENT_TAG_GETSERVICEAREA);
	}

	// Escapes markup characters so user input stays element text
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// "&" goes first so entities added later are not escaped twice: "a<b" becomes "a&lt;b",
		// not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private static void parseResponseXML(String inputXML) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document document = documentBuilder.parse(new ByteArrayInputStream(
					inputXML.getBytes("UTF-8")));
			// Merging adjacent text nodes lets each child's first child hold its whole text, which
			// getProperties relies on.
			document.getDocumentElement().normalize();

			// The search covers the whole document, root included, and only the first match is
			// read.
			NodeList elements = getElementsByTag(document,
					RESPONSE_ELEMENT_TAG_GETSERVICEAREA);
			int iElementLength = elements.getLength();
			if (iElementLength == 0) {
				Log.e(TAG, "parseResponseXML(), no elements for this TAG: "
						+ RESPONSE_ELEMENT_TAG_GETSERVICEAREA);
				return;
			}
			getProperties(elements.item(0));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whitespace text nodes between elements have no children and are skipped; for
	 * <status>0</status> the field gets "0", a repeated name keeps its last value, and unknown
	 * names are ignored.
	 */
	private static void getProperties(Node nodeElement) {
		NodeList properties = nodeElement.getChildNodes();
		int iPropertiesLength = properties.getLength();
		for (int j = 0; j < iPropertiesLength; ++j) {
			Node property = properties.item(j);

			if (property.getFirstChild() != null) {
				String name = property.getNodeName();
				String value = property.getFirstChild().getNodeValue();

				if (name.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_STATUS)) {
					mServerStatus = value;
				} else if (name
						.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_SERVICEAREA)) {
					mServiceAreaURL = value;
				} else if (name
						.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_TIME)) {
					mPayLoadTimeStamp = value;
				}
			}
		}
	}
}
