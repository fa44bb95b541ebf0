/*
 * Callbacks that report the outcome of an AuCloud sign-in dialog.
 */
package com.teltario.service.AuCloud.client;

public interface AucAuthListener {
    void AucAuthCancel();

    void AucAuthComplete(String strToken);

    void AucAuthError(String strErr);
}
