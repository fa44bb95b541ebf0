/*
 * Turns cookies into read-only maps keyed by cookie name, taking either the container's Cookie
 * array or a raw Cookie header string.
 */
package com.zallenor.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

public class HttpUtil {
	/**
	 * When names repeat, the later cookie replaces the earlier one. A null or empty array yields
	 * the shared empty map.
	 */
	public static Map<String, Cookie> toCookieMap(Cookie[] cookies) {
		if (cookies != null && cookies.length > 0) {
			Map<String, Cookie> cookiemap = new HashMap<String, Cookie>(
					cookies.length);
			for (Cookie c : cookies) {
				cookiemap.put(c.getName(), c);
			}
			return Collections.unmodifiableMap(cookiemap);
		} else {
			return Collections.emptyMap();
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Cookie> toCookieMap(String headerCookie) {
		// A null header yields the empty map.
		String[] cookies = headerCookie == null ? null : headerCookie
				.split(";");
		if (cookies != null && cookies.length > 0) {
			Map<String, Cookie> cookiemap = new HashMap<String, Cookie>(
					cookies.length);

			for (String cookie : cookies) {
				// split on the first '=' only so values containing '=' stay whole
				String[] nvs = cookie.trim().split("=", 2);
				String cookieName = nvs[0];
				// An empty segment, as in "a=1;;b=2" or a trailing "; ", names no cookie.
				if (cookieName.length() == 0) {
					continue;
				}
				// Quotes are stripped anywhere in the value, so b="x=y" gives x=y. A segment with
				// no '=' gives an empty value.
				String s = nvs.length > 1 ? nvs[1].replaceAll("\"", "") : "";
				// The Cookie constructor throws IllegalArgumentException for names it rejects,
				// which aborts the whole map.
				cookiemap.put(cookieName, new Cookie(cookieName, s));
			}

			return Collections.unmodifiableMap(cookiemap);
		} else {
			return Collections.emptyMap();
		}
	}

}
