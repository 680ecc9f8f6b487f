package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.android.navernotice.bbs.TimeStampDBHelper;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.notice.WebToonNoticeListActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void checkBoxesAreKeptOverARestartAndRowsShowTheBadgeAndOpenTheirScreens() throws Exception {
		lastBoardVisit(30);
		ListView rows = settings(App.start());
		Host.waitFor("the notice row's badge", () -> badge(rows).getVisibility() == View.VISIBLE);
		assertEquals("2", badge(rows).getText().toString());
		assertTrue(checkBox(rows, SettingActivity.SETTINGIDX_AUTO_ROTATE).isChecked());
		assertFalse(checkBox(rows, SettingActivity.SETTINGIDX_3G_POPUP).isChecked());

		click(rows, SettingActivity.SETTINGIDX_AUTO_ROTATE);
		checkBox(rows, SettingActivity.SETTINGIDX_3G_POPUP).performClick();
		click(rows, SettingActivity.SETTINGIDX_NOTICE);
		Host.follow(WebToonNoticeListActivity.class);
		click(rows, SettingActivity.SETTINGIDX_VERSION);
		Host.follow(ProgramInfoActivity.class);

		App.launch();
		ListView again = settings(App.toMain());
		assertFalse(checkBox(again, SettingActivity.SETTINGIDX_AUTO_ROTATE).isChecked());
		assertTrue(checkBox(again, SettingActivity.SETTINGIDX_3G_POPUP).isChecked());
	}

	@Test
	public void tabBarBadgeCountsThePostsSinceTheLastBoardVisit() throws Exception {
		long visit = lastBoardVisit(30);
		MainActivity main = App.start();
		Button badge = (Button) main.findViewById(R.id.notice_new_count);
		Host.waitFor("the new-post badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		assertTrue(Host.log().contains("board.example GET /mobile/count/webtoon/ja/" + visit + "/?format=json 200"));
	}

	/** Stores a visit to the notice board the given hours ago, as the board does when left. */
	private static long lastBoardVisit(int hoursAgo) {
		long time = System.currentTimeMillis() - hoursAgo * 3600000L;
		new TimeStampDBHelper(RuntimeEnvironment.getApplication()).setTimeStamp(time);
		return time;
	}

	/** Skips the popup notice of the start and opens the setting tab. */
	private static ListView settings(MainActivity main) {
		Host.waitFor("the popup notice", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_SETTING).performClick();
		Host.idle();
		return (ListView) main.getCurrentActivity().findViewById(R.id.SettingListView);
	}

	private static void click(ListView rows, int position) {
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	private static CheckBox checkBox(ListView rows, int position) {
		return (CheckBox) rows.getChildAt(position).findViewById(R.id.SettingCheckBox);
	}

	private static Button badge(ListView rows) {
		return (Button) rows.getChildAt(SettingActivity.SETTINGIDX_NOTICE).findViewById(R.id.setting_news_new);
	}
}
