/*
 * The API key passed to the Baidu client when the authenticator activity starts login.
 */
package com.teltario.service.BaiduPCS;

public class Config {
    public static final String BAIDU_SDK_KEY = "YOUR_BAIDU_API_KEY";
}
