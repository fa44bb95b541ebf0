package com.zallenor.http.api;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

/**
 * Request model of a StaxAPIServlet. It fills itself from the events of the request body. A
 * payload it cannot accept is reported as an APIException, which becomes the error status.
 */
public interface StaxRequestModel {
	public void readXMLEvent(XMLEventReader reader) throws XMLStreamException,
			APIException;
}
