/*
 * Collects a response body into an in-memory buffer that can be read back as bytes after the
 * exchange finishes.
 */
package com.zallenor.http.api.client;

import com.zallenor.http.api.APIException;
import com.zallenor.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayHttpClienletResponse implements HttpClienletResponse {

	/**
	 * Never reset, so reading a second body appends it after the first.
	 */
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	@Override
	public void readFromInputStream(InputStream in) throws APIException, IOException {
		IOUtils.copyIO(in,baos);

	}
	
	public byte[] getByteArray(){
		return baos.toByteArray();
		
	}

}
