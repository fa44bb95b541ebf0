/*
 * Base for requests that build their body as XML: it opens a UTF-8 StAX writer over the output
 * stream and lets the subclass write to it.
 */
package com.zallenor.http.api.client;

import com.zallenor.http.api.APIException;
import com.zallenor.utils.xml.StaxUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class HttpClienletStaxRequest implements HttpClienletRequest,XMLStreamConstants {
	
	public void sendToOutputStream(OutputStream out) throws APIException, IOException {
		try {
			XMLStreamWriter xmlsw = StaxUtils.createXMLStreamWriter(out,"utf-8");
			// Only creating the writer can throw XMLStreamException here, and nothing here flushes
			// or closes it; both are left to sendToXMLStream.
			sendToXMLStream(xmlsw);
		} catch (XMLStreamException e) {
			throw new APIException(e);
		}
	}
	
	public abstract void sendToXMLStream(XMLStreamWriter xmlsw) throws APIException, IOException;

}
