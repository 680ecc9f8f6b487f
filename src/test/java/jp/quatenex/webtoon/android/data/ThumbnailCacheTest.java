/*
 * Checks how today's list gets its thumbnails. In the first test each visible row's image is
 * downloaded once and cached. Tapping the weekday tab again empties the memory BitmapCache, which
 * then refills with no new downloads. In the second test, after Host.network(-1), no thumbnail
 * request reaches the server and the default no_3 drawable stays. A row's image is told apart by
 * the resource id its drawable was made from, read through Robolectric's shadow, and fetches are
 * counted in the stub server's log.
 */
package jp.quatenex.webtoon.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.data.BitmapCache;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailCacheTest {
	/**
	 * The log offset at each test's start, so fetch counts ignore requests from earlier tests.
	 */
	private int logStart;

	@Before
	public void newProcess() throws Exception {
		// Lists that an earlier test left in the app's singletons; a new process has none.
		App.endProcess();
		Host.startServer();
		logStart = Host.log().length();
	}

	/** The drawable resource a row's thumbnail was made from, -1 for a downloaded image. */
	private static int image(ListView list, int row) {
		// Rows are ListView children, so row indexes reach only the rows currently laid out.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.ThumbImageView)).getDrawable()).getCreatedFromResId();
	}

	private static boolean allShown(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row still showing no_3 has not received its thumbnail yet.
			if (image(list, i) == R.drawable.no_3) {
				return false;
			}
		}
		return true;
	}

	private int fetches(ListView list, int row) throws Exception {
		// Counts successful GETs of /thumb/ plus the row's title id plus .jpg since logStart.
		return Host.count(Host.log().substring(logStart), "GET /thumb/" + ((ToonListItem) list.getItemAtPosition(row)).getTitleId() + ".jpg 200");
	}

	@Test
	public void thumbnailsComeFromTheServerOnceThenFromTheCaches() throws Exception {
		MainActivity main = App.start();
		ListView list = App.list(main);
		Host.waitFor("the thumbnails", () -> allShown(list));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each visible row was downloaded exactly once, and its bitmap is found in
			// ToonThumbnail's cache by title id.
			assertEquals(1, fetches(list, i));
			assertNotNull(ToonThumbnail.getInstance().findCachedBitmap(((ToonListItem) list.getItemAtPosition(i)).getTitleId()));
		}

		// Tapping the weekday tab again rebuilds today's list and empties the memory cache.
		View tab = ((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_WEEKDAY);
		// A down then an up event, with all times and coordinates 0, act as a tap on the tab.
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		BitmapCache memory = ToonListManager.getInstance().getBitmCache();
		// Checked straight after the tap, before the looper runs anything that reloads the images.
		assertEquals(0, memory.size());
		Host.waitFor("the thumbnails from the caches", () -> memory.size() == list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertNotEquals(R.drawable.no_3, image(list, i));
			// The fetch count is still one, so the refilled images came from the caches, not the
			// server.
			assertEquals(1, fetches(list, i));
		}
	}

	@Test
	public void aThumbnailThatCannotBeFetchedShowsTheDefaultImage() throws Exception {
		ListView list = App.list(App.start());
		// The network is changed only after the list is built; the thumbnail requests come later.
		Host.network(-1);
		// Past the delay after which the visible rows' thumbnails are asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.no_3, image(list, 0));
		// Not even a failed thumbnail request reached the server.
		assertFalse(Host.log().substring(logStart).contains("/thumb/"));
	}
}
