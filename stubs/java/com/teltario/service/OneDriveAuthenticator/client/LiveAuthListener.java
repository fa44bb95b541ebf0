/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.OneDriveAuthenticator.client;

/** Told on the main thread how a LiveAuthClient login or logout ended. */
public interface LiveAuthListener {
    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
