/*
 * Provides the shared HTTP plumbing that the login and registration services inherit.
 * getHttpClient opens a configured connection for a base URL plus path, and tryConnect sends an
 * optional body and returns the reply text. getElementsByTag and IsResultSuccess help read the XML
 * reply. Callers take a connection from getHttpClient, pass it once to tryConnect, then parse the
 * returned string themselves. All methods are static and hold no state between calls, and
 * connection and I/O failures are printed and reported as null rather than thrown.
 */
package com.teltario.service.ASUSAccountAuthenticator;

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

    /**
     * The constructor is protected because the class is used through its static methods and by the
     * subclasses that extend it.
     */
    protected AAEHttp() {
    }

    protected static URLConnection getHttpClient(String strURL, String para) {
        URLConnection urlConnection;

        if (strURL.toLowerCase().startsWith("https://")) {
            Log.i(TAG, "[HTTPS Protocol]:  " + strURL + para);
            urlConnection = getHttpClient_HTTPS(strURL, para);
        } else {
            Log.i(TAG, "[HTTP  Protocol]:  " + strURL + para);
            urlConnection = getHttpClient_HTTP(strURL, para);
        }

        // The fixed cookie is set only on a connection that was actually created. It must be set
        // before tryConnect calls connect(), because request properties cannot be changed once a
        // connection is connected.
        if (urlConnection != null) {
            addHTTPPara(urlConnection, "Cookie", "ONE_VER=1_0; path=/; sid=0001");
        }

        return urlConnection;
    }

    private static void addHTTPPara(URLConnection urlConnection, String strField, String strProperty) {
        urlConnection.setRequestProperty(strField, strProperty);
    }


    /**
     * Connects, writes strXMLBody only if it is non-null, and reads the reply only when the status
     * is 200. Any other status, or an IOException at any step, gives null. Because the builders
     * enable output, writing a body makes HttpURLConnection send a POST; with a null body no
     * output stream is opened.
     */
    protected static String tryConnect(HttpURLConnection urlConnection, String strXMLBody) {
        try {
            Log.i(TAG, "tryConnect ...");
            urlConnection.connect();

            if (strXMLBody != null) {
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(strXMLBody);
                writer.flush();
                writer.close();
            }

            // getResponseCode completes the request and blocks until the status line arrives or
            // the builder's read timeout expires. An expired timeout surfaces as an IOException
            // and so yields null.
            final int status = urlConnection.getResponseCode();

            showHttpHeader(urlConnection);

            String strResponseXML = null;
            if (HttpURLConnection.HTTP_OK == status) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer response = new StringBuffer();
                String line;
                // readLine drops each line terminator and '\n' is appended in its place, so a
                // reply "<a>\r\n</a>" comes back as "<a>\n</a>\n", and a non-empty reply always
                // ends in a newline.
                while ((line = reader.readLine()) != null) {
                    response.append(line + '\n');
                }
                reader.close();
                strResponseXML = response.toString();
            } else {
                Log.e(TAG, "tryConnect(), Error! HTTP response code = " + status);
                return null;
            }

            return strResponseXML;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block disconnects on every path, including the early return for a
            // non-200 status, so each connection object serves exactly one request.
            urlConnection.disconnect();
        }
        return null;
    }


    /**
     * Searches the whole document, not only the root's direct children, and returns matches in
     * document order. A missing tag gives an empty list of length 0 rather than null, which is
     * what the callers test for.
     */
    protected static NodeList getElementsByTag(Document document, String strElementTag) {
        NodeList elements = document.getElementsByTagName(strElementTag);

        Log.i(TAG, "getElementsByTag(), TAG= " + strElementTag + ",  element size()= " + elements.getLength());

        return elements;
    }


    /**
     * Maps a server status string, compared without regard to case, to a code: 0 for success, 1 to
     * 7 for the known failure statuses in the order tested, and 99 for null or any unrecognized
     * text. For example, a status matching SERVER_STATUS_NO_RIGHT yields 4, while the null status
     * left after a failed request yields 99.
     */
    protected static int IsResultSuccess(String ServerStatus) {
        int iSuccess = 99;

        if (null != ServerStatus) {
            if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_SUCCESS)) {
                iSuccess = 0;
                Log.i(TAG, "fnIsSuccess(). Success ~~ ");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_AUTH_FAILED)) {
                iSuccess = 1;
                Log.e(TAG, "fnIsSuccess(). Failed!! Authentication Fail (ticket is expired)");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_INVALID_SERVICE_ID)) {
                iSuccess = 2;
                Log.e(TAG, "fnIsSuccess(). Failed!! Invalid Service ID (ticket is not found)");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_NO_DEVICE_EXIT)) {
                iSuccess = 3;
                Log.e(TAG, "fnIsSuccess(). Failed!! No Device Exist");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_NO_RIGHT)) {
                iSuccess = 4;
                Log.e(TAG, "fnIsSuccess(). Failed!! No Right");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_NO_USER_EXIST)) {
                iSuccess = 5;
                Log.e(TAG, "fnIsSuccess(). Failed!! No User Exist");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_SERVICE_ERROR)) {
                iSuccess = 6;
                Log.e(TAG, "fnIsSuccess(). Failed!! Service error");
            } else if (0 == ServerStatus.compareToIgnoreCase(SERVER_STATUS_INVALID_XML)) {
                iSuccess = 7;
                Log.e(TAG, "fnIsSuccess(). Failed!! Invalid xml document");
            }
        }

        return iSuccess;
    }


    //
    //  PRIVATE functions
    //

    private static HttpURLConnection getHttpClient_HTTP(String strURL, String para) {

        // Joins strURL and para into one URL and configures a connection for it. A malformed
        // result returns null before anything is opened.
        URL url = null;

        try {
            url = new URL(strURL + para);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            Log.e(TAG, "getHttpClient_HTTP, URL: " + url.toString());

            // openConnection only creates the object and sends nothing; no traffic happens until
            // tryConnect calls connect(), which is why the properties below can still be set here.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // 60 seconds per blocking read.
            urlConnection.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
            // Caching is off so that every call reaches the server instead of reusing a stored
            // reply.
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept-Encoding", "UTF-8");
            urlConnection.setRequestProperty("Charsert", "UTF-8");
            // Output must be enabled before connecting so that tryConnect can write a request
            // body.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            return urlConnection;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    private static HttpsURLConnection getHttpClient_HTTPS(String strURL, String para) {

        URL url = null;

        try {
            url = new URL(strURL + para);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept-Encoding", "UTF-8");
            urlConnection.setRequestProperty("Charsert", "UTF-8");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            return urlConnection;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return null;
    }


    private static void showHttpHeader(HttpURLConnection urlConnection) {
        final Map<String, List<String>> mapHeader = urlConnection.getHeaderFields();

        final Set<String> setKeys = mapHeader.keySet();
        final String[] astrKeys = setKeys.toArray(new String[setKeys.size()]);
    }

}
