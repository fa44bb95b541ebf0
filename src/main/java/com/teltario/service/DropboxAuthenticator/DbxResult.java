/*
 * Holds a Dropbox uid and token key/secret pair and converts it to and from flat JSON keyed by the
 * DbxConstants names. toString produces the text DbxLoginActivity stores as the auth token. The
 * String and JSONObject constructors read that text back, and getJson returns the same text parsed
 * into a JSONObject.
 */
package com.teltario.service.DropboxAuthenticator;

import org.json.JSONException;
import org.json.JSONObject;

public class DbxResult {
	private long dbx_uid;
	private String dbx_key;
	private String dbx_secret;
	public DbxResult(long uid , String key, String secret){
		dbx_uid = uid;
		dbx_key = key;
		dbx_secret = secret;
	}
	/**
	 * Fields are read in the order uid, secret, key; a JSONException is printed, and the failing
	 * field and any after it keep their defaults of 0 or null.
	 */
	public DbxResult(String jsonStr){
		try {
			JSONObject jso = new JSONObject(jsonStr);
			dbx_uid = jso.getLong(DbxConstants.TOKEN_UID);
			dbx_secret = jso.getString(DbxConstants.TOKEN_PAIR_SECRET);
			dbx_key = jso.getString(DbxConstants.TOKEN_PAIR_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public DbxResult(JSONObject ob){
		try {
			dbx_uid = ob.getLong(DbxConstants.TOKEN_UID);
			dbx_secret = ob.getString(DbxConstants.TOKEN_PAIR_SECRET);
			dbx_key = ob.getString(DbxConstants.TOKEN_PAIR_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public long getUid(){return dbx_uid;}
	public String getKey(){return dbx_key;}
	public String getSecret(){return dbx_secret;}
	public JSONObject getJson(){
		JSONObject object = null;
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The uid is written as a quoted string; JSONObject.getLong in the constructors still
		// accepts it as a number.
		sb.append("\"").append(DbxConstants.TOKEN_UID).append("\":\"")
				.append(dbx_uid).append("\",");
		sb.append("\"").append(DbxConstants.TOKEN_PAIR_KEY).append("\":\"")
				.append(dbx_key).append("\",");
		sb.append("\"").append(DbxConstants.TOKEN_PAIR_SECRET).append("\":\"")
				.append(dbx_secret).append("\"");
		sb.append("}");
		// If the built text fails to parse, the trace is printed and null is returned.
		try {
			object = new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"").append(DbxConstants.TOKEN_UID).append("\":\"")
				.append(dbx_uid).append("\",");
		sb.append("\"").append(DbxConstants.TOKEN_PAIR_KEY).append("\":\"")
				.append(dbx_key).append("\",");
		sb.append("\"").append(DbxConstants.TOKEN_PAIR_SECRET).append("\":\"")
				.append(dbx_secret).append("\"");
		sb.append("}");
		return sb.toString();
	}
}
