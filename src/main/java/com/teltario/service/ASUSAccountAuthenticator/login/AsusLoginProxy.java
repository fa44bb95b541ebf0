/*
 * Defines startup, register and sign-in page ids alongside a turnToPage callback.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

public interface AsusLoginProxy {
    public static final int ID_STARTUP = 0;
    public static final int ID_REGISTER = 1;
    public static final int ID_SIGNIN = 2;

    public void turnToPage(int page_id);
}
