package com.lanratra.ibraceletplus.keepfit.util;

import android.content.Context;

import java.io.File;

public class SysUtil {

    /** The country of the device's locale, as its code ("US"). */
    public static String getNationName(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /** A folder under the app's external files dir, made if missing; its path. */
    public static String createSDCardDir(Context context, String path) {
        File dir = new File(context.getExternalFilesDir(null), path);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
