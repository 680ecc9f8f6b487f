package jp.quatenex.common.android.popupnotice;

import android.app.Activity;

import java.util.Locale;

public class PopupNoticeConfig {
	private final String mServiceId;
	
	private final String mListUrl;
	
	private final Locale mLocale;
	
	private final Class<? extends Activity> mShowingActivity;
	
	/**
	 * @param serviceId service whose notices are shown
	 * @param listUrl notice list url, without a query
	 * @param locale language of the notices
	 * @param showingActivity activity started with the notice in its extras (see
	 *            PopupNoticeShowingActivity)
	 */
	public PopupNoticeConfig(String serviceId, String listUrl, Locale locale, Class<? extends Activity> showingActivity) {
		mServiceId = serviceId;
		mListUrl = listUrl;
		mLocale = locale;
		mShowingActivity = showingActivity;
	}
	
	public String getServiceId() {
		return mServiceId;
	}
	
	public String getListUrl() {
		return mListUrl;
	}
	
	public Locale getLocale() {
		return mLocale;
	}
	
	public Class<? extends Activity> getShowingActivity() {
		return mShowingActivity;
	}
}
