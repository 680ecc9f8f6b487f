/*
 * Saves, reads and deletes the user's access token and token secret in a private SharedPreferences
 * file taken from the application instance, and reports whether both are present. Each method
 * opens the preferences again, and each write or removal goes through commit, which writes to disk
 * synchronously before returning. The token and the secret are stored and removed separately, so
 * keeping the pair consistent is up to the caller.
 */
package jp.quatenex.webtoon.android.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.quatenex.webtoon.android.ToonApplication;

public class TwitterUtil {
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    
    /**
     * Name of the preferences file; the two keys below are the only entries these methods touch.
     */
    private static final String TWITTERID = "twitterPreferences";
    private static final String TWITTER_ACCESS_TOKEN = "access_token";
    private static final String TWITTER_TOKEN_SECRET = "token_secret";
    

    /**
     * commit returns whether the write succeeded, but that result is ignored here.
     */
    public static void storeAccessToken(String aToken) {
        SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(TWITTERID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TWITTER_ACCESS_TOKEN, aToken);
        editor.commit();
    }
    
    public static void storeTokenSecret(String aTokenSecret) {
        SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(TWITTERID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TWITTER_TOKEN_SECRET, aTokenSecret);
        editor.commit();
    }
    
    
    /**
     * Returns null when no token has been stored or it has been removed.
     */
    public static String loadAccessToken() {
        SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(TWITTERID, Context.MODE_PRIVATE);
        return sharedPref.getString(TWITTER_ACCESS_TOKEN, null);
    }
    
    public static String loadTokenSecret() {
        SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(TWITTERID, Context.MODE_PRIVATE);
        return sharedPref.getString(TWITTER_TOKEN_SECRET, null);
    }
    
    
    /**
     * Each removal is its own commit, so clearing the login needs both remove methods.
     */
    public static void removeAccessToken() {
        SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(TWITTERID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(TWITTER_ACCESS_TOKEN);
        editor.commit();
    }
    
    public static void removeTokenSecret() {
        SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(TWITTERID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(TWITTER_TOKEN_SECRET);
        editor.commit();
    }

    /**
     * True only when both values are non-null and non-empty; e.g. a stored token with a removed
     * secret gives false.
     */
    public static boolean checkToken(){
        String accessToken = TwitterUtil.loadAccessToken();
        String tokenSecret = TwitterUtil.loadTokenSecret();
        return (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tokenSecret)) ? false : true;
    }
}
