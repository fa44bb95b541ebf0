package com.zallenor.http.api;

import org.jdom.Document;

/**
 * The reply a subclass of APIServlet or AjaxAPIServlet returns. The servlet writes the document
 * as XML, encrypted when the servlet is set to.
 */
public interface ResponseModel {
	public Document toDocument();
}
