package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandGalleryVertical;

@RunWith(RobolectricTestRunner.class)
public class RangeSettingTest {
	@Before
	public void freshProcessWithSdCard() throws Exception {
		// The app's database connection and download service are static and would outlive the app of the test before.
		ToonDataBase.close();
		ToonImageService.downloadListenerSync = null;
		Field service = ToonImageService.class.getDeclaredField("instance");
		service.setAccessible(true);
		service.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void wheelsListEpisodesOldestFirstAndCompleteQueuesTheChosenRange() throws Exception {
		RangeSettingActivity range = openRange(App.start());
		ExpandGalleryVertical begin = (ExpandGalleryVertical) range.findViewById(R.id.RangeBeginVGallery);
		assertEquals("1", wheelText(begin, 0));
		assertEquals("2", wheelText(begin, 1));
		assertEquals("Ep.1  Graduation", text(range, R.id.BeginContentTitle));
		assertEquals("Ep.4  Last summer", text(range, R.id.EndContentTitle));

		// A drag of one item upwards brings episode 2 to the centre of the begin wheel.
		drag(begin, begin.getChildAt(0).getTop() - begin.getChildAt(1).getTop());
		assertEquals("Ep.2  Fireworks", text(range, R.id.BeginContentTitle));

		range.findViewById(R.id.TitleRightButton).performClick();
		ToonDownloadActivity download = follow(ToonDownloadActivity.class);
		assertEquals(3, GlobalDownloadContentList.size());
		assertEquals(2, GlobalDownloadContentList.get(0).getSequence());
		assertEquals(4, GlobalDownloadContentList.get(2).getSequence());
		assertEquals("Ep.2", text(download, R.id.BeginRangeTextView));
		assertEquals("Ep.4", text(download, R.id.EndRangeTextView));
	}

	@Test
	public void beginStartsAfterTheLastSavedEpisodeAndASavedRangeSaysSo() throws Exception {
		MainActivity main = App.start();
		RangeSettingActivity range = openRange(main);
		select(range, R.id.RangeEndVGallery, 1);
		range.findViewById(R.id.TitleRightButton).performClick();
		follow(ToonDownloadActivity.class).findViewById(R.id.TempSaveBtn).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ToonImageService.class, service).create().startCommand(0, 1);
		Host.waitFor("episodes 1 and 2 to be saved", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_COMPLETE);

		range = openRange(main);
		assertEquals("Ep.3  The beach", text(range, R.id.BeginContentTitle));

		select(range, R.id.RangeBeginVGallery, 0);
		select(range, R.id.RangeEndVGallery, 1);
		range.findViewById(R.id.TitleRightButton).performClick();
		assertEquals(range.getString(R.string.temp_retry_range),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertNotEquals(ToonDownloadActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void movingBeginPastEndTakesEndAlong() throws Exception {
		RangeSettingActivity range = openRange(App.start());
		select(range, R.id.RangeEndVGallery, 1);
		select(range, R.id.RangeBeginVGallery, 2);
		assertEquals("Ep.3  The beach", text(range, R.id.EndContentTitle));

		select(range, R.id.RangeEndVGallery, 0);
		assertEquals("Ep.1  Graduation", text(range, R.id.BeginContentTitle));
	}

	/** Opens the range screen of the finished title 1008 (four episodes) from its episode list. */
	private static RangeSettingActivity openRange(MainActivity main) {
		main.getCurrentActivity().findViewById(R.id.CompleteBtn).performClick();
		final ListView titles = App.list(main);
		Host.waitFor("the finished titles", () -> titles.getCount() == 1);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		ContentListActivity episodes = follow(ContentListActivity.class);
		Host.waitFor("the episode list", () -> episodes.findViewById(R.id.TitleRightButton).isEnabled());
		episodes.findViewById(R.id.TitleRightButton).performClick();
		RangeSettingActivity range = follow(RangeSettingActivity.class);
		Host.idle();
		return range;
	}

	/** Turns a wheel to the position, as the screen itself does, and lets its animation run out. */
	private static void select(Activity activity, int wheel, int position) {
		((ExpandGalleryVertical) activity.findViewById(wheel)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void drag(View wheel, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = wheel.getWidth() / 2;
		int y = wheel.getHeight() / 2;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The number shown by the wheel's index-th item from the top. */
	private static String wheelText(ExpandGalleryVertical wheel, int index) {
		return ((TextView) wheel.getChildAt(index).findViewById(R.id.RangeItemTextView)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Builds the activity the app started last, passing over the popup notice the main screen may start. */
	private static <T extends Activity> T follow(Class<T> type) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
				&& !type.getName().equals(next.getComponent().getClassName())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return Host.follow(type);
	}
}
