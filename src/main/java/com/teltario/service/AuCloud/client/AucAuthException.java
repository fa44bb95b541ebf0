/*
 * Turns an OAuth error into one exception message by joining the code, description and URI.
 */
package com.teltario.service.AuCloud.client;

/**
 * A failed authorization: the OAuth error code of the token endpoint, or the reason the request
 * could not finish, with the endpoint's description and URI when it gave them.
 */
public class AucAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public AucAuthException(String error, String errorDescription, String errorUri) {
        // Example: ("canceled", null, null) gives "canceled", and ("request_failed", "timeout",
        // null) gives "request_failed: timeout".
        super(error + (errorDescription != null ? ": " + errorDescription : "")
                + (errorUri != null ? " (" + errorUri + ")" : ""));
    }
}
