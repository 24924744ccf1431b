package com.lanratra.ibraceletplus.keepfit;

import android.app.Application;

/**
 * Opens the database helper before any activity or service asks for it.
 */
public class KeepfitApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IBraceletplusSQLiteHelper.init(this);
    }
}
