package com.zallenor.http.api;

/**
 * Marks the request model that a subclass of APIServlet or AjaxAPIServlet builds from the request
 * and hands to its own processRequest.
 */
public interface RequestModel {
}
