/*
 * Sends one request body over an HTTP connection per call to process and passes the reply body to
 * a response object. Timeouts, extra headers, the URL and an optional proxy live on the instance
 * and are applied to a fresh URLConnection on every call. process connects, lets sendRequest write
 * the body, then lets recvResponse read the reply; subclasses override those two hooks to
 * transform bodies in transit. Equality and hashing use only the normalized URL.
 */
package com.zallenor.http.api.client;

import com.zallenor.http.api.APIException;
import com.zallenor.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class HttpClienlet {

    private static final Logger log = Logger.getLogger(HttpClienlet.class);

	/**
	 * Both default to 0, which URLConnection treats as waiting without limit.
	 */
	private int connTimeout, readTimeout;
	private Map<String, String> reqProps = new HashMap<String, String>();
	private String url;
	private Proxy proxy;
	
	protected HttpClienlet(String url,Proxy proxy) throws MalformedURLException {
		if(url == null){
			throw new MalformedURLException("incorrect url:" + url);
		}
		this.url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
		this.proxy = proxy;
	}
	
	protected HttpClienlet(String url) throws MalformedURLException {
		this(url,null);
	}
	
	protected HttpClienlet(String url,String proxyhost,int proxyport) throws MalformedURLException {
		this(url,new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyhost,proxyport)));
	}

	public void addRequestProperty(String key, String value) {
		reqProps.put(key, value);
	}
	
	public void process(HttpClienletRequest req, HttpClienletResponse rsp) throws APIException, IOException {
		URLConnection conn; 
		if(proxy == null){
			conn = new URL(url).openConnection();
		}else{
			conn = new URL(url).openConnection(proxy);
		}

		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		if (!reqProps.isEmpty()) {
			for (String key : reqProps.keySet()) {
				conn.addRequestProperty(key, reqProps.get(key));
			}
		}
		// Headers have to be added before this call, because URLConnection rejects request
		// properties once it is connected.
		conn.connect();

		// send request
		OutputStream out = conn.getOutputStream();
		// The output stream is closed before the input stream is requested, so the whole body is
		// sent before the reply is read.
		try {
			sendRequest(req,out);
			out.flush();
		} finally {
			out.close();
		}

		// receive response
		InputStream in = conn.getInputStream();
		try {
			recvResponse(rsp,in);
		} finally {
			in.close();
		}
	}
	
	protected void sendRequest(HttpClienletRequest req,OutputStream out) throws APIException, IOException{
		if(log.isTraceEnabled()){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// With trace on, the request is serialized twice, once for the log and once for the
			// wire, so sendToOutputStream must write the same bytes on every call.
			req.sendToOutputStream(baos);
	    	log.trace("tx xml:" + new String(baos.toByteArray(),"utf-8"));
		}
        req.sendToOutputStream(out);
	}
	
	protected void recvResponse(HttpClienletResponse rsp, InputStream in) throws APIException, IOException{
		if(log.isTraceEnabled()){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The body is buffered whole for logging, which drains in, so a stream over the buffer
			// takes its place for the response object.
			IOUtils.copyIO(in,baos);
	    	log.trace("rx xml:" + new String(baos.toByteArray(),"utf-8"));
	    	in = new ByteArrayInputStream(baos.toByteArray()); 
		}
        rsp.readFromInputStream(in);
	}
	
	public String getURL(){
		return url;
	}
	
	public Proxy getProxy(){
		return proxy;
	}

	public int hashCode() {
		return (url==null)?0:url.hashCode();
	}

	public int getConnTimeout() {
		return connTimeout;
	}

	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	
	public boolean equals(Object obj){
		boolean equal = false;
		if(this == obj){
			equal = true;
		}else if(obj instanceof HttpClienlet){
			HttpClienlet other = (HttpClienlet)obj;
			if(this.url != null){
				equal = this.url.equals(other.url);
			}	
		}
		return equal;
	}
}
