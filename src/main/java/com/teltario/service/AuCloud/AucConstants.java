package com.teltario.service.AuCloud;

/**
 * Constant values that are used by the Authenticator
 */

public class AucConstants {
    // AuCloud session parameters
    public static final String TOKEN_PAIR_KEY = "ASUS_AUCLOUD_TOKEN_KEY";
    /**
     * AucResult uses these names as JSON keys for reading and writing, so renaming one stops
     * stored values from parsing.
     */
    public static final String TOKEN_PAIR_SECRET = "ASUS_AUCLOUD_TOKEN_SECRET";
    public static final String TOKEN_UID = "ASUS_AUCLOUD_UID";               
    
}
