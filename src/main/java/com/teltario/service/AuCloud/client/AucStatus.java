package com.teltario.service.AuCloud.client;

/**
 * Outcome reported to AucAuthClient.AuAuthListener.onAuthComplete.
 */
public enum AucStatus {
    /** The authorization finished and the session holds the new token. */
    CONNECTED,
    /** Nothing is known about the session, as after logout. */
    UNKNOWN
}
