/*
 * Gets the outcome of each AucAuthRequest: a parsed answer, or an exception when there is none.
 */
package com.teltario.service.AuCloud.client;

/**
 * Told how an AucAuthRequest ended: the token endpoint's answer, or why there is none.
 */
public interface OAuthRequestObserver {
    void onException(AucAuthException exception);

    void onResponse(OAuthResponse response);
}
