package jp.quatenex.common.android.versioninfo.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Keeps the last received version info and the time of the last check, per locale.
 */
public class VersionInfoPreference {
	private static final String PREF_NAME = "versioninfo";
	
	private static final String KEY_VERSION_CODE = ".versionCode";
	
	private static final String KEY_VERSION_NAME = ".versionName";
	
	private static final String KEY_MARKET_LINK = ".marketLink";
	
	private static final String KEY_LAST_CHECK_TIME = ".lastCheckTime";
	
	/**
	 * @return the saved version info, or null when none has been saved for the locale
	 */
	public static VersionInfoImpl getVersionInfo(Context context, Locale locale) {
		SharedPreferences pref = getPreferences(context);
		String prefix = locale.toString();
		
		if (!pref.contains(prefix + KEY_VERSION_CODE)) {
			return null;
		}
		
		VersionInfoImpl versionInfo = new VersionInfoImpl();
		versionInfo.setVersionCode(pref.getInt(prefix + KEY_VERSION_CODE, 0));
		versionInfo.setVersionName(pref.getString(prefix + KEY_VERSION_NAME, ""));
		versionInfo.setMarketLink(pref.getString(prefix + KEY_MARKET_LINK, ""));
		return versionInfo;
	}
	
	public static void setVersionInfo(Context context, Locale locale, VersionInfoImpl versionInfo) {
		String prefix = locale.toString();
		
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(prefix + KEY_VERSION_CODE, versionInfo.getVersionCode());
		editor.putString(prefix + KEY_VERSION_NAME, versionInfo.getVersionName());
		editor.putString(prefix + KEY_MARKET_LINK, versionInfo.getMarketLink());
		editor.commit();
	}
	
	/**
	 * @return the time of the last check in ms, 0 when never checked
	 */
	public static long getLastCheckTime(Context context, Locale locale) {
		return getPreferences(context).getLong(locale.toString() + KEY_LAST_CHECK_TIME, 0);
	}
	
	public static void setLastCheckTime(Context context, Locale locale, long time) {
		getPreferences(context).edit().putLong(locale.toString() + KEY_LAST_CHECK_TIME, time).commit();
	}
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
