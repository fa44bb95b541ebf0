/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.OneDriveAuthenticator.client;

/** Told on the main thread how a LiveConnectClient request ended. */
public interface LiveOperationListener {
    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
