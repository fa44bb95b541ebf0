/*
 * Holds a Baidu access token, refresh token and expiry as strings, and converts them to and from
 * JSON keyed by BaiduConstants. toString gives the text that the authenticator activity stores as
 * the account's auth token. The String and JSONObject constructors read that text back.
 */
package com.teltario.service.BaiduPCS;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduResult {
    private String baidu_token;
    private String baidu_refresh_token;
    private String baidu_expires;

    public BaiduResult (String token, String RefreshToken, String Expires) {
        this.baidu_token = token;
        this.baidu_refresh_token = RefreshToken;
        this.baidu_expires = Expires;
    }

    /**
     * Keys are read in the order expires, refresh, token. On JSONException the stack trace is
     * printed and the fields not yet read stay null; for example, if the refresh key is missing,
     * expires is set and the other two are null.
     */
    public BaiduResult (String JSONValue) {
        JSONObject jso;
        try {
            jso = new JSONObject(JSONValue);
            this.baidu_expires = jso.getString(BaiduConstants.TOKEN_EXPIRES_IN);
            this.baidu_refresh_token = jso.getString(BaiduConstants.REFRESH_TOKEN_VALUE);
            this.baidu_token = jso.getString(BaiduConstants.TOKEN_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same reading order and failure behaviour as the String constructor, but it reads an already
     * parsed object.
     */
    public BaiduResult (JSONObject jsonObject){
        try {
            this.baidu_expires = jsonObject.getString(BaiduConstants.TOKEN_EXPIRES_IN);
            this.baidu_refresh_token = jsonObject.getString(BaiduConstants.REFRESH_TOKEN_VALUE);
            this.baidu_token = jsonObject.getString(BaiduConstants.TOKEN_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getToken() {
        return baidu_token;
    }

    public String getRefreshToken() {
        return baidu_refresh_token;
    }

    public String getExpires() {
        return baidu_expires;
    }
    
    /**
     * Builds the same text as toString, then parses it. Values go between quotes without escaping,
     * and a null field becomes the text "null". If parsing fails, the method returns null.
     */
    public JSONObject getJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"").append(BaiduConstants.TOKEN_VALUE).append("\"").append(":").append("\"").append(baidu_token).append("\",");
        sb.append("\"").append(BaiduConstants.REFRESH_TOKEN_VALUE).append("\"").append(":").append("\"").append(baidu_refresh_token).append("\",");
        sb.append("\"").append(BaiduConstants.TOKEN_EXPIRES_IN).append("\"").append(":").append("\"").append(baidu_expires).append("\"");
        sb.append("}");
        JSONObject object = null;
        try {
            object = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Parsing this output with the String constructor gives back the same three values, except
     * that a null field comes back as the string "null".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"").append(BaiduConstants.TOKEN_VALUE).append("\"").append(":").append("\"").append(baidu_token).append("\",");
        sb.append("\"").append(BaiduConstants.REFRESH_TOKEN_VALUE).append("\"").append(":").append("\"").append(baidu_refresh_token).append("\",");
        sb.append("\"").append(BaiduConstants.TOKEN_EXPIRES_IN).append("\"").append(":").append("\"").append(baidu_expires).append("\"");
        sb.append("}");
        return sb.toString();
    }
}
