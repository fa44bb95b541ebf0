/*
 * Splits the work between a request model that pulls its own field from the StAX event stream and
 * a response model that writes the answer straight to a stream writer. newRequestModel supplies a
 * fresh SquareRequest each time, and processRequest captures n and the current time as finals, so
 * the writer uses those fixed values whenever it runs.
 */
package com.zallenor.http.example;

import com.zallenor.http.api.APIException;
import com.zallenor.http.api.HttpRequestWrapper;
import com.zallenor.http.api.HttpResponseWrapper;
import com.zallenor.http.api.KeyedRequestModel;
import com.zallenor.http.api.StaxAPIServlet;
import com.zallenor.http.api.StaxRequestModel;
import com.zallenor.http.api.StaxResponseModel;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

/**
 * Example StaxAPIServlet: &lt;square&gt;&lt;n&gt;12&lt;/n&gt;&lt;/square&gt; is answered with
 * n*n and the time it was computed. The request is keyed by n, so with the cache on a repeated n
 * gets the first answer, time included.
 */
public class SquareStaxServlet extends StaxAPIServlet {

	static class SquareRequest implements KeyedRequestModel {
		Long n;

		public void readXMLEvent(XMLEventReader reader) throws XMLStreamException, APIException {
			// Every remaining event is read rather than stopping at n, so with several n elements
			// the last one wins; text that is not a number makes Long.valueOf throw
			// NumberFormatException.
			while (reader.hasNext()) {
				XMLEvent e = reader.nextEvent();
				if (e.isStartElement() && e.asStartElement().getName().getLocalPart().equals("n")) {
					n = Long.valueOf(reader.getElementText().trim());
				}
			}
			if (n == null) {
				throw new APIException(APIException.PAYLOAD_IS_NOT_VALIDATE, "no n");
			}
		}

		public Object getKey(HttpRequestWrapper req) {
			return n;
		}
	}

	@Override
	protected String getAPIRootElementName() {
		return "square";
	}

	@Override
	protected StaxRequestModel newRequestModel() {
		return new SquareRequest();
	}

	@Override
	protected StaxResponseModel processRequest(HttpRequestWrapper req, HttpResponseWrapper rsp,
			StaxRequestModel apireq) {
		final long n = ((SquareRequest) apireq).n;
		final long time = System.currentTimeMillis();
		return new StaxResponseModel() {
			public void writeXMLStream(XMLStreamWriter w) throws XMLStreamException {
				w.writeStartDocument();
				w.writeStartElement(getAPIRootElementName());
				element(w, "status", "0");
				// The square is computed in long; for n = 12 the value element holds 144.
				element(w, "value", String.valueOf(n * n));
				element(w, "time", String.valueOf(time));
				w.writeEndElement();
				w.writeEndDocument();
			}
		};
	}

	/**
	 * Writes one element holding only text; writeCharacters escapes characters such as < in that
	 * text.
	 */
	private static void element(XMLStreamWriter w, String name, String text) throws XMLStreamException {
		w.writeStartElement(name);
		w.writeCharacters(text);
		w.writeEndElement();
	}
}
