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
    
    // OAuth parameters of the code-for-token exchange; the same values as AucAuthenticatorActivity's
    public static final String redirect_uri = "asusoahapps://test/";
    public static final String tokenReqUrl = "https://oa.connect.auone.jp/net/opi/hny_oauth_rt_net/cca?ID=OpenAPITokenCodeReq";
    public static final String client_id = "YOUR_CLIENT_ID";
    public static final String client_secret = "YOUR_APP_SECRET";
}
