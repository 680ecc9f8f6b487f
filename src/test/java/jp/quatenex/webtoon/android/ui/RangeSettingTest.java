/*
 * Robolectric tests of the range screen, where two vertical wheels choose the first and last
 * episode to save. The wheels list episode numbers oldest first, and each wheel's chosen episode
 * title is shown beside it. Accepting fills GlobalDownloadContentList and opens the download
 * screen. If episodes in the range are already saved, accepting shows a message and opens nothing,
 * and moving begin past end drags end along with it. Each test starts from reset saving state and
 * an SD card set up with Host.sdCard(50000).
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandGalleryVertical;

@RunWith(RobolectricTestRunner.class)
public class RangeSettingTest {
	@Before
	public void freshProcessWithSdCard() throws Exception {
		App.resetSaving();
		Host.sdCard(50000);
	}

	@Test
	public void wheelsListEpisodesOldestFirstAndCompleteQueuesTheChosenRange() throws Exception {
		RangeSettingActivity range = App.openRange(App.start());
		ExpandGalleryVertical begin = (ExpandGalleryVertical) range.findViewById(R.id.RangeBeginVGallery);
		assertEquals("1", wheelText(begin, 0));
		assertEquals("2", wheelText(begin, 1));
		assertEquals("Ep.1  Graduation", Host.text(range, R.id.BeginContentTitle));
		assertEquals("Ep.4  Last summer", Host.text(range, R.id.EndContentTitle));

		// A drag of one item upwards brings episode 2 to the centre of the begin wheel.
		drag(begin, begin.getChildAt(0).getTop() - begin.getChildAt(1).getTop());
		assertEquals("Ep.2  Fireworks", Host.text(range, R.id.BeginContentTitle));

		range.findViewById(R.id.TitleRightButton).performClick();
		ToonDownloadActivity download = Host.followPast(ToonDownloadActivity.class);
		// The range Ep.2 to Ep.4 holds three episodes, queued at indexes 0 to 2 with sequences 2,
		// 3 and 4.
		assertEquals(3, GlobalDownloadContentList.size());
		assertEquals(2, GlobalDownloadContentList.get(0).getSequence());
		assertEquals(4, GlobalDownloadContentList.get(2).getSequence());
		assertEquals("Ep.2", Host.text(download, R.id.BeginRangeTextView));
		assertEquals("Ep.4", Host.text(download, R.id.EndRangeTextView));
	}

	@Test
	public void beginStartsAfterTheLastSavedEpisodeAndASavedRangeSaysSo() throws Exception {
		MainActivity main = App.start();
		App.saveRange(main, 1);

		RangeSettingActivity range = App.openRange(main);
		// After App.saveRange, the begin wheel starts at Ep.3, the episode after the last saved
		// one.
		assertEquals("Ep.3  The beach", Host.text(range, R.id.BeginContentTitle));

		// Wheel positions 0 and 1 make a range containing episodes that are already saved, so
		// accepting shows temp_retry_range instead of moving on.
		App.select(range, R.id.RangeBeginVGallery, 0);
		App.select(range, R.id.RangeEndVGallery, 1);
		range.findViewById(R.id.TitleRightButton).performClick();
		assertEquals(range.getString(R.string.temp_retry_range),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Empties the queue of started activity intents and fails if any of them targets the
		// download screen.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertNotEquals(ToonDownloadActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void movingBeginPastEndTakesEndAlong() throws Exception {
		RangeSettingActivity range = App.openRange(App.start());
		App.select(range, R.id.RangeEndVGallery, 1);
		// End is at position 1 (Ep.2); moving begin to position 2 (Ep.3) pushes end to Ep.3 as
		// well.
		App.select(range, R.id.RangeBeginVGallery, 2);
		assertEquals("Ep.3  The beach", Host.text(range, R.id.EndContentTitle));

		// Moving end back to position 0 pulls begin back to Ep.1 in the same way.
		App.select(range, R.id.RangeEndVGallery, 0);
		assertEquals("Ep.1  Graduation", Host.text(range, R.id.BeginContentTitle));
	}

	/**
	 * Sends down, move and up events at the wheel's centre, with the move by dy at 500 ms and the
	 * up at 1000 ms.
	 */
	private static void drag(View wheel, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = wheel.getWidth() / 2;
		int y = wheel.getHeight() / 2;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Advances the main looper by one second so that work the gesture posted has run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The number shown by the wheel's index-th item from the top. */
	private static String wheelText(ExpandGalleryVertical wheel, int index) {
		// index counts the wheel's laid-out children from the top, not adapter positions.
		return ((TextView) wheel.getChildAt(index).findViewById(R.id.RangeItemTextView)).getText().toString();
	}
}
