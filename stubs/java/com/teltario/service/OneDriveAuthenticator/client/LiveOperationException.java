/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.OneDriveAuthenticator.client;

/** A request to the OneDrive API that got no readable answer. */
public class LiveOperationException extends Exception {
    public LiveOperationException(String message) {
        super(message);
    }
}
