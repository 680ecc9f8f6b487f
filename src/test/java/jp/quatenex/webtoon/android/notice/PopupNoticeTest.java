/*
 * Checks how the popup notice behaves across three app starts under Robolectric. The first start
 * shows a maintenance notice whose single button closes it. The second shows a version notice
 * whose update button opens the store page. The third shows nothing. The notice-list requests in
 * the host log are counted before and after, and one request per start is expected. Before the
 * test concludes that no activity was started, it waits for the notice manager's worker threads to
 * end.
 */
package jp.quatenex.webtoon.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.common.android.popupnotice.PopupNoticeManager;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PopupNoticeTest {
	@Test
	public void eachStartShowsTheNewestUnseenNoticeOnce() throws Exception {
		// Taken before the first start, so that the final check counts only the requests made by
		// these three starts.
		int checks = listRequests();
		App.start();
		WebToonNoticeShowingActivity first = popup();
		List<TextView> views = texts(first);
		assertEquals("メンテナンスのお知らせ", views.get(0).getText().toString());
		assertTrue(views.get(1).getText().toString().startsWith("サーバーメンテナンスのため"));
		// The notice has a title, a text and one button, so the third view found is the button;
		// clicking it must finish the popup.
		assertEquals(3, views.size());
		views.get(2).performClick();
		assertTrue(first.isFinishing());

		App.launch();
		// This is a second start after a relaunch, and the newest notice not yet seen is now the
		// version notice.
		App.toMain();
		views = texts(popup());
		assertEquals("バージョン1.1.0のお知らせ", views.get(0).getText().toString());
		assertEquals("アップデート", views.get(2).getText().toString());
		assertEquals("OK", views.get(3).getText().toString());
		views.get(2).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=jp.quatenex.webtoon.android", market.getDataString());

		App.launch();
		App.toMain();
		// The third start may show nothing, so there is no popup to wait for. The test waits
		// instead until no live thread has a class nested in PopupNoticeManager; only then does an
		// empty started-activity queue prove that nothing was shown.
		Host.waitFor("the popup notice check", () -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getEnclosingClass() == PopupNoticeManager.class) {
					return false;
				}
			}
			return true;
		});
		Host.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// One list request per start, three in all, even though the last start showed nothing.
		assertEquals(checks + 3, listRequests());
	}

	private static int listRequests() throws Exception {
		return Host.count(Host.log(), "notice.example GET /notice/list.nhn?serviceId=webtoon&lang=ja 200");
	}

	private static WebToonNoticeShowingActivity popup() {
		Host.waitForStart("the popup notice");
		return Host.follow(WebToonNoticeShowingActivity.class);
	}

	/** The title, the text and the buttons, in screen order. */
	private static List<TextView> texts(WebToonNoticeShowingActivity popup) {
		List<TextView> found = new ArrayList<TextView>();
		collect(popup.findViewById(android.R.id.content), found);
		return found;
	}

	/**
	 * Walks the tree depth-first, adding a parent before its children, so the views come out in
	 * layout order. For a view that is not a ViewGroup the instanceof test fails at once and the
	 * loop does not run.
	 */
	private static void collect(View view, List<TextView> found) {
		if (view instanceof TextView) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), found);
		}
	}
}
