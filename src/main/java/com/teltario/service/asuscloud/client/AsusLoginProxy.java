/*
 * Lets fragments ask the hosting activity to show a page by id.
 */
package com.teltario.service.asuscloud.client;

public interface AsusLoginProxy {
    public final int ID_STARTUP = 0;
    public final int ID_REGISTER = 1;
    public final int ID_SIGNIN = 2;

    public void turnToPage(int id);
}
