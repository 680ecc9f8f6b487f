/*
 * Attaches a banner AdView to a layout and, registered as that view's ad listener, shows or hides
 * the layout as ad events arrive. setAdmobView must run first, because it stores the layout, view,
 * tab index and activity that every callback reads. A callback before it would hit a null layout.
 * The banner is attached and loaded only when the given activity is the current GenreActivity,
 * WeekdayActivity or MainActivity instance. For any other activity, the AdView is torn down
 * instead.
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

public class GenreWebToons implements AdListener, IAdmob
{
	private static final String TAG = "WeekDayWebToons";

    private LinearLayout mBannerLayout = null;
    
    int tapIndex;
    
    AdView		adView;

    Activity	activity;

    @Override
    public void onDismissScreen(Ad a_oAd) {

    }
    
	@Override
	public void onFailedToReceiveAd(Ad a_oAd, AdRequest.ErrorCode a_oErrorCode) {
		
		DebugMsg.d(TAG, "GenreWebToons:onFailedToReceiveAd" + "=" + a_oAd);
		
		// With GONE the banner gives up its space whenever no ad could be fetched.
		mBannerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad a_oAd) {
		
	}

	@Override
	public void onPresentScreen(Ad a_oAd) {
		
		DebugMsg.v(TAG, "GenreWebToons: +onLeaveApplication()"+ "= " + a_oAd);
		
		// Collapses the banner layout when this callback fires.
		mBannerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onReceiveAd(Ad a_oAd) {

		DebugMsg.v(TAG, "GenreWebToons:onReceiveAd()"+ "= " + a_oAd);

		DebugMsg.v(TAG, "GenreWebToons:tapIndex" + "= " + tapIndex);

		// The activity captured by setAdmobView is compared by identity. If it is no longer one of
		// the three current screen instances, the ad and layout are torn down instead of shown.
		if (activity == GenreActivity.getInstance() || activity == WeekdayActivity.getInstance() || activity == MainActivity.getInstance()) {
			// 탭 TABIDX_MYWEBTOON, TABIDX_SETTING에서는 배너를 표시하지 않음.
			if (MainActivity.tabClick == MainActivity.TABIDX_MYWEBTOON || MainActivity.tabClick == MainActivity.TABIDX_SETTING) {
				
			} else {
				// On the my-webtoon and setting tabs nothing happens here, so the layout keeps
				// whatever visibility it already had.
				mBannerLayout.setVisibility(View.VISIBLE);
			}		
		}else{
			// Stops and destroys the ad, then hides and empties the layout so the banner cannot
			// show again through this handler.
			adView.removeAllViews();
			a_oAd.stopLoading();
            adView.destroy();
			mBannerLayout.setVisibility(View.GONE);
			mBannerLayout.removeAllViews();
		}
	}


	@Override
	public void setAdmobView(LinearLayout a_layoutBanner, AdView a_adView, int a_nTabIdx, Activity a_oActivity) {

		mBannerLayout = a_layoutBanner;

		tapIndex = a_nTabIdx;

		adView = a_adView;
		
		activity = a_oActivity;

		if (a_oActivity == GenreActivity.getInstance() || a_oActivity == WeekdayActivity.getInstance() || a_oActivity == MainActivity.getInstance()) {

            // The listener is set before loadAd so that onReceiveAd and onFailedToReceiveAd reach
            // this object.
            a_adView.setAdListener(this);

            a_layoutBanner.addView(a_adView);

            a_adView.loadAd(new AdRequest());
		} else {
			// No listener is set and nothing is attached here. The layout is emptied and the
			// passed AdView is stopped and destroyed.
			mBannerLayout.removeAllViews();
			a_adView.stopLoading();
            a_adView.destroy();
            a_adView.removeAllViews();
		}
	}
}
