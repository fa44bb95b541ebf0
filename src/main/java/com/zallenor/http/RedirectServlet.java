/*
 * Sends every request to the same path and query on another host, keeping the incoming scheme and
 * port.
 */
package com.zallenor.http;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectServlet extends HttpServlet {
	String redirectTo;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Read once at startup and shared by all requests.
		redirectTo = config.getInitParameter("redirectTo");
	}

	/**
	 * Overriding service sends every HTTP method through the redirect.
	 */
	public void service(HttpServletRequest req, HttpServletResponse rsp)
			throws ServletException, IOException {
		String uri = req.getRequestURI();
		StringBuilder sb = new StringBuilder();
		// For scheme https, port 8443, path /app/x and query q=1, this builds https, then ://,
		// then the configured host, then :8443, then /app/x?q=1.
		sb.append(req.getScheme()).append("://").append(redirectTo).append(':')
				.append(req.getServerPort());
		sb.append(uri);
		if (req.getQueryString() != null) {
			sb.append('?').append(req.getQueryString());
		}
		// sendRedirect answers with a 302 status and this target in the Location header.
		rsp.sendRedirect(sb.toString());
	}
}
