/*
 * Checks which main tabs show the ad banner. The title-list tabs show one placeholder ad, while My
 * Webtoon and Settings hide the banner area. A later start, after leaving from the Settings tab,
 * must show the banner again.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/** The banner as shown: "Ad" for each placeholder, nothing while the banner area is hidden. */
	private static String banner(MainActivity main) {
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.AppBanner);
		StringBuilder shown = new StringBuilder();
		// isShown takes the layout's parents into account, so a hidden banner area gives an empty
		// string whatever children it still holds.
		for (int i = 0; layout.isShown() && i < layout.getChildCount(); i++) {
			shown.append(((TextView) ((AdView) layout.getChildAt(i)).getChildAt(0)).getText());
		}
		return shown.toString();
	}

	@Test
	public void titleListTabsShowTheBannerAndTheOtherTabsHideIt() throws Exception {
		MainActivity main = App.start();
		assertEquals("Ad", banner(main));
		App.tab(main, MainActivity.TABIDX_GENRE);
		assertEquals("Ad", banner(main));
		App.tab(main, MainActivity.TABIDX_MYWEBTOON);
		assertEquals("", banner(main));
		App.tab(main, MainActivity.TABIDX_SETTING);
		assertEquals("", banner(main));
		App.tab(main, MainActivity.TABIDX_WEEKDAY);
		assertEquals("Ad", banner(main));
	}

	@Test
	public void aStartAfterLeavingFromTheSettingTabShowsTheBanner() throws Exception {
		MainActivity main = App.start();
		App.tab(main, MainActivity.TABIDX_SETTING);
		// A back press on the Settings tab brings up a dialog; its positive answer comes before
		// the new start.
		main.getCurrentActivity().onBackPressed();
		Host.idle();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		App.launch();
		assertEquals("Ad", banner(App.toMain()));
	}
}
