/*
 * Robolectric tests of the settings tab and of the tab bar's new-post badge. The badge shows the
 * number of board posts since the last visit, here "2", and the request path carries the visit
 * value from App.lastBoardVisit. The checkbox rows keep their state when the app is launched
 * again. The notice row opens WebToonNoticeListActivity and the version row opens
 * ProgramInfoActivity. Rows are found by their SettingActivity index among the list's laid-out
 * children.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.notice.WebToonNoticeListActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void checkBoxesAreKeptOverARestartAndRowsShowTheBadgeAndOpenTheirScreens() throws Exception {
		App.lastBoardVisit(30);
		ListView rows = App.settings(App.start());
		Host.waitFor("the notice row's badge", () -> badge(rows).getVisibility() == View.VISIBLE);
		assertEquals("2", badge(rows).getText().toString());
		// Defaults on a fresh start: auto-rotate is on and the 3G popup is off.
		assertTrue(checkBox(rows, SettingActivity.SETTINGIDX_AUTO_ROTATE).isChecked());
		assertFalse(checkBox(rows, SettingActivity.SETTINGIDX_3G_POPUP).isChecked());

		// Auto-rotate is toggled by clicking its row and the 3G popup by clicking its checkbox
		// directly; the relaunch asserts show that both ways are stored.
		click(rows, SettingActivity.SETTINGIDX_AUTO_ROTATE);
		checkBox(rows, SettingActivity.SETTINGIDX_3G_POPUP).performClick();
		click(rows, SettingActivity.SETTINGIDX_NOTICE);
		Host.follow(WebToonNoticeListActivity.class);
		click(rows, SettingActivity.SETTINGIDX_VERSION);
		Host.follow(ProgramInfoActivity.class);

		// After App.launch the settings are read again through App.toMain, so the flipped states
		// must come from what was stored.
		App.launch();
		ListView again = App.settings(App.toMain());
		assertFalse(checkBox(again, SettingActivity.SETTINGIDX_AUTO_ROTATE).isChecked());
		assertTrue(checkBox(again, SettingActivity.SETTINGIDX_3G_POPUP).isChecked());
	}

	@Test
	public void tabBarBadgeCountsThePostsSinceTheLastBoardVisit() throws Exception {
		long visit = App.lastBoardVisit(30);
		MainActivity main = App.start();
		Button badge = (Button) main.findViewById(R.id.notice_new_count);
		Host.waitFor("the new-post badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		// The logged request path carries the visit value that lastBoardVisit returned.
		assertTrue(Host.log().contains("board.example GET /mobile/count/webtoon/ja/" + visit + "/?format=json 200"));
	}

	private static void click(ListView rows, int position) {
		// The position is passed as both the item position and its id.
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	private static CheckBox checkBox(ListView rows, int position) {
		return (CheckBox) rows.getChildAt(position).findViewById(R.id.SettingCheckBox);
	}

	private static Button badge(ListView rows) {
		return (Button) rows.getChildAt(SettingActivity.SETTINGIDX_NOTICE).findViewById(R.id.setting_news_new);
	}
}
