/*
 * Base for responses that parse their body as XML: it opens a UTF-8 StAX event reader over the
 * body and hands it to the subclass.
 */
package com.zallenor.http.api.client;

import com.zallenor.http.api.APIException;
import com.zallenor.utils.xml.StaxUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

public abstract class HttpClienletStaxResponse implements HttpClienletResponse,XMLStreamConstants {

	@Override
	public void readFromInputStream(InputStream in) throws APIException,IOException {
		try {
			// Only creating the reader can throw XMLStreamException here, so readFromXMLEvent must
			// report its own parse failures as APIException or IOException.
			XMLEventReader xmler = StaxUtils.createXMLEventReader(in,"utf-8");
			readFromXMLEvent(xmler);
		} catch (XMLStreamException e) {
			throw new APIException(e);
		}
	}
	
	public abstract void readFromXMLEvent(XMLEventReader xmler) throws APIException, IOException;

}
