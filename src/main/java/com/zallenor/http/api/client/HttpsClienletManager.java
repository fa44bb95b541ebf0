/*
 * Caches one plain HTTPS client and one encrypting HTTPS client per URL in static maps. Settings
 * made on a returned client are therefore seen by later callers with the same URL. Both getters
 * synchronize on the class, which guards the HashMaps.
 */
package com.zallenor.http.api.client;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class HttpsClienletManager {

    private static final Logger log = Logger.getLogger(HttpClienletManager.class);
    
	private static final Map<String,HttpsClienlet> clientMap = new HashMap<String,HttpsClienlet>();
	private static final Map<String,HttpsClienlet> encryptClientMap = new HashMap<String,HttpsClienlet>();
	
	public static synchronized HttpsClienlet getHttpsClienlet(String url) throws MalformedURLException{
		HttpsClienlet c = clientMap.get(url);
		if(c == null){
			c = new HttpsClienlet(url);
			clientMap.put(c.getURL(),c);
		}
		log.debug("HttpClienlet connect to " + c.getURL());
		return c;
	}
	
	public static synchronized HttpsClienlet getEncryptHttpsClienlet(String url) throws MalformedURLException{
		HttpsClienlet c = encryptClientMap.get(url);
		if(c == null){
			c = new EncryptHttpsClienlet(url);
			encryptClientMap.put(c.getURL(),c);
		}
		log.debug("EncryptHttpClienlet connect to " + c.getURL());
		return c;
	}
}
