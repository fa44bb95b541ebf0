/*
 * Thin wrapper over HttpServletResponse that the API servlets pass to processRequest. It forwards
 * header, cookie, redirect, encoding, locale and status calls. It offers no output stream or
 * writer, so handlers cannot write the body that the servlet itself serializes.
 */
package com.zallenor.http.api;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class HttpResponseWrapper {
	/**
	 * Set once in the constructor. Every method forwards to it unchanged and adds no checks.
	 */
	private HttpServletResponse rsp;

	public HttpResponseWrapper(HttpServletResponse rsp) {
		super();
		this.rsp = rsp;
	}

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
		// Redirecting commits the response, yet the servlet still writes its XML body afterwards.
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
	/**
	 * The servlets do not set a status themselves, even for error documents, so only a handler can
	 * change it from the container's default.
	 */
	public void setStatus(int status){
		rsp.setStatus(status);
	}
}
