/*
 * Binds a banner AdView to a layout and acts as its ad listener, toggling the layout's visibility
 * as ad events come in. setAdmobView has to be called before any callback, since it supplies the
 * layout, view, tab index and activity they use. The ad is loaded only while the given activity is
 * the current GenreActivity, WeekdayActivity or MainActivity instance. Otherwise the AdView is
 * destroyed without being attached.
 */
package jp.quatenex.webtoon.android.ui.admob;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import jp.quatenex.webtoon.android.ui.GenreActivity;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.WeekdayActivity;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class WeekDayWebToons implements AdListener, IAdmob
{
	private static final String TAG = "WeekDayWebToons";

    private LinearLayout mBannerLayout = null;
    
    int tapIndex;
    
    Activity activity;
    
    AdView adView;

    @Override
    public void onDismissScreen(Ad a_oAd) {

    }
    
	@Override
	public void onFailedToReceiveAd(Ad a_oAd, AdRequest.ErrorCode a_oErrorCode) {
		
		DebugMsg.d(TAG, "WeekDayWebToons:onFailedToReceiveAd" + "=" + a_oAd);

		// A failed request collapses the layout so that no empty banner area remains.
		mBannerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad a_oAd) {
		
	}

	@Override
	public void onPresentScreen(Ad a_oAd) {
		
		DebugMsg.v(TAG, "+WeekDayWebToons:onLeaveApplication()"+ "= " + a_oAd);
		
		// The layout is hidden whenever this callback fires.
		mBannerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onReceiveAd(Ad a_oAd) {

		DebugMsg.v(TAG, "+WeekDayWebToons:onReceiveAd()"+ "= " + a_oAd);

		DebugMsg.v(TAG, "MainActivity.tabClick = " + MainActivity.tabClick);

		DebugMsg.v(TAG, "WeekDayWebToons:tapIndex" + "= " + tapIndex);

		// Identity check against the instance stored by setAdmobView. A stale or foreign activity
		// takes the teardown branch below.
		if (activity == GenreActivity.getInstance() || activity == WeekdayActivity.getInstance() || activity == MainActivity.getInstance()) {
			// 탭 TABIDX_MYWEBTOON, TABIDX_SETTING에서는 배너를 표시하지 않음.
			if (MainActivity.tabClick == MainActivity.TABIDX_MYWEBTOON || MainActivity.tabClick == MainActivity.TABIDX_SETTING) {
			} else {
				// The layout becomes visible only when MainActivity.tabClick is neither the
				// my-webtoon nor the setting tab. On those two tabs its visibility is left
				// untouched.
				mBannerLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Stops and destroys the ad, then collapses and empties the layout.
			a_oAd.stopLoading();
            adView.destroy();
			mBannerLayout.setVisibility(View.GONE);
			mBannerLayout.removeAllViews();
		}
	}

	@Override
	public void setAdmobView(LinearLayout a_layoutBanner,AdView a_adView, int a_nTabIdx, Activity a_oActivity) {

		mBannerLayout = a_layoutBanner;

		tapIndex = a_nTabIdx;

		adView = a_adView;
		
		activity = a_oActivity;
		
		// Only the current screen instances get a listener, the attachment and an ad request.
		if (a_oActivity == GenreActivity.getInstance() || a_oActivity == WeekdayActivity.getInstance() || a_oActivity == MainActivity.getInstance()) {

            a_adView.setAdListener(this);

            a_layoutBanner.addView(a_adView);

            a_adView.loadAd(new AdRequest());
		} else {
			// For any other activity, the layout is emptied and the unused AdView is stopped and
			// destroyed.
			mBannerLayout.removeAllViews();
			a_adView.stopLoading();
            a_adView.destroy();
            a_adView.removeAllViews();
		}
	}
}
