/*
 * Single-method contract through which a banner handler receives its layout, AdView, tab index and
 * host activity.
 */
package jp.quatenex.webtoon.android.ui.admob;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdView;

public interface IAdmob {
	
	public void setAdmobView(LinearLayout a_layoutBanner, AdView a_adView,int a_nTabIdx, Activity a_oActivity);
}
