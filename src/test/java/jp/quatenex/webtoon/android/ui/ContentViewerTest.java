/*
 * Exercises the episode viewer through real touch events. It covers the strip height and
 * fit-to-width scale, the bar that hides itself, dragging, flinging and pinching, the tail with
 * the average star score, moving to the next and previous episodes, and the auto-rotate setting.
 * Every test opens the viewer from the app's start, on the first title's row at position 1. The
 * list activity, the viewer and the ToonImagesView are kept in fields that the gesture helpers act
 * on. let advances the main looper by hand past the bar's hide delay, and Host.waitFor covers
 * loading.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.toonview.ToonImagesView;

@RunWith(RobolectricTestRunner.class)
public class ContentViewerTest {
	/**
	 * Set by openViewer and openEpisode; the gesture helpers and checks need them set first.
	 */
	private ContentListActivity list;
	private ContentViewerActivity viewer;
	private ToonImagesView images;

	/** The app's database connection outlives a test here; a new process opens the database afresh. */
	@Before
	public void newProcess() {
		ToonDataBase.close();
	}

	/** From the app's start: the first listed title, then its second newest episode (one before and one after it). */
	private void openViewer() throws Exception {
		// A device has an Android id (ratings name the device by it) and a mounted SD card.
		Host.deviceId();
		Host.sdCard();
		ListView titles = App.list(App.start());
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		list = Host.follow(ContentListActivity.class);
		final ListView episodes = (ListView) list.findViewById(R.id.ContentListview);
		// More than two rows, so that position 1 has an episode on each side.
		Host.waitFor("the episode list", () -> episodes.getCount() > 2);
		openEpisode(1);
	}

	private void openEpisode(int position) {
		ListView episodes = (ListView) list.findViewById(R.id.ContentListview);
		episodes.performItemClick(episodes.getChildAt(position), position, position);
		viewer = Host.follow(ContentViewerActivity.class);
		images = (ToonImagesView) viewer.findViewById(R.id.ToonImagesView);
		waitForFirstPage();
	}

	private void waitForFirstPage() {
		// The loading bar disappearing is taken as the first page being shown.
		Host.waitFor("the first page", () -> viewer.findViewById(R.id.LoadingProgressBar).getVisibility() == View.GONE);
	}

	/** One finger from (160, fromY) to (160, toY), taking the given milliseconds. */
	private void drag(float fromY, float toY, long millis) {
		long down = SystemClock.uptimeMillis();
		images.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, fromY, 0));
		// Moves halfway, then to the end, with the up event at the same time as the last move. The
		// speed the view sees therefore depends on millis: 1000 ms is slow, 10 ms is a fling.
		images.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, 160, (fromY + toY) / 2, 0));
		images.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, 160, toY, 0));
		images.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 160, toY, 0));
	}

	private void tap() {
		long down = SystemClock.uptimeMillis();
		images.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 300, 0));
		images.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 160, 300, 0));
	}

	/** Two fingers around the view's centre, their distance going from one value to the other. */
	private void pinch(float from, float to) {
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		images.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 200, 0));
		for (int step = 0; step <= 2; step++) {
			// The finger distance at steps 0, 1 and 2; for pinch(100, 200) it is 100, 150 and 200,
			// with the fingers at y = 200 ± d / 2.
			float d = from + (to - from) * step / 2;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = at[1].x = 160;
			at[0].y = 200 - d / 2;
			at[1].y = 200 + d / 2;
			// The first step has the second finger join, with pointer index 1 shifted into the
			// action; the later steps are moves of both fingers.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			images.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		images.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 160, 200, 0));
	}

	private boolean barShown() {
		return viewer.findViewById(R.id.ToonViewerTopLayout).getVisibility() == View.VISIBLE;
	}

	private static void let(int seconds) {
		// Runs the main looper's delayed tasks that fall due within the given seconds, such as
		// hiding the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void readsAnEpisodeAndMovesToTheNextAndBack() throws Exception {
		openViewer();
		ToonContentListItem episode = ContentListManager.getInstance().get(1);
		String titleId = viewer.getIntent().getStringExtra("ToonId");
		int height = 0;
		for (ToonImage page : episode.getImages()) {
			// The strip's height in image pixels is the sum of its page heights.
			height += page.getHeight();
		}
		assertEquals(height, images.getImagesHeight());
		// The fit scale is the view width over the first page's width; for example, a 320-pixel
		// view and a 640-pixel page give 0.5.
		float fit = images.getWidth() / (float) episode.getImages().get(0).getWidth();
		assertEquals(fit, images.getScaleY(), 0.001f);
		assertTrue(DataController.getInstance().isReadToon(titleId, episode.getSequence()));

		// The bar shows at first and hides by itself; a tap shows it again.
		assertTrue(barShown());
		let(4);
		assertFalse(barShown());
		tap();
		assertTrue(barShown());
		let(4);
		assertFalse(barShown());

		drag(300, 200, 1000);
		// A slow 100-pixel drag moves the strip 100 screen pixels, which is 100 / fit image pixels
		// (200 at fit 0.5), within 3.
		assertEquals(100 / fit, images.getCurrentYpos(), 3);
		// A 200-pixel drag in 10 ms is a fling, so the position keeps growing after the finger
		// lifts.
		drag(300, 100, 10);
		final int lifted = images.getCurrentYpos();
		Host.waitFor("the page to fling on", () -> images.getCurrentYpos() > lifted);

		pinch(100, 200);
		// Doubling the finger distance doubles the scale.
		assertEquals(2 * fit, images.getScaleY(), 0.01f);
		pinch(200, 50);
		// Quartering the distance would fall below fit, but the scale stops at fit.
		assertEquals(fit, images.getScaleY(), 0.001f);

		// At the end of the strip the bar stays up with the tail, which shows the server's average.
		final View starButton = viewer.findViewById(R.id.CommentActivityStarScoreSubmitBtn);
		// The stars come from the server; waiting for the enabled button ensures they have loaded
		// before the tail is reached.
		Host.waitFor("the episode's stars", () -> starButton.isEnabled());
		// Drags until the bottom of the view reaches the end of the strip.
		while (images.getCurrentYpos() + images.getViewRectHeight() < images.getImagesHeight()) {
			drag(400, 0, 1000);
		}
		let(4);
		assertTrue(barShown());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.ToonTailView).getVisibility());
		String average = ((TextView) viewer.findViewById(R.id.CommentActivityStarScoreAverageTV)).getText().toString();
		// The shown average must equal the list item's score to within 0.005.
		assertEquals(episode.getStarScore(), Double.parseDouble(average), 0.005);

		TextView number = (TextView) viewer.findViewById(R.id.ContentNumText);
		// Index 0 is the newest episode, so once it is open there is no next one and the Next
		// button is disabled.
		ToonContentListItem next = ContentListManager.getInstance().get(0);
		viewer.findViewById(R.id.NextBtn).performClick();
		waitForFirstPage();
		assertTrue(number.getText().toString().contains(String.valueOf(next.getSequence())));
		assertEquals(((TextView) viewer.findViewById(R.id.ContentTitleText)).getText(), next.getItemTitle());
		assertTrue(DataController.getInstance().isReadToon(titleId, next.getSequence()));
		assertFalse(viewer.findViewById(R.id.NextBtn).isEnabled());
		// A newly opened episode starts at the top.
		assertEquals(0, images.getCurrentYpos());

		viewer.findViewById(R.id.PreviousBtn).performClick();
		waitForFirstPage();
		assertTrue(number.getText().toString().contains(String.valueOf(episode.getSequence())));
		assertEquals(height, images.getImagesHeight());
	}

	@Test
	public void aSlowDragScrollsAsFarAsAQuickOne() throws Exception {
		openViewer();
		float fit = images.getScaleY();
		// Just over half an image pixel a move, so every second move makes a whole one; far too slow to fling.
		float step = fit * 0.501f;
		// The number of moves needed for 100 screen pixels; at fit 0.5 the step is 0.2505, giving
		// 100 / 0.2505 = 399 moves.
		int moves = (int) (100 / step);
		long down = SystemClock.uptimeMillis();
		images.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 300, 0));
		for (int i = 1; i <= moves; i++) {
			images.dispatchTouchEvent(MotionEvent.obtain(down, down + 10L * i, MotionEvent.ACTION_MOVE, 160, 300 - i * step, 0));
		}
		images.dispatchTouchEvent(MotionEvent.obtain(down, down + 10L * moves, MotionEvent.ACTION_UP, 160, 300 - moves * step, 0));
		// The slow drag ends where the quick one does, so the fractions left over from each move
		// are not lost.
		assertEquals(100 / fit, images.getCurrentYpos(), 3);
	}

	@Test
	public void autoRotateToggleIsKeptInSettings() throws Exception {
		openViewer();
		CompoundButton rotate = (CompoundButton) viewer.findViewById(R.id.AutoRotateBtn);
		// Auto-rotate starts checked, leaving the orientation unspecified; unchecking it locks
		// portrait and stores the choice in settings.
		assertTrue(rotate.isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, viewer.getRequestedOrientation());

		rotate.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
		assertFalse(DataController.getInstance().getAutoRotate());

		// The next viewer starts from the setting.
		viewer.onBackPressed();
		// Position 2 is the episode before; the fresh viewer takes the stored setting.
		openEpisode(2);
		assertFalse(((CompoundButton) viewer.findViewById(R.id.AutoRotateBtn)).isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
	}
}
