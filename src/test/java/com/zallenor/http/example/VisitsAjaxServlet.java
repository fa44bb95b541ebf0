/*
 * The session work happens while building the request model from the raw HttpServletRequest, and
 * processRequest only reports the count stored there. The count lives in the session attribute
 * count, which is read, incremented and written back on every call.
 */
package com.zallenor.http.example;

import com.zallenor.http.api.APIException;
import com.zallenor.http.api.AjaxAPIServlet;
import com.zallenor.http.api.HttpRequestWrapper;
import com.zallenor.http.api.HttpResponseWrapper;
import com.zallenor.http.api.RequestModel;
import com.zallenor.http.api.ResponseModel;
import com.zallenor.http.session.HttpSessionActivationLogListener;
import com.zallenor.http.session.HttpSessionBindingLogListener;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Example AjaxAPIServlet: counts the visits of a session. The first visit binds the binding and
 * activation log listeners to the session; ?logout=1 ends the session.
 */
public class VisitsAjaxServlet extends AjaxAPIServlet {

	static class VisitsRequest implements RequestModel {
		int count;
	}

	@Override
	protected String getAPIRootElementName() {
		return "visits";
	}

	@Override
	protected RequestModel getRequestModel(HttpServletRequest req) throws APIException {
		HttpSession session = req.getSession();
		VisitsRequest visits = new VisitsRequest();
		Integer count = (Integer) session.getAttribute("count");
		// A missing attribute means a new session: count becomes 1 and the two listener objects
		// are bound once; a third visit, say, reads 2 and stores 3.
		visits.count = count == null ? 1 : count + 1;
		if (count == null) {
			session.setAttribute("binding", new HttpSessionBindingLogListener());
			session.setAttribute("activation", new HttpSessionActivationLogListener());
		}
		session.setAttribute("count", visits.count);
		// Invalidation comes after the count is stored, so a logout request still reports its
		// count, and the next request gets a new session that starts again at 1.
		if (req.getParameter("logout") != null) {
			session.invalidate();
		}
		return visits;
	}

	@Override
	protected ResponseModel processRequest(HttpRequestWrapper req, HttpResponseWrapper rsp,
			RequestModel apireq) throws APIException {
		final Element root = new Element(getAPIRootElementName());
		root.addContent(new Element("status").setText("0"));
		root.addContent(new Element("count").setText(String.valueOf(((VisitsRequest) apireq).count)));
		return new ResponseModel() {
			public Document toDocument() {
				return new Document(root);
			}
		};
	}
}
