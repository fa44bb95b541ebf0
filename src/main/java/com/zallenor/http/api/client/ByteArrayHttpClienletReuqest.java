/*
 * Wraps a fixed byte array as a request body and writes all of it unchanged on each send, so the
 * same body can be sent again, as trace logging needs.
 */
package com.zallenor.http.api.client;

import com.zallenor.http.api.APIException;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayHttpClienletReuqest implements HttpClienletRequest {
	
	byte[] bytes;
	public ByteArrayHttpClienletReuqest(byte[] bytes){
		this.bytes = bytes;
		
	}
	@Override
	public void sendToOutputStream(OutputStream out) throws APIException,
			IOException {
		out.write(bytes);

	}

}
