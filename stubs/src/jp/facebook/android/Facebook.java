/*
 * Stand-in for the outside sign-in library class jp.facebook.android.Facebook, written from the
 * app's calls (ui/ToonViewerActivity, ui/FacebookWriteActivity, sns/FacebookUtil). There is no
 * sign-in server: authorize completes locally at once and issues a local access token.
 */
package jp.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	/** Lifetime of a locally issued token, in seconds (60 days). */
	private static final long LOCAL_TOKEN_EXPIRES_IN = 60L * 24 * 60 * 60;

	private final String mAppId;
	private String mAccessToken = null;
	/** Absolute expiry in milliseconds; 0 means it never expires. */
	private long mAccessExpires = 0;

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public interface ServiceListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(Error e);
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in at once without any dialog: sets a new local token that expires in 60 days and
	 * hands access_token and expires_in (seconds, as text) to listener.onComplete.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String token = "local-" + mAppId + "-" + UUID.randomUUID().toString();
		setAccessToken(token);
		setAccessExpires(System.currentTimeMillis() + LOCAL_TOKEN_EXPIRES_IN * 1000L);

		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(LOCAL_TOKEN_EXPIRES_IN));
		listener.onComplete(values);
	}

	/**
	 * There is no service to extend a token with, so this starts nothing and returns false; the
	 * listener is not called.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
