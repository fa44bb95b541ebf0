/*
 * Holds the fixed list of scopes requested when a OneDrive user signs in.
 */
package com.teltario.service.OneDriveAuthenticator;

public class Config {
	/**
	 * Scopes asked for at sign-in: the sign-in itself, the user's basic profile (the "me" request),
	 * a refresh token, and OneDrive files.
	 */
	public static final String[] SCOPES = {
		"wl.signin", "wl.basic", "wl.offline_access", "wl.skydrive_update"
	};
}
