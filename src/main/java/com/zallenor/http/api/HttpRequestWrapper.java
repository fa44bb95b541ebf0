package com.zallenor.http.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Delegating read view of the request given to processRequest. It exposes headers, parameters,
 * attributes and the client address but not the body, since the servlet reads the body itself.
 */
public class HttpRequestWrapper {
	private HttpServletRequest req;

	public HttpRequestWrapper(HttpServletRequest req) {
		super();
		this.req = req;
	}

	public Object getAttribute(String name) {
		return req.getAttribute(name);
	}

	public String getHeader(String name) {
		return req.getHeader(name);
	}

	public String getParameter(String name) {
		return req.getParameter(name);
	}

	public String getRemoteAddr() {
		return req.getRemoteAddr();
	}
}
