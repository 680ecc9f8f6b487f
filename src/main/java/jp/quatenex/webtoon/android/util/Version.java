/*
 * Both methods ask the PackageManager for this app's own package with no extra flags and read one
 * field from the returned PackageInfo. They share no state, so each call queries the package
 * again.
 */
package jp.quatenex.webtoon.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of the installed package; "" and 0 when they cannot be read.
 */
public class Version {

    public static String getCurrentVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getCurrentVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
