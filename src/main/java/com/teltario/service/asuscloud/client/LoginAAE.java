/*
 * Performs a login request against a server area URL and keeps the parsed reply in static fields
 * for later reads. fnStart clears all previous results and builds an XML login body from the
 * credentials, the hashed MAC address and the device model. It sends the body through the
 * connection helpers inherited from AAEHttp and parses the XML reply into the fields. The fn
 * getters then return those values, so they reflect only the most recent fnStart call, and after
 * any failed step the fields keep their cleared values.
 */
package com.teltario.service.asuscloud.client;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoginAAE extends AAEHttp {
	
	private static final String TAG = "LoginAAE";
	
	private static final String AEE_LOGIN_PATH = "/aae/login";
	
	/**
	 * These fields are shared by every caller: each fnStart overwrites them, and the getters
	 * return whatever the last call left.
	 */
	private static String mServerStatus = null;
	private static String mUserSVClevel = null;
	private static String mCUSID = null;
	private static String mUserTicket = null;
	
	private static String mDeviceID = null;
	private static String mDeviceTicket = null;
	/**
	 * getProperties fills these arrays in response order, and the matching count tells how many
	 * leading slots hold values; fnStart sizes each array to eight.
	 */
	private static String[] mRelayInfo = null;
	private static String[] mStunInfo = null;
	private static String[] mTurnInfo = null;
	
	private static String mPayLoadTimeStamp = null;
	private static String mSSOFlag = null;
	
	private static int mRelayCount = 0;
	private static int mStunCount = 0;
	private static int mTurnCount = 0;

	/**
	 * Resets every field so that a failed login cannot leave values from an earlier login visible
	 * through the getters; this includes nulling the three server arrays.
	 */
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
	
	public static void fnStart(String strServerAreaURL, String strMACAddress_MD5, String strName, String strPWD)
	{
		clearData();
		// The arrays are allocated after clearData, which nulls them, and before parsing, because
		// getProperties stores into these slots by index.
		mRelayInfo = new String[8];
		mStunInfo = new String[8];
		mTurnInfo = new String[8];
		
		HttpURLConnection urlConnection = (HttpURLConnection) getHttpClient(strServerAreaURL, AEE_LOGIN_PATH);
		
		if ( urlConnection == null) {
			Log.e(TAG, "start(), Error!! failed to getHttpClient()...");
		} else {
			String strXMLBody = generateXMLBody(strName, strPWD, strMACAddress_MD5);
			String strResponseXML = tryConnect(urlConnection, strXMLBody);
			// When the reply is null nothing is parsed, so fnIsSuccess then passes a null status
			// to IsResultSuccess.
			if ( strResponseXML == null ) {
				Log.e(TAG, "start(), Error!! failed to tryConnect()...");
			} else {
				parseResponseXML(strResponseXML);
			}
		}
	}

	/**
	 * The result comes from the inherited IsResultSuccess, applied to the status text taken from
	 * the reply.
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
	 * Only the first fnGetSIPCount entries are set; the later slots stay null.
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

	/* Escapes XML special characters so values can be placed inside element text */
	private static String escapeXml(String value) {
		if ( value == null )
			return null;
		// Ampersands must be replaced first, or the entities added by later replacements would be
		// escaped again; "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private static String generateXMLBody(String strUserID, String strPasswd, String strMACAddress_MD5) {
		String strPermission = "0";
		String strDeviceService = "";
		
		String strDeviceName = Build.MODEL;
		
		String format = 
				"<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
				"<login>\n" +
				"  <userid>%s</userid>\n" +
				"  <passwd>%s</passwd>\n" +
				"  <devicemd5mac>%s</devicemd5mac>\n" +
				"  <devicename>%s</devicename>\n" +
				"  <deviceservice>%s</deviceservice>\n" +
				"  <devicetype>%s</devicetype>\n" +
				"  <permission>%s</permission>\n" +
				"</login>\n";

		// Only the caller and device values are escaped, because they can contain markup
		// characters; the device service, device type and permission values are fixed here.
		String strXMLRequest = String.format(
				format, 
				escapeXml(strUserID),
				escapeXml(strPasswd),
				escapeXml(strMACAddress_MD5),
				escapeXml(strDeviceName),
				strDeviceService,
				"13",
				strPermission);
		return strXMLRequest;
	}
	
	
	private static void parseResponseXML(String inputXML)
	{
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Do not resolve external entities from the server response
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The bytes are encoded as UTF-8 to match the encoding that the reply is parsed with.
			Document document = builder.parse(new ByteArrayInputStream(inputXML.getBytes("UTF-8")));
			// Merging adjacent text nodes lets getProperties read a whole value from the first
			// child of each element.
			document.getDocumentElement().normalize();

			NodeList element = getElementsByTag(document, RESPONSE_ELEMENT_TAG_LOGIN);
			int point = element.getLength();
			if ( point == 0 ) {
				Log.e(TAG, "parseResponseXML(), no elements for this TAG: " + RESPONSE_ELEMENT_TAG_LOGIN);
			} else {
				// Only the first matching login element is read, and any further ones are ignored.
				Node node = element.item(0);
				getProperties(node);	
			}
		} catch (ParserConfigurationException e) {
			// Parse failures are only printed, so the fields stay as fnStart cleared them and the
			// status remains null.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void getProperties(Node nodeElement)
	{
		NodeList properties = nodeElement.getChildNodes();
		
		for ( int i = 0; i < properties.getLength(); i++ ) {
			Node subnode = properties.item(i);
			Node subsubnode = subnode.getFirstChild();
			// Empty elements, and the whitespace text nodes between elements, have no child and
			// are skipped.
			if ( subsubnode==null )
				continue;
			
			String nodeName = subnode.getNodeName();
			String nodeValue = subnode.getFirstChild().getNodeValue();
				
			// Names are matched ignoring case. A repeated single-valued element overwrites the
			// earlier value, while each repeated relay, STUN or TURN element takes the next slot;
			// for example, two relay elements fill slots 0 and 1 and leave the count at 2.
			if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_STATUS) ) {
				mServerStatus = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_USERSVCLEVEL) ) {
				mUserSVClevel = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_UCSID) ) {
				mCUSID = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_USERTICKET) ) {
				mUserTicket = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_DEVICEID) ) {
				mDeviceID = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_DEVICETICKET) ) {
				mDeviceTicket = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_RELAYINFO) ) {
				mRelayInfo[mRelayCount] = nodeValue;
				mRelayCount++;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_STUNINFO) ) {
				mStunInfo[mStunCount] = nodeValue;
				mStunCount++;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_TURNINFO) ) {
				mTurnInfo[mTurnCount] = nodeValue;
				mTurnCount++;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_TIME) ) {
				mPayLoadTimeStamp = nodeValue;
			} else if ( nodeName.equalsIgnoreCase(RESPONSE_ATTRIBUTE_TAG_SSOFLAG) ) {
				mSSOFlag = nodeValue;
			}
		}
	}
}
