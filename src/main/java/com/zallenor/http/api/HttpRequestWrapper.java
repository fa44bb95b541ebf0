package com.zallenor.http.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Delegating read view of the request given to processRequest. It does not expose the body, since
 * the servlet reads the body itself.
 */
public class HttpRequestWrapper {
	private HttpServletRequest req;

	public HttpRequestWrapper(HttpServletRequest req) {
		super();
		this.req = req;
	}

	public String getRemoteAddr() {
		return req.getRemoteAddr();
	}
}
