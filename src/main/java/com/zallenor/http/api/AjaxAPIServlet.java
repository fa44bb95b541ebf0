/*
 * Runs the same request cycle as APIServlet, but without encryption and without parsing an XML
 * body. The subclass builds the RequestModel directly from the HttpServletRequest, processRequest
 * returns a ResponseModel, and that model's JDOM document is written back. An APIException is
 * answered with its own code, and any other exception with GENERAL_ERROR. Both kinds go into a
 * status document that also holds the current time.
 */
package com.zallenor.http.api;

import com.zallenor.utils.xml.JDomXmlUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public abstract class AjaxAPIServlet extends HttpServlet {
	private static final Logger log = Logger.getLogger(AjaxAPIServlet.class);

	@Override
	public void service(HttpServletRequest req, HttpServletResponse rsp)
			throws IOException {

		try {
			RequestModel apireq = getRequestModel(req);
			ResponseModel apirsp = processRequest(new HttpRequestWrapper(req),new HttpResponseWrapper(rsp), apireq);
			sendResponseXML(apirsp.toDocument(), rsp);
		} catch (APIException e) {
			// Only APIExceptions that wrap a cause are logged. Other exceptions are always logged
			// below.
			if(e.getCause()!=null){
				log.warn(getAPIRootElementName() + " error:", e);
			}
			sendResponseXML(createErrorStatusDocument(getAPIRootElementName(),
					e), rsp);
		} catch (Exception e) {
			log.warn(getAPIRootElementName() + " error:", e);
			sendResponseXML(createErrorStatusDocument(getAPIRootElementName(),
					new APIException(APIException.GENERAL_ERROR)), rsp);
		}
	}

	protected abstract String getAPIRootElementName();

	protected abstract RequestModel getRequestModel(HttpServletRequest req)
			throws APIException;

	protected abstract ResponseModel processRequest(HttpRequestWrapper reqWrapper,HttpResponseWrapper rspWrapper,
			RequestModel apireq) throws APIException;

	/**
	 * Same layout as APIServlet's error document:
	 * <root><status>code</status><time>millis</time></root>.
	 */
	private static Document createErrorStatusDocument(String rootName,
			APIException e) {
		Element root = new Element(rootName);
		Element child = new Element("status");
		root.addContent(child);
		child.addContent(String.valueOf(e.getErrorCode()));
		child = new Element("time");
		root.addContent(child);
		child.setText(String.valueOf(System.currentTimeMillis()));
		return new Document(root);
	}

	private static void sendResponseXML(Document doc, ServletResponse rsp)
			throws IOException {

		OutputStream out = rsp.getOutputStream();
		JDomXmlUtil.writeXML(doc, out);
		out.flush();
		// Closing the stream ends the response, so nothing can be written to it after this call.
		out.close();
	}
}
