/*
 * Sends a registration call to a fixed account host as form-style parameters and keeps the parsed
 * reply. fnStart encodes the map into a body, posts it with the inherited helpers, parses the
 * WSResult element and stores the result code, description, return data type and return data in
 * static fields. The getters read those fields after fnStart; each fnStart clears them first, so a
 * failed call leaves them null. Failures here are silent, with no log lines.
 */
package com.teltario.service.asuscloud.client;

import android.net.Uri;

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

	private static final String ASUS_ACCOUNT_HOST = "https://registration.example";
	private static final String REGISTER_PATH = "/ws/awscusinfo.asmx/call";

	// --- Receiving Parameters
	private static String mRegistStatus = null;

	private static String mRegistStatusDesc = null;

	private static String mRegistReturnDataType = null;

	private static String mRegistReturnData = null;

	/**
	 * Called first in fnStart, so any early return leaves every field null and fnIsSuccess gives
	 * 99.
	 */
	private static void clearData() {
		mRegistStatus = null;
		mRegistStatusDesc = null;
		mRegistReturnDataType = null;
		mRegistReturnData = null;
	}

	/**
	 * params must not be null, since generateParams walks its key set directly.
	 */
	public static void fnStart(Map<String, String> params) {
		clearData();

		HttpURLConnection urlConnection = (HttpURLConnection) getHttpClient(
				ASUS_ACCOUNT_HOST, REGISTER_PATH);
		if (urlConnection == null) {
			return;
		}

		String strXMLBody = generateParams(params);
		String strResponseXML = tryConnect(urlConnection, strXMLBody);
		if (strResponseXML == null) {
			return;
		}
		parseResponseXML(strResponseXML);
	}

	/**
	 * ResultCode goes through the same mapping as the relay status, so only "0" to "7" keep their
	 * numbers.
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

	/**
	 * Every pair gets a leading "&", the first one too: {a=1, b=2} gives "&a=1&b=2", in the map's
	 * iteration order, with each value percent-encoded. An empty map gives "", which is still written
	 * as the body.
	 */
	private static String generateParams(Map<String, String> params) {

		StringBuffer param = new StringBuffer();
		for (String key : params.keySet()) {
			param.append("&");
			// Keys are appended as given; only values are encoded, so "a b&c" becomes "a%20b%26c".
			param.append(key).append("=").append(Uri.encode(params.get(key)));
		}

		return param.toString();
	}

	/**
	 * Parse, configuration and I/O errors are printed and swallowed, leaving the fields as
	 * clearData set them.
	 */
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
			document.getDocumentElement().normalize();

			// Only the first WSResult in the document is read.
			NodeList elements = getElementsByTag(document,
					RESPONSE_REGIST_TAG_WSRESULT);
			int iElementLength = elements.getLength();
			if (iElementLength == 0) {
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
	 * Names match case-insensitively, so <resultcode> also fills mRegistStatus; an empty element
	 * is skipped and its field stays null, and a ReturnData whose first child is an element yields
	 * a null value.
	 */
	private static void getProperties(Node nodeElement) {
		NodeList properties = nodeElement.getChildNodes();
		int iPropertiesLength = properties.getLength();
		for (int j = 0; j < iPropertiesLength; ++j) {
			Node property = properties.item(j);

			if (property.getFirstChild() != null) {
				String name = property.getNodeName();
				String value = property.getFirstChild().getNodeValue();

				if (name.equalsIgnoreCase(RESPONSE_REGIST_TAG_RESULTCODE)) {
					mRegistStatus = value;
				} else if (name
						.equalsIgnoreCase(RESPONSE_REGIST_TAG_RESULTDESC)) {
					mRegistStatusDesc = value;
				} else if (name
						.equalsIgnoreCase(RESPONSE_REGIST_TAG_RETURNDATATYPE)) {
					mRegistReturnDataType = value;
				} else if (name.equalsIgnoreCase(RESPONSE_REGIST_TAG_RETURNDATA)) {
					mRegistReturnData = value;
				}
			}
		}
	}
}
