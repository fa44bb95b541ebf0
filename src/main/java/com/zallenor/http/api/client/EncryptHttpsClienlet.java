/*
 * Extends the HTTPS client so that bodies travel AES-encrypted and Base64-encoded. A request is
 * first serialized into memory, then encrypted, encoded and written. The whole response is read
 * into memory, decoded and decrypted, and only then handed to the response object as a byte
 * stream. One cipher is built once when the class loads, from the same system property the plain
 * encrypting client uses, and is shared by every instance and both directions. Each body is logged
 * at trace level as cleartext and in wire form.
 */
package com.zallenor.http.api.client;

import com.zallenor.http.api.APIException;
import com.zallenor.http.api.APIServlet;
import com.zallenor.utils.IOUtils;
import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;
import com.zallenor.utils.crypto.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;

import org.apache.log4j.Logger;

public class EncryptHttpsClienlet extends HttpsClienlet {
	
	private static final Logger log = Logger.getLogger(EncryptHttpClienlet.class);
	
	// shared AES cipher for request and response bodies
	private static AESCipher cipher;
	
	static{
		// The key is read only at class load, so later changes to the property have no effect.
		// When the property is unset, or getInstance throws, cipher stays null. The key bytes come
		// from getBytes with the platform default charset.
		try {
			String key = System.getProperty(APIServlet.KEY_PROPERTY);
			cipher = key == null ? null : AESCipher.getInstance(key.getBytes());
			log.debug("cipher initialized.");
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}
	
	protected EncryptHttpsClienlet(String url) throws MalformedURLException {
		super(url);
	}

	protected EncryptHttpsClienlet(String url,String proxyhost,int proxyport) throws MalformedURLException {
		super(url,new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyhost,proxyport)));
	}
	
	protected EncryptHttpsClienlet(String url,Proxy proxy) throws MalformedURLException {
		super(url,proxy);
	}
	
	@Override
	protected void sendRequest(HttpClienletRequest req, OutputStream out)
			throws APIException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		req.sendToOutputStream(baos);
		log.trace("tx xml:" + new String(baos.toByteArray(),"utf-8"));
		try {
			byte[] secret = Base64.encodeToByte(cipher.encrypt(baos.toByteArray()));
			log.trace("tx raw:" + new String(secret,"utf-8"));
			out.write(secret);
		} catch (CryptoException e) {
			throw new APIException(e);
		}
	}

	@Override
	protected void recvResponse(HttpClienletResponse rsp, InputStream in)
			throws APIException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IOUtils.copyIO(in,baos);
		log.trace("rx raw:" + new String(baos.toByteArray(),"utf-8"));
		try {
			byte[] clear = cipher.decrypt(Base64.decodeFast(baos.toByteArray()));
			log.trace("rx xml:" + new String(clear,"utf-8"));
			rsp.readFromInputStream(new ByteArrayInputStream(clear));
		} catch (CryptoException e) {
			throw new APIException(e);
		}
	}
	
}
