/*
 * Holds the JSON key names that DbxResult uses to store a uid and token pair.
 */
package com.teltario.service.DropboxAuthenticator;

public class DbxConstants {
	public final static String TOKEN_PAIR_KEY = "ASUS_DROPBOX_TOKEN_KEY";
    public final static String TOKEN_PAIR_SECRET = "ASUS_DROPBOX_TOKEN_SECRET";
    public final static String TOKEN_UID = "ASUS_DROPBOX_UID";
}
