/*
 * Gathers the names of the app's SharedPreferences files and the keys stored in them, and opens
 * those files through the application context. Both helpers go through getPrefs, so
 * ToonApplication.getInstance() must be set before either is called; callers pass one of the
 * PREF/PREFS names with an Android mode flag, read values from the returned SharedPreferences, and
 * write through getPrefsEditor.
 */
package jp.quatenex.webtoon.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.webtoon.android.ToonApplication;

public class PrefsHelper {
	public static final String PREF_APP_SETTING = "PREF_APP_SETTING";
	public static final String PREFS_CONTENT_SETTINGS = "PREFS_CONTENT_SETTINGS";
	public static final String PREFS_PHONE_STATER = "PREFS_PHONE_STATER";
	public static final String PREFS_SETTINGS = "PREFS_SETTINGS";
	public static final String PREFS_SHOW_3G_POPUP = "PREFS_SHOW_3G_POPUP";
	
	public static final String KEY_NOTICE_UPDATLINK = "KEY_UPDATE_LINK";
	public static final String KEY_NOTICE_UPDATEVERSION_CODE = "KEY_UPDATEVERSION_CODE";
	public static final String KEY_NOTICE_UPDATEVERSION_NAME = "KEY_UPDATEVERSION_NAME";
	public static final String KEY_NOTICE_KEY = "KEY_NOTICE";
	public static final String KEY_SHOW_3G_KEY = "SHOW_3G_POPUP";
	public static final String IS_FIRST_RUNNING = "IS_FIRST_RUNNING";
	
	public static final String PREFS_READ_TOON = "PREFS_READ_TOON";
	public static final String PREFS_LCS = "PREFS_LCS";
	
	public static final String PREFS_NOTICE_SEQ = "PREFS_NOTICE_SEQ";
	public static final String PREPERENCE_EXTENTION = ".xml";
	
	public static final String KEY_ROAMING_ON = "KEY_ROAMING_ON";
	
	
	public static final String KEY_GENRE_CATEGORY ="KEY_GENRE_CATEGORY";
	public static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";
	public static final String KEY_UPDATE_TIME = "KEY_UPDATE_TIME";
	public static final String KEY_UPDATE_CONTENT_TIME = "KEY_UPDATE_CONTENT_TIME";
	public static final String KEY_LCS_BCOOKIE = "KEY_LCS_BCOOKIE";
	public static final String KEY_AUTO_ROTATE = "KEY_AUTO_ROTATE";
	public static final String KEY_NEED_TO_CHANGE_PERMISSION_OF_DB = "KEY_NEED_TO_CHANGE_PERMISSION_OF_DB";
	
	public static final String STATE_TOON_READED = "READED";

	public static final int NOTICE_LISTS_CAPACITY = 20;
	public static final String PREF_SAVED_UPDATETIME = "PREFS_SAVED_UPDATETIME";
	/**
	 * Notice 공지 목록 Preferernce Key
	 */
	public static final String PREF_KEY_NOTICES = "PREFS_KEY_NOTICES";
	/**
	 * 다운로드된 공지사항이 있는지 확인하기 위한 key
	 */
	public static final String PREF_KEY_SAVED_UPDATE = "PREFS_KEY_SAVED_UPDATE";
	
	
	/**
	 * Uses the application context rather than an activity's, so the result does not depend on
	 * which screen calls it, and the same name gives the same preferences file to every caller.
	 */
	public static SharedPreferences getPrefs(String prefsName, int mode) {
	    Context context = ToonApplication.getInstance().getApplicationContext();
		return context.getSharedPreferences(prefsName, mode);
	}
	
	/**
	 * Opens the preferences through getPrefs and returns a new editor; changes made through it
	 * reach the file only after the caller commits or applies them.
	 */
	public static SharedPreferences.Editor getPrefsEditor(String prefsName, int mode) {
		SharedPreferences prefs = getPrefs(prefsName, mode);
		return prefs == null ? null : prefs.edit();
	}
}
