/*
 * Stand-in for the outside ad library view com.google.ads.AdView, written from the app's calls
 * (ui/MainActivity, ui/admob/*). It asks no ad server: loadAd shows a plain placeholder banner of
 * the ad size and then tells the listener that an ad was received.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
	private final AdSize mAdSize;
	private AdListener mAdListener = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mReceived = new Runnable() {
		public void run() {
			if (mAdListener != null) {
				mAdListener.onReceiveAd(AdView.this);
			}
		}
	};

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		banner.setGravity(Gravity.CENTER);
		addView(banner, new FrameLayout.LayoutParams((int) (mAdSize.getWidth() * density + 0.5f),
				(int) (mAdSize.getHeight() * density + 0.5f)));
		// The listener hears of the ad after loadAd returns, as with a real ad request.
		mHandler.removeCallbacks(mReceived);
		mHandler.post(mReceived);
	}

	public void stopLoading() {
		mHandler.removeCallbacks(mReceived);
	}

	public void destroy() {
		mHandler.removeCallbacks(mReceived);
		mAdListener = null;
	}
}
