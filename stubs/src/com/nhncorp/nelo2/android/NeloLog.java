/*
 * Stand-in for the outside log service library class com.nhncorp.nelo2.android.NeloLog, written
 * from the app's one call (util/NeloLogUtility). It sends nothing; it only writes to the device log
 * that it was initialised.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.util.Log;

public class NeloLog {
	private static final String TAG = "NeloLog";

	public static boolean init(Context context, String url, int port, String appId, String version, String userId) {
		Log.i(TAG, "init " + url + ":" + port + " appId=" + appId + " version=" + version + " userId=" + userId);
		return true;
	}
}
