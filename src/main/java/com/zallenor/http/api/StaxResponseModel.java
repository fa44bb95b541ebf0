package com.zallenor.http.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Reply of a StaxAPIServlet. It writes the whole document, start and end included.
 */
public interface StaxResponseModel {
	public void writeXMLStream(XMLStreamWriter writer) throws XMLStreamException;
}
