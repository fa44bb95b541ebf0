/*
 * Callers branch on the kind of response by passing a visitor, not by instanceof.
 */
package com.teltario.service.AuCloud.client;

/**
 * The token endpoint's answer; a visitor tells the error from the success.
 */
public interface OAuthResponse {
    void accept(OAuthResponseVisitor visitor);
}
