/*
 * Application subclass whose only member is a constructor that calls the default Application
 * constructor.
 */
package com.quamelio.myapps.config;

import android.app.Application;

public class AppClass extends Application {

    public AppClass() {
        super();
    }
}
