/*
 * Initializes the NeloLog client with a fixed collector host, port and app id, plus the caller's
 * log version and a placeholder user id, and returns NeloLog.init's success flag unchanged.
 */
package jp.quatenex.webtoon.android.util;

import android.content.Context;

import com.nhncorp.nelo2.android.NeloLog;

public class NeloLogUtility {
    private static final String NELO_URL = "log-collector.example";
    private static final int NELO_PORT = 10006;
    private static final String NELO_APP_ID = "YOUR_NELO_APP_ID";
    private static final String DEFAULT_USER_ID = "NO_ID";
    
    public static boolean initNeloLog(Context context, String logVersion) {
        return NeloLog.init(
                context,
                NELO_URL,
                NELO_PORT,
                NELO_APP_ID,
                logVersion,
                DEFAULT_USER_ID);
    }
  
}
