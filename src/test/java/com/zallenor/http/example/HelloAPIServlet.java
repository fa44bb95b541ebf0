/*
 * Supplies the three hooks an APIServlet subclass overrides: getRequestModel turns the parsed
 * request document into a HelloRequest or rejects it with an APIException, and processRequest
 * builds the answer document from that model and the caller's address.
 */
package com.zallenor.http.example;

import com.zallenor.http.api.APIException;
import com.zallenor.http.api.APIServlet;
import com.zallenor.http.api.HttpRequestWrapper;
import com.zallenor.http.api.HttpResponseWrapper;
import com.zallenor.http.api.RequestModel;
import com.zallenor.http.api.ResponseModel;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Example APIServlet: &lt;hello&gt;&lt;name&gt;Ann&lt;/name&gt;&lt;/hello&gt; is answered with a
 * greeting; a request without a name gets status 3 (PAYLOAD_IS_NOT_VALIDATE).
 */
public class HelloAPIServlet extends APIServlet {

	static class HelloRequest implements RequestModel {
		String name;
	}

	@Override
	protected String getAPIRootElementName() {
		return "hello";
	}

	@Override
	protected RequestModel getRequestModel(Document reqDoc) throws APIException {
		HelloRequest req = new HelloRequest();
		// getChildTextTrim gives null when there is no name child and an empty string for a name
		// holding only blanks, so both cases reach the check below.
		req.name = reqDoc.getRootElement().getChildTextTrim("name");
		if (req.name == null || req.name.length() == 0) {
			throw new APIException(APIException.PAYLOAD_IS_NOT_VALIDATE, "no name");
		}
		return req;
	}

	@Override
	protected ResponseModel processRequest(HttpRequestWrapper req, HttpResponseWrapper rsp,
			RequestModel apireq) throws APIException {
		// The root reuses the request's root name, so a hello request is answered by a hello
		// element, with status 0 written first.
		final Element root = new Element(getAPIRootElementName());
		root.addContent(new Element("status").setText("0"));
		root.addContent(new Element("greeting").setText("Hello, " + ((HelloRequest) apireq).name));
		root.addContent(new Element("from").setText(req.getRemoteAddr()));
		return new ResponseModel() {
			public Document toDocument() {
				return new Document(root);
			}
		};
	}
}
