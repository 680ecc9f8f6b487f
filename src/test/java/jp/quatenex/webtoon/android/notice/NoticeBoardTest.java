/*
 * Drives the notice board through the app's screens, opened from the settings list or the main
 * tab's help button. It shows a first page of 30 posts and loads a second page of 5 when scrolled
 * near the end. It opens one post's body at a time and marks posts new against the stored last
 * visit. The helpers read rows by adapter position through the offset of the first visible child.
 */
package jp.quatenex.webtoon.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
		// A stored visit 30 hours ago makes the newest posts new; here rows 0 and 1 carry the icon
		// and row 2 does not.
		App.lastBoardVisit(30);
		ListView settings = App.settings(App.start());
		settings.performItemClick(settings.getChildAt(SettingActivity.SETTINGIDX_NOTICE), SettingActivity.SETTINGIDX_NOTICE, 0);
		ActivityController<WebToonNoticeListActivity> board = Host.followController(WebToonNoticeListActivity.class);
		ListView list = Host.listIn(board.get().getWindow().getDecorView());
		Host.waitFor("the first page", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(30, posts(list));
		assertEquals("メンテナンスのお知らせ（35）", row(list, 0).getTitleTextView().getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).getNewIconView().getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).getNewIconView().getVisibility());
		assertEquals(View.GONE, row(list, 2).getNewIconView().getVisibility());

		// Opening a post shows its body and clears its new icon.
		Host.touch(row(list, 1).getTitleLayout());
		Host.waitFor("the post's body", () -> row(list, 1).getBodyTextView().getText().length() > 0);
		assertTrue(row(list, 1).getBodyTextView().getText().toString().startsWith("一部の端末で画像が表示されない障害がありました。"));
		assertEquals(View.GONE, row(list, 1).getNewIconView().getVisibility());
		Host.touch(row(list, 2).getTitleLayout());
		Host.waitFor("the other post's body", () -> bodyShown(row(list, 2)));
		// Opening row 2 folds row 1, so only one body shows at a time.
		assertFalse(bodyShown(row(list, 1)));

		// Counted over the whole log, since earlier tests may have asked for page 2 too. Only the
		// difference is asserted.
		int pages = Host.count(Host.log(), "pageSize=30&page=2");
		list.setSelection(29);
		Host.waitFor("the second page", () -> posts(list) == 35);
		// Scrolling to the last post must not ask for page 2 again, and the footer is gone once
		// all 35 posts are in.
		list.setSelection(34);
		Host.idle();
		assertEquals(pages + 1, Host.count(Host.log(), "pageSize=30&page=2"));
		assertEquals(0, list.getFooterViewsCount());

		// Leaving the board stores the visit, so the relaunched main screen counts new posts from
		// now.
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
		ListView list = openBoard();
		BitmapDrawable arrow = (BitmapDrawable) row(list, 0).getArrowIconImageView().getDrawable();
		// The arrow bitmap must come from the app's own notice_arrow_default resource.
		assertEquals(R.drawable.notice_arrow_default, shadowOf(arrow.getBitmap()).getCreatedFromResId());
		// After scrolling, rows 5 and 6 sit in reused views, so their folding must follow the
		// adapter position, not the view.
		list.setSelection(5);
		Host.idle();
		Host.touch(row(list, 5).getTitleLayout());
		Host.waitFor("the body of post 5", () -> bodyShown(row(list, 5)));
		Host.touch(row(list, 6).getTitleLayout());
		Host.waitFor("the body of post 6", () -> bodyShown(row(list, 6)) && !bodyShown(row(list, 5)));
		Host.touch(row(list, 5).getTitleLayout());
		// Asserted right after the touch, which only runs the looper: the body fetched before
		// shows again at once.
		assertTrue(bodyShown(row(list, 5)));
		assertFalse(bodyShown(row(list, 6)));
	}

	@Test
	public void twoRowsTappedBeforeAnAnswerEachShowTheirOwnBody() throws Exception {
		ListView list = openBoard();
		// Row 1 is tapped without running the looper, so both taps are handled before either answer.
		View first = row(list, 1).getTitleLayout();
		// Dispatched by hand rather than with Host.touch, so the looper does not run between the
		// two taps.
		long t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.touch(row(list, 2).getTitleLayout());
		Host.waitFor("both bodies", () -> row(list, 1).getBodyTextView().getText().length() > 0
				&& row(list, 2).getBodyTextView().getText().length() > 0);
		assertTrue(row(list, 1).getBodyTextView().getText().toString().startsWith("一部の端末で画像が表示されない障害がありました。"));
		assertTrue(row(list, 2).getBodyTextView().getText().toString().startsWith("作者の都合により、今週は休載となります。"));
	}

	@Test
	public void secondPageArrivesWhileTheListIsLaidOut() throws Exception {
		ListView list = openBoard();
		list.setSelection(29);
		// Each turn is a layout pass that the app's main-thread step and its other threads run
		// through, as on a device: the list counts its rows, then throws if they changed untold.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The same 15-second limit that Host.waitFor uses.
		long end = System.currentTimeMillis() + 15000;
		while (posts(list) < 35 && System.currentTimeMillis() < end) {
			int counted = posts(list);
			// Measures at the list's current exact size, as a layout pass would.
			list.forceLayout();
			list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
			// Runs one main-thread step, then waits while nothing is queued and the count is
			// unchanged, so the app's other threads can post the page in the middle of the pass.
			looper.runOneTask();
			while (looper.isIdle() && posts(list) == counted && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			// Ends the pass with a layout, which throws if the rows changed without the list being
			// told.
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		Host.idle();
		assertEquals(35, posts(list));
		list.setSelection(34);
		Host.idle();
		// The last of the 35 posts, reachable only through the second page.
		assertEquals("新連載のお知らせ（1）", row(list, 34).getTitleTextView().getText().toString());
	}

	/** From the app's start to the notice board's first page, through the main tab's help button. */
	private static ListView openBoard() throws Exception {
		// The start's popup notice is passed over so that the next started activity is the board
		// that Host.follow expects.
		MainActivity main = App.start();
		App.skipPopupNotice();
		main.getCurrentActivity().findViewById(R.id.TitleHelpButton).performClick();
		ListView list = Host.listIn(Host.follow(WebToonNoticeListActivity.class).getWindow().getDecorView());
		Host.waitFor("the first page", () -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	private static int posts(ListView list) {
		// The list's adapter wraps the posts with the footer, so only the wrapped adapter's count
		// is the number of posts.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row of the given adapter position, which must be on screen. */
	private static BBSListItemViewHolder row(ListView list, int position) {
		// getChildAt counts only visible rows; with the first visible position at 5, position 6 is
		// child 1.
		return (BBSListItemViewHolder) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static boolean bodyShown(BBSListItemViewHolder row) {
		// The body's visibility is set on its parent view, not on the text itself.
		return ((View) row.getBodyTextView().getParent()).getVisibility() == View.VISIBLE;
	}
}
