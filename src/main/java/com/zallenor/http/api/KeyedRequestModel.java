package com.zallenor.http.api;

/**
 * A StaxRequestModel whose reply may be cached. Requests with equal keys get the same reply while
 * the servlet's cache is on, so the key must cover everything the reply depends on.
 */
public interface KeyedRequestModel extends StaxRequestModel {
	public Object getKey(HttpRequestWrapper req);
}
