/*
 * Receives the integration dialog's outcome: true when the login form is reached.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

public interface IntegrateDialogListener {
    public void intergrateResult(boolean active);
}
