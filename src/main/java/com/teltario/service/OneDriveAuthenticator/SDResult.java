/*
 * Holds an access token, refresh token and expiry as strings, and converts them to and from a flat
 * JSON object keyed by SDConstants. The activity stores toString() output as the account's auth
 * token, and the String and JSONObject constructors read that text back.
 */
package com.teltario.service.OneDriveAuthenticator;

import org.json.JSONException;
import org.json.JSONObject;

public class SDResult {
	private String sd_token;
	private String sd_refresh_token;
	private String sd_expires;
	
	public SDResult(String token, String refresh, String expire){
		this.sd_token = token;
		this.sd_refresh_token = refresh;
		this.sd_expires = expire;
	}
	
	/**
	 * Keys are read in the order expiry, refresh, token. If the text cannot be parsed or a key is
	 * missing, the stack trace is printed and the fields not yet read stay null.
	 */
	public SDResult(String result){
		JSONObject jso;
		try {
			jso = new JSONObject(result);
			this.sd_expires = jso.getString(SDConstants.TOKEN_EXPIRES_IN);
			this.sd_refresh_token = jso.getString(SDConstants.REFRESH_TOKEN_VALUE);
			this.sd_token = jso.getString(SDConstants.TOKEN_VALUE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	} 
	
	public SDResult(JSONObject ob){
		try {
			this.sd_expires = ob.getString(SDConstants.TOKEN_EXPIRES_IN);
			this.sd_refresh_token = ob.getString(SDConstants.REFRESH_TOKEN_VALUE);
			this.sd_token = ob.getString(SDConstants.TOKEN_VALUE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	} 
	
	public String getToken(){ return this.sd_token;}
	public String getRefreshToken(){ return this.sd_refresh_token;}
	public String getExpires(){ return this.sd_expires;}

	/**
	 * A null field is appended as the text null inside quotes, so it reads back as the string
	 * "null". If parsing the built text throws, null is returned.
	 */
	public JSONObject getJson(){
		JSONObject obj = null;
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"").append(SDConstants.TOKEN_VALUE).append("\":\"").append(this.sd_token).append("\",");
		sb.append("\"").append(SDConstants.REFRESH_TOKEN_VALUE).append("\":\"").append(this.sd_refresh_token).append("\",");
		sb.append("\"").append(SDConstants.TOKEN_EXPIRES_IN).append("\":\"").append(this.sd_expires).append("\"");
		sb.append("}");
		try {
			obj = new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;	
	}
	
	/**
	 * Builds the same text as getJson without parsing it. For example, token "a", refresh "b" and
	 * expiry "5" give
	 * {"ASUS_SKYDRIVER_TOKEN":"a","ASUS_SKYDRIVER_REFRESH_TOKEN":"b","ASUS_SKYDRIVER_EXPIRES_IN":"5"}.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"").append(SDConstants.TOKEN_VALUE).append("\":\"").append(this.sd_token).append("\",");
		sb.append("\"").append(SDConstants.REFRESH_TOKEN_VALUE).append("\":\"").append(this.sd_refresh_token).append("\",");
		sb.append("\"").append(SDConstants.TOKEN_EXPIRES_IN).append("\":\"").append(this.sd_expires).append("\"");
		sb.append("}");
		return sb.toString();
	}
}
