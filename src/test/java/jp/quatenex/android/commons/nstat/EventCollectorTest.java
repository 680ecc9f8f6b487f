/*
 * Drives the app against the Host stub server and counts the statistics posts in the server's
 * request log. Each test takes a mark, the log's length after flushing anything queued. It then
 * counts only the later lines that match "sc.example POST /cca" followed by the status, and that
 * carry the area and item parameters. The first test covers start-up, four tab touches and a
 * notice tap. The second creates a marker file, which makes the expected status 503, to check how
 * a failed event is retried and then dropped.
 */
package jp.quatenex.android.commons.nstat;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.android.navernotice.bbs.view.BBSListItemViewHolder;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.notice.WebToonNoticeListActivity;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class EventCollectorTest {
	/**
	 * The marker file sits next to the server log; while it exists, the second test expects the
	 * statistics posts to come back 503.
	 */
	private static final File FAIL = new File(Host.LOG.getPath() + ".fail-sc");

	@Test
	public void appStartTabTouchesAndNoticeTapReachTheStatistics() throws Exception {
		// The mark is taken before App.start, so the initialize and launch events that start-up
		// sends are counted below.
		final int mark = flush();
		MainActivity main = App.start();
		TabHost tabs = (TabHost) main.findViewById(R.id.edit_item_tab_host);
		Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_GENRE));
		Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_MYWEBTOON));
		Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_WEEKDAY));
		Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_SETTING));
		ListView settings = (ListView) main.getCurrentActivity().findViewById(R.id.SettingListView);
		settings.performItemClick(settings.getChildAt(SettingActivity.SETTINGIDX_NOTICE), SettingActivity.SETTINGIDX_NOTICE, settings.getItemIdAtPosition(SettingActivity.SETTINGIDX_NOTICE));
		WebToonNoticeListActivity notices = Host.follow(WebToonNoticeListActivity.class);
		final ListView list = Host.listIn(notices.getWindow().getDecorView());
		// The notices load asynchronously, so the test waits until the list's first child is a
		// BBSListItemViewHolder before tapping it.
		Host.waitFor("the notices", () -> list.getChildCount() > 0 && list.getChildAt(0) instanceof BBSListItemViewHolder);
		Host.touch(((BBSListItemViewHolder) list.getChildAt(0)).getTitleLayout());

		// The wait is on the notice tap, the last event sent; the assertions that follow check the
		// log without waiting further.
		Host.waitFor("the notice tap's statistics", () -> sent(mark, "200", "not", "notice") == 1);
		// This is a GET to another host, so it is counted with a plain prefix match.
		assertEquals(1, count(mark, "lcs.example GET /m?u=client://androidapp.webtoon&EOU 200"));
		assertEquals(1, sent(mark, "200", "bas", "initialize"));
		assertEquals(1, sent(mark, "200", "bas", "launch"));
		assertEquals(1, sent(mark, "200", "gnb", "gnr"));
		assertEquals(1, sent(mark, "200", "gnb", "myp"));
		assertEquals(1, sent(mark, "200", "gnb", "day"));
		assertEquals(1, sent(mark, "200", "gnb", "set"));
	}

	@Test
	public void aFailedSendIsRetriedInTheNextPassAndDroppedAfterTheThirdFailure() throws Exception {
		MainActivity main = App.start();
		TabHost tabs = (TabHost) main.findViewById(R.id.edit_item_tab_host);
		// Here the mark comes after App.start, so start-up events are excluded.
		final int mark = flush();
		try {
			FAIL.createNewFile();
			Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_GENRE));
			// Four passes give three 503s for the genre touch and no more. The event is tried in
			// three passes and the fourth has nothing left to send for it.
			for (int pass = 1; pass <= 4; pass++) {
				EventCollector.sendEvents();
			}
			assertEquals(3, sent(mark, "503", "gnb", "gnr"));
		} finally {
			FAIL.delete();
		}
		// Once the marker is gone, a new event goes through with 200. The genre event still has no
		// 200, so the dropped event was not sent again.
		Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_MYWEBTOON));
		EventCollector.sendEvents();
		assertEquals(1, sent(mark, "200", "gnb", "myp"));
		assertEquals(0, sent(mark, "200", "gnb", "gnr"));
		assertEquals(3, sent(mark, "503", "gnb", "gnr"));
	}

	/**
	 * Sends what the collector holds, such as events an earlier test of this JVM left queued, and
	 * returns the log's length. A pooled connection that the server closed meanwhile fails a send
	 * once, and there are at most two of them, so three passes empty the queue.
	 */
	private static int flush() throws Exception {
		for (int pass = 0; pass < 3; pass++) {
			EventCollector.sendEvents();
		}
		// The log's current length is used as an offset for substring in the counting helpers.
		return Host.log().length();
	}

	/** The statistics posts logged since mark with the given status, area and item. */
	private static int sent(int mark, String status, String area, String item) throws Exception {
		int n = 0;
		for (String line : Host.log().substring(mark).split("\n")) {
			// The "&" on each side keeps item "day" from matching a longer value such as
			// "&c=days&".
			if (line.startsWith("sc.example POST /cca " + status + " ") && line.contains("&a=" + area + "&c=" + item + "&")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Counts the lines after mark that start with the given text, which must already include the
	 * host, method, path and status.
	 */
	private static int count(int mark, String prefix) throws Exception {
		int n = 0;
		for (String line : Host.log().substring(mark).split("\n")) {
			if (line.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
