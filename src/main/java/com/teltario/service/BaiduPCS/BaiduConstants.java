/*
 * Key names that BaiduResult uses to read and write the token, the refresh token and the expiry as
 * JSON.
 */
package com.teltario.service.BaiduPCS;

public class BaiduConstants {
    public static final String TOKEN_VALUE  = "ASUS_BAIDUPCS_TOKEN";
    public static final String REFRESH_TOKEN_VALUE  = "ASUS_BAIDUPCS_REFRESH_TOKEN";
    public static final String TOKEN_EXPIRES_IN  = "ASUS_BAIDUPCS_EXPIRES_IN";
}
