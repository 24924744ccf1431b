/*
 * Base class for the app's activities. It gives each activity the default SharedPreferences, which
 * stays null until onCreate runs, and the shared database helper.
 */
package com.lanratra.ibraceletplus.keepfit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class BaseActivity extends Activity {

    protected SharedPreferences sharedPreferences;
    /**
     * Read when the activity object is built, so it is null if IBraceletplusSQLiteHelper.init has
     * not run before then.
     */
    protected IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public Activity getActivity() {
        return this;
    }

    public void saveLog(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
