/*
 * Initialises the UserManager singleton once per process, before any screen is created.
 */
package com.yb.loc.ui;

import android.app.Application;

import com.yb.loc.net.UserManager;

public class YBApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserManager.getInstance().init(this);
    }
}
