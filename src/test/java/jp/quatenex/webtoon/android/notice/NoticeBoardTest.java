package jp.quatenex.webtoon.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.quatenex.android.navernotice.bbs.TimeStampDBHelper;
import jp.quatenex.android.navernotice.bbs.view.BBSListItemViewHolder;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {
	@Test
	public void boardFromSettingsPagesOpensPostsAndKeepsTheVisit() throws Exception {
		new TimeStampDBHelper(RuntimeEnvironment.getApplication()).setTimeStamp(System.currentTimeMillis() - 30 * 3600000L);
		MainActivity main = App.start();
		skipPopupNotice();
		((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_SETTING).performClick();
		Host.idle();
		ListView settings = (ListView) main.getCurrentActivity().findViewById(R.id.SettingListView);
		settings.performItemClick(settings.getChildAt(SettingActivity.SETTINGIDX_NOTICE), SettingActivity.SETTINGIDX_NOTICE, 0);
		ActivityController<WebToonNoticeListActivity> board = follow();
		ListView list = listOf(board.get());
		Host.waitFor("the first page", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(30, posts(list));
		assertEquals("メンテナンスのお知らせ（35）", row(list, 0).getTitleTextView().getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).getNewIconView().getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).getNewIconView().getVisibility());
		assertEquals(View.GONE, row(list, 2).getNewIconView().getVisibility());

		tap(row(list, 1));
		Host.waitFor("the post's body", () -> row(list, 1).getBodyTextView().getText().length() > 0);
		assertTrue(row(list, 1).getBodyTextView().getText().toString().startsWith("一部の端末で画像が表示されない障害がありました。"));
		assertEquals(View.GONE, row(list, 1).getNewIconView().getVisibility());
		tap(row(list, 2));
		Host.waitFor("the other post's body", () -> bodyShown(row(list, 2)));
		assertFalse(bodyShown(row(list, 1)));

		int pages = count(Host.log(), "pageSize=30&page=2");
		list.setSelection(29);
		Host.waitFor("the second page", () -> posts(list) == 35);
		list.setSelection(34);
		Host.idle();
		assertEquals(pages + 1, count(Host.log(), "pageSize=30&page=2"));
		assertEquals(0, list.getFooterViewsCount());

		board.get().onBackPressed();
		board.pause().stop().destroy();
		App.launch();
		MainActivity again = App.toMain();
		Button badge = (Button) again.findViewById(R.id.notice_new_count);
		Host.waitFor("the new-post badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void helpButtonOpensBoardWithTheAppsArrowAndRowsFoldedByPositionAfterScrolling() throws Exception {
		MainActivity main = App.start();
		skipPopupNotice();
		main.getCurrentActivity().findViewById(R.id.TitleHelpButton).performClick();
		ListView list = listOf(follow().get());
		Host.waitFor("the first page", () -> list.getVisibility() == View.VISIBLE);
		BitmapDrawable arrow = (BitmapDrawable) row(list, 0).getArrowIconImageView().getDrawable();
		assertEquals(R.drawable.notice_arrow_default, shadowOf(arrow.getBitmap()).getCreatedFromResId());
		list.setSelection(5);
		Host.idle();
		tap(row(list, 5));
		Host.waitFor("the body of post 5", () -> bodyShown(row(list, 5)));
		tap(row(list, 6));
		Host.waitFor("the body of post 6", () -> bodyShown(row(list, 6)) && !bodyShown(row(list, 5)));
		tap(row(list, 5));
		assertTrue(bodyShown(row(list, 5)));
		assertFalse(bodyShown(row(list, 6)));
	}

	private static void skipPopupNotice() {
		Host.waitFor("the popup notice", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static ActivityController<WebToonNoticeListActivity> follow() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebToonNoticeListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebToonNoticeListActivity.class, intent).setup();
	}

	private static ListView listOf(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView list = listOf(((ViewGroup) v).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static ListView listOf(WebToonNoticeListActivity board) {
		return listOf(board.getWindow().getDecorView());
	}

	private static int posts(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row of the given adapter position, which must be on screen. */
	private static BBSListItemViewHolder row(ListView list, int position) {
		return (BBSListItemViewHolder) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static boolean bodyShown(BBSListItemViewHolder row) {
		return ((View) row.getBodyTextView().getParent()).getVisibility() == View.VISIBLE;
	}

	private static void tap(BBSListItemViewHolder row) {
		row.getTitleLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.getTitleLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.idle();
	}

	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
