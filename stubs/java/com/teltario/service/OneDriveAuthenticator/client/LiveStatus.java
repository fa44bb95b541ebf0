/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 * Only the members SDAuthenticatorActivity uses; see LiveAuthClient.
 */
package com.teltario.service.OneDriveAuthenticator.client;

/** How a sign-in ended: signed in, or not (declined, cancelled, signed out). */
public enum LiveStatus {
    CONNECTED, NOT_CONNECTED
}
