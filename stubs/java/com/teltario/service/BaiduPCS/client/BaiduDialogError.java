/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.BaiduPCS.client;

/** A sign-in dialog that could not reach the Baidu service. */
public class BaiduDialogError extends Exception {
    public BaiduDialogError(String message) {
        super(message);
    }
}
