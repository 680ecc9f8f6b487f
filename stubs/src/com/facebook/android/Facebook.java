/*
 * Stand-in for the outside sign-in library class com.facebook.android.Facebook, written from the
 * app's calls (ui/ToonViewerActivity, ui/FacebookWriteActivity, sns/FacebookUtil). There is no
 * sign-in dialog: authorize takes an app access token from the graph replacement's
 * oauth/access_token (client_credentials) and hands it to the listener on the caller's looper.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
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
	 * Signs in without any dialog: on a background thread asks the graph replacement for an app
	 * access token, then on the calling thread's looper sets it with its expiry and hands
	 * access_token and expires_in (seconds, as text) to listener.onComplete; an error answer goes
	 * to onFacebookError, a failed request to onError.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		final Handler handler = new Handler();
		Bundle parameters = new Bundle();
		parameters.putString("client_id", mAppId);
		parameters.putString("grant_type", "client_credentials");
		new AsyncFacebookRunner(this).request("oauth/access_token", parameters, "POST", new AsyncFacebookRunner.RequestListener() {
			public void onComplete(final String response, Object state) {
				handler.post(new Runnable() {
					public void run() {
						complete(response, listener);
					}
				});
			}

			public void onIOException(IOException e, Object state) {
				fail(handler, listener, e);
			}

			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				fail(handler, listener, e);
			}

			public void onMalformedURLException(MalformedURLException e, Object state) {
				fail(handler, listener, e);
			}

			public void onFacebookError(FacebookError e, Object state) {
			}
		}, null);
	}

	private void complete(String response, DialogListener listener) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("error")) {
				listener.onFacebookError(new FacebookError(json.getJSONObject("error").optString("message")));
				return;
			}
			long expiresIn = json.getLong("expires_in");
			setAccessToken(json.getString("access_token"));
			setAccessExpires(System.currentTimeMillis() + expiresIn * 1000L);

			Bundle values = new Bundle();
			values.putString("access_token", getAccessToken());
			values.putString("expires_in", String.valueOf(expiresIn));
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new DialogError(e.getMessage()));
		}
	}

	private static void fail(Handler handler, final DialogListener listener, final IOException e) {
		handler.post(new Runnable() {
			public void run() {
				listener.onError(new DialogError(e.toString()));
			}
		});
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
