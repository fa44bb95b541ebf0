/*
 * Deprecated response wrapper whose constructor always throws, so no instance or subclass instance
 * can ever be created. Its forwarding methods can therefore never run. HttpResponseWrapper has the
 * same methods plus setStatus.
 */
package com.zallenor.http.api;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * @deprecated this class is deprecated, use HttpResponseWrapper instead.
 * @see HttpResponseWrapper
 * 
 */
@Deprecated
public class HttpResponseWarpper {
	/**
	 * Never assigned, because the constructor throws before any assignment could happen.
	 */
	private HttpServletResponse rsp;

	@Deprecated
	HttpResponseWarpper(HttpServletResponse rsp) {
		// Throwing here, and not only marking the class deprecated, turns any remaining use into a
		// failure at construction time.
		throw new RuntimeException(
				"this class is deprecated. use HttpResponseWrapper instead.");
	}

	/**
	 * Like every method below, this forwards its arguments unchanged to the wrapped response.
	 */
	public void addCookie(Cookie cookie) {
		rsp.addCookie(cookie);
	}

	public void addDateHeader(String name, long value) {
		rsp.addDateHeader(name, value);
	}

	public void addHeader(String name, String value) {
		rsp.addHeader(name, value);
	}

	public void addIntHeader(String name, int value) {
		rsp.addIntHeader(name, value);
	}

	public boolean containsHeader(String name) {
		return rsp.containsHeader(name);
	}

	public String encodeRedirectURL(String url) {
		return rsp.encodeRedirectURL(url);
	}

	public String encodeURL(String url) {
		return rsp.encodeURL(url);
	}

	public String getCharacterEncoding() {
		return rsp.getCharacterEncoding();
	}

	public String getContentType() {
		return rsp.getContentType();
	}

	public Locale getLocale() {
		return rsp.getLocale();
	}

	public void sendRedirect(String location) throws IOException {
		rsp.sendRedirect(location);
	}

	public void setCharacterEncoding(String encoding) {
		rsp.setCharacterEncoding(encoding);
	}

	public void setContentType(String type) {
		rsp.setContentType(type);
	}

	public void setDateHeader(String name, long value) {
		rsp.setDateHeader(name, value);
	}

	public void setHeader(String name, String value) {
		rsp.setHeader(name, value);
	}

	public void setIntHeader(String name, int value) {
		rsp.setIntHeader(name, value);
	}

	public void setLocale(Locale locale) {
		rsp.setLocale(locale);
	}
}
