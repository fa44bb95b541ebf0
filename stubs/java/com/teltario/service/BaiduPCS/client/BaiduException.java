/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.BaiduPCS.client;

/** An error answer from the Baidu service. */
public class BaiduException extends Exception {
    public BaiduException(String message) {
        super(message);
    }
}
