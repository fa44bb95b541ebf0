/*
 * Holds a user id, a key and a secret, and converts them to and from JSON using the field names in
 * AucConstants. Both JSON constructors read the three fields in the order uid, secret, key. A
 * missing or mistyped field prints its exception and leaves that field and every later one at its
 * default, 0 or null. getJson and toString write the same text, so toString output can be fed back
 * to the string constructor.
 */
package com.teltario.service.AuCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class AucResult {
	private long uid;
    private String key;
    private String secret;

    public AucResult(long uid, String key, String secret) {
        this.uid = uid;
        this.key = key;
        this.secret = secret;
    }
    
    public AucResult(String jsonStr) {
		try {
			JSONObject jso = new JSONObject(jsonStr);
			this.uid = jso.getLong(AucConstants.TOKEN_UID);
			this.secret = jso.getString(AucConstants.TOKEN_PAIR_SECRET);
			this.key = jso.getString(AucConstants.TOKEN_PAIR_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
    
    public AucResult(JSONObject ob) {
    	try {
    		this.uid = ob.getLong(AucConstants.TOKEN_UID);
			this.secret = ob.getString(AucConstants.TOKEN_PAIR_SECRET);
			this.key = ob.getString(AucConstants.TOKEN_PAIR_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
    public long getUid() {
        return uid;
    }

    public String getKey() {
        return key;
    }
    public String getSecret() {
        return secret;
    }

    public JSONObject getJson() {
    	StringBuffer sb = new StringBuffer();
		
		sb.append("{");

		// uid is written in quotes, for example 42 becomes "42"; getLong in the constructors
		// accepts that numeric string, so a round trip keeps the value.
		sb.append("\"").append(AucConstants.TOKEN_UID).append("\":\"").append(uid).append("\",");
		sb.append("\"").append(AucConstants.TOKEN_PAIR_KEY).append("\":\"").append(key).append("\",");
		sb.append("\"").append(AucConstants.TOKEN_PAIR_SECRET).append("\":\"").append(secret).append("\"");
		
		sb.append("}");
		
		JSONObject object = null;
		try {
			 object = new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
    }
    
    @Override
    public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");

		sb.append("\"").append(AucConstants.TOKEN_UID).append("\":\"").append(uid).append("\",");
		sb.append("\"").append(AucConstants.TOKEN_PAIR_KEY).append("\":\"").append(key).append("\",");
		sb.append("\"").append(AucConstants.TOKEN_PAIR_SECRET).append("\":\"").append(secret).append("\"");
		
		sb.append("}");
		
		return sb.toString();
	}
    
}
