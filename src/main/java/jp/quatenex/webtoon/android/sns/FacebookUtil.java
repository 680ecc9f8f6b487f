/*
 * Holds a Facebook SDK object and persists its access token and expiry in the private
 * SharedPreferences file "facebookPreferences". The constructor reads both stored values into the
 * new SDK object. The setters and removers change only the preferences, not mFacebook, so stored
 * changes are picked up when a FacebookUtil is constructed. getInstance lazily creates one shared
 * instance, and each preference write is committed before its method returns.
 */
package jp.quatenex.webtoon.android.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.facebook.android.Facebook;
import jp.quatenex.webtoon.android.ToonApplication;

public class FacebookUtil {
	public static final String AppID = "YOUR_FACEBOOK_APP_ID";
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
	
	private Facebook mFacebook = null;
	private static FacebookUtil instance = null;
	private static final String FACEBOOKID = "facebookPreferences";
	private static final String FACEBOOK_ACCESS_TOKEN = "access_token";
	private static final String FACEBOOK_EXPIRES_IN = "expires_in";

	
	public FacebookUtil()
	{
		mFacebook = new Facebook(AppID);
		// An unset expiry reads as -1 and an unset token as null, so on a first run the SDK object
		// receives -1 and null.
		mFacebook.setAccessExpires(getExpiresIn());
		mFacebook.setAccessToken(getAccessToken());
	}
	
	/**
	 * synchronized so that concurrent first calls create only one instance. The constructor is
	 * public, though, so other instances with their own SDK objects can still be made.
	 */
	public static synchronized FacebookUtil getInstance() {
		if (instance == null)
			instance = new FacebookUtil();
		return instance;
	}

	public Facebook getFacebook() {		
		return mFacebook;
	}
	
	/**
	 * 认证令牌 SharedPref에 저장 
	 * @param aAccess_token
	 */
	public void setAccessToken(final String aAccess_token) {
		SharedPreferences preferences = ToonApplication.getInstance().getSharedPreferences(FACEBOOKID, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString(FACEBOOK_ACCESS_TOKEN, aAccess_token);
		// commit writes the change before returning; its boolean success result is not checked.
		edit.commit();
	}
	public void setExpiresIn(final long aExpires_in)  {
		SharedPreferences preferences = ToonApplication.getInstance().getSharedPreferences(FACEBOOKID, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putLong(FACEBOOK_EXPIRES_IN, aExpires_in);
		edit.commit();
	}
		
	/**
	 * 認証令牌
	 * @return
	 */
	public String getAccessToken() {
		SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(FACEBOOKID, Context.MODE_PRIVATE);
		return sharedPref.getString(FACEBOOK_ACCESS_TOKEN, null);
	}
	/**
	 * エクスパイアデータ取得
	 * @return
	 */
	public long getExpiresIn() {
		SharedPreferences sharedPref = ToonApplication.getInstance().getSharedPreferences(FACEBOOKID, Context.MODE_PRIVATE);
		return sharedPref.getLong(FACEBOOK_EXPIRES_IN, -1);
	}
	/**
	 * 認証令牌消去
	 */
	public void removeAccessToken() {
		SharedPreferences preferences = ToonApplication.getInstance().getSharedPreferences(FACEBOOKID, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.remove(FACEBOOK_ACCESS_TOKEN);
		edit.commit();
	}
	/**
	 * 有効期間情報 消去
	 */
	public void removeExpiresIn() {
		SharedPreferences preferences = ToonApplication.getInstance().getSharedPreferences(FACEBOOKID, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.remove(FACEBOOK_EXPIRES_IN);
		edit.commit();
	}
}
