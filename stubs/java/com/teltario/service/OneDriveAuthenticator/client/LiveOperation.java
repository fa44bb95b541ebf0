/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.OneDriveAuthenticator.client;

import org.json.JSONObject;

/** A finished request: the JSON the API answered, which may be an "error" object. */
public class LiveOperation {
    private final JSONObject result;

    LiveOperation(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
