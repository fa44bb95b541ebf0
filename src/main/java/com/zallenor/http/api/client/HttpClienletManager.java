/*
 * Caches one plain client and one encrypting client per URL in static maps, so all callers share
 * those instances along with their timeouts and headers. Both getters synchronize on the class,
 * which guards the HashMaps.
 */
package com.zallenor.http.api.client;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class HttpClienletManager {

    private static final Logger log = Logger.getLogger(HttpClienletManager.class);
    
	private static final Map<String,HttpClienlet> clientMap = new HashMap<String,HttpClienlet>();
	private static final Map<String,HttpClienlet> encryptClientMap = new HashMap<String,HttpClienlet>();
	
	public static synchronized HttpClienlet getHttpClienlet(String url) throws MalformedURLException{
		HttpClienlet c = clientMap.get(url);
		if(c == null){
			c = new HttpClienlet(url);
			clientMap.put(c.getURL(),c);
		}
		log.debug("HttpClienlet connect to " + c.getURL());
		return c;
	}
	
	public static synchronized HttpClienlet getEncryptHttpClienlet(String url) throws MalformedURLException{
		HttpClienlet c = encryptClientMap.get(url);
		if(c == null){
			c = new EncryptHttpClienlet(url);
			encryptClientMap.put(c.getURL(),c);
		}
		log.debug("EncryptHttpClienlet connect to " + c.getURL());
		return c;
	}
}
