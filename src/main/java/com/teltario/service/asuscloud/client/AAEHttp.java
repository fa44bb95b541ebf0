/*
 * Supplies the HTTP plumbing that the request classes inherit. getHttpClient opens a configured
 * HttpURLConnection or HttpsURLConnection for a base URL plus a path and adds the fixed cookie.
 * tryConnect writes a request body and returns the reply text, and IsResultSuccess turns a server
 * status string into an integer code. A caller opens a connection, hands it with its body to
 * tryConnect, parses the returned text itself, then maps the status it found. Each connection
 * serves one request, because tryConnect disconnects it on every path.
 */
package com.teltario.service.asuscloud.client;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AAEHttp extends AAEConstData {

	private static final String TAG = AAEHttp.class.getSimpleName();

	protected AAEHttp() {
	}

	protected static URLConnection getHttpClient(String strURL, String para) {
		URLConnection urlConnection;

		// --- Check if change from http to https
		if (strURL.toLowerCase().startsWith("https://")) {
			urlConnection = getHttpClient_HTTPS(strURL, para);
		} else {
			urlConnection = getHttpClient_HTTP(strURL, para);
		}

		// --- Add Cookie Info.
		addHTTPPara(urlConnection, "Cookie", AEE_COOKIE);

		return urlConnection;
	}

	private static void addHTTPPara(URLConnection urlConnection,
			String strField, String strProperty) {
		urlConnection.setRequestProperty(strField, strProperty);
	}

	/**
	 * Returns the body only on HTTP 200, with each line followed by "\n", so "a\r\nb" comes back
	 * as "a\nb\n"; any other code or an IOException gives null. The writer and the reader use the
	 * platform default charset.
	 */
	protected static String tryConnect(HttpURLConnection urlConnection,
			String strXMLBody) {
		String strResponseXML = null;

		try {
			urlConnection.connect();

			// The body has to be written and closed before getResponseCode, since asking for the
			// code sends the request and ends output.
			if (strXMLBody != null) {
				OutputStreamWriter writer = new OutputStreamWriter(
						urlConnection.getOutputStream());
				writer.write(strXMLBody);
				writer.flush();
				writer.close();
			}

			int iResponseCode = urlConnection.getResponseCode();
			showHttpHeader(urlConnection);

			if (HttpURLConnection.HTTP_OK == iResponseCode) {

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()));
				StringBuffer response = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line + "\n");
				}
				reader.close();

				strResponseXML = response.toString();
			}else{
				Log.e(TAG, "tryConnect(), Error! HTTP response code = " + iResponseCode);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so a connection is good for one tryConnect only.
			urlConnection.disconnect();
		}

		return strResponseXML;
	}

	protected static NodeList getElementsByTag(Document document,
			String strElementTag) {
		return document.getElementsByTagName(strElementTag);
	}

	/**
	 * Null and any unlisted string give 99; compareToIgnoreCase only folds case, so " 0" with a
	 * space also gives 99 rather than 0.
	 */
	protected static int IsResultSuccess(String ServerStatus) {
		int iSuccess = 99;

		if (ServerStatus == null) {
			return iSuccess;
		}

		if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_SUCCESS) == 0) {
			iSuccess = 0;
		} else if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_AUTH_FAILED) == 0) {
			Log.e(TAG,
					"fnIsSuccess(). Failed!! Authentication Fail (ticket is expired)");
			iSuccess = 1;
		} else if (ServerStatus
				.compareToIgnoreCase(SERVER_STATUS_INVALID_SERVICE_ID) == 0) {
			Log.e(TAG,
					"fnIsSuccess(). Failed!! Invalid Service ID (ticket is not found)");
			iSuccess = 2;
		} else if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_NO_DEVICE_EXIT) == 0) {
			Log.e(TAG, "fnIsSuccess(). Failed!! No Device Exist");
			iSuccess = 3;
		} else if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_NO_RIGHT) == 0) {
			Log.e(TAG, "fnIsSuccess(). Failed!! No Right");
			iSuccess = 4;
		} else if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_NO_USER_EXIST) == 0) {
			Log.e(TAG, "fnIsSuccess(). Failed!! No User Exist");
			iSuccess = 5;
		} else if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_SERVICE_ERROR) == 0) {
			Log.e(TAG, "fnIsSuccess(). Failed!! Service error");
			iSuccess = 6;
		} else if (ServerStatus.compareToIgnoreCase(SERVER_STATUS_INVALID_XML) == 0) {
			Log.e(TAG, "fnIsSuccess(). Failed!! Invalid xml document");
			iSuccess = 7;
		}

		return iSuccess;
	}

	/**
	 * Sets a read timeout but no connect timeout; setDoOutput(true) makes HttpURLConnection send
	 * the request as POST by default. A malformed URL or a failure to open gives null.
	 */
	private static HttpURLConnection getHttpClient_HTTP(String strURL,
			String para) {
		URL url;
		HttpURLConnection urlConnection;
		try {
			url = new URL(strURL + para);
			Log.e(TAG, "getHttpClient_HTTP, URL: " + url.toString());

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Accept-Encoding", "UTF-8");
			urlConnection.setRequestProperty("Charsert", "UTF-8");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return urlConnection;
	}

	/**
	 * Same settings as the plain helper; the cast holds because getHttpClient sends only https
	 * URLs here.
	 */
	private static HttpsURLConnection getHttpClient_HTTPS(String strURL,
			String para) {
		URL url;
		HttpsURLConnection urlConnection;

		try {
			url = new URL(strURL + para);

			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Accept-Encoding", "UTF-8");
			urlConnection.setRequestProperty("Charsert", "UTF-8");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return urlConnection;
	}

	private static void showHttpHeader(HttpURLConnection urlConnection) {
		Map<String, List<String>> mapHeader = urlConnection.getHeaderFields();
		Set<String> setKeys = mapHeader.keySet();

		String[] keys = setKeys.toArray(new String[setKeys.size()]);
	}
}
