/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.OneDriveAuthenticator.client;

/** A sign-in that failed: refused by the sign-in service, or not reached. */
public class LiveAuthException extends Exception {
    public LiveAuthException(String message) {
        super(message);
    }
}
