package com.teltario.service.AccountAuthenticator;

import android.app.Application;

/**
 * The application class the manifest names.
 */
public class ASUSAccountApplication extends Application {
}
