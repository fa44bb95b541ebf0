/*
 * Reads id and name from the "me" JSON on every call; optString turns an absent field into ""
 * rather than null.
 */
package com.teltario.service.OneDriveAuthenticator;

import org.json.JSONObject;

/**
 * The signed-in user as the "me" request describes it.
 */
public class User {
	private final JSONObject mUserObj;

	public User(JSONObject userObj) {
		mUserObj = userObj;
	}

	public String getId() {
		return mUserObj.optString("id");
	}

	public String getName() {
		return mUserObj.optString("name");
	}
}
