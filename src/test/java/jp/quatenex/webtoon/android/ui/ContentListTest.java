/*
 * Tests the episode list screen of a title. It covers the header, the episode rows newest first
 * with their read and saved marks, and which episode the viewer opens after a row tap or the
 * first-episode button. It also checks that each title's list is fetched once and reused for an
 * hour, counting requests in the host log. Finally, a tap without network must show an error
 * dialog rather than start the viewer.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;

@RunWith(RobolectricTestRunner.class)
public class ContentListTest {
	@Before
	public void closeDatabase() {
		// The app's database connection is static and would outlive the app of the test before.
		ToonDataBase.close();
	}

	@Test
	public void episodeListShowsHeaderAndEpisodesNewestFirst() throws Exception {
		MainActivity main = App.start();
		// Episode 3 of title 1003 is marked read and episode 2 recorded as saved, so that the rows
		// below show the dim mark and "Saved".
		DataController.getInstance().setReadToonList("1003", 3);
		App.recordSave("1003", 2, "The keeper's log");

		// The first title in the Wednesday list is title 1003.
		ContentListActivity episodes = App.openTitle(main, R.id.WedBtn, 0);
		assertEquals("Blue Harbor", Host.text(episodes, R.id.TitleTextView));
		assertEquals("Yuki Sato", Host.text(episodes, R.id.PainterTextView));
		assertEquals("Updated every Wed,Sat", Host.text(episodes, R.id.UpdateWeekdayTextView));
		final View header = episodes.findViewById(R.id.ToonThumbnailView);
		Host.waitFor("the title thumbnail", () -> App.thumbnailShown(header));

		final ListView list = (ListView) episodes.findViewById(R.id.ContentListview);
		assertEquals(4, list.getCount());
		// The first three child rows are episodes 4, 3 and 2, newest first; their thumbnails load
		// after the rows are shown.
		Host.waitFor("the episode thumbnails", () -> App.thumbnailShown(list.getChildAt(0)) && App.thumbnailShown(list.getChildAt(1)) && App.thumbnailShown(list.getChildAt(2)));
		assertEquals("Ep.4  Lights on", Host.text(list.getChildAt(0), R.id.ContentTitleText));
		assertEquals("9.0", Host.text(list.getChildAt(0), R.id.StarScoreTextView));
		// The date's value comes from the test data, so only its form is checked: two digits, a
		// dot, two digits, a dot, two digits.
		assertTrue(Host.text(list.getChildAt(0), R.id.ContentUpdateDateText).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
		assertEquals("Ep.3  Storm night", Host.text(list.getChildAt(1), R.id.ContentTitleText));
		assertEquals("Ep.2  The keeper's log", Host.text(list.getChildAt(2), R.id.ContentTitleText));
		assertEquals("8.2", Host.text(list.getChildAt(2), R.id.StarScoreTextView));
		// episode 3 was read: dimmed; episode 2 is saved
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.DimImageView).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.DimImageView).getVisibility());
		assertEquals("", Host.text(list.getChildAt(1), R.id.StateText));
		assertEquals("Saved", Host.text(list.getChildAt(2), R.id.StateText));

		// Row 1 is episode 3, so the viewer opens at sequence 3; the first-episode button then
		// opens sequence 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertViewerOpened(3);
		episodes.findViewById(R.id.FirstToonViewBtn).performClick();
		assertViewerOpened(1);
	}

	@Test
	public void episodeListIsKeptForAnHourPerTitle() throws Exception {
		MainActivity main = App.start();
		int before = requests("titleid=1003&");
		// Opening, finishing and reopening the same title costs one list request, not two.
		App.openTitle(main, R.id.WedBtn, 0).finish();
		ContentListActivity again = App.openTitle(main, R.id.WedBtn, 0);
		assertEquals(4, ((ListView) again.findViewById(R.id.ContentListview)).getCount());
		assertEquals(before + 1, requests("titleid=1003&"));
		again.finish();
		int finished = requests("titleid=1008&");
		// A different title has its own stored list and makes its own request.
		App.openTitle(main, R.id.CompleteBtn, 0).finish();
		assertEquals(finished + 1, requests("titleid=1008&"));

		// Setting the last request 61 minutes back puts title 1003 past the hour, so the next open
		// asks the server again.
		DataController.getInstance().setServerContentRequestTime("1003", System.currentTimeMillis() - 61 * 60 * 1000);
		App.openTitle(main, R.id.WedBtn, 0);
		assertEquals(before + 2, requests("titleid=1003&"));
	}

	@Test
	public void episodeTapWithoutNetworkShowsTheErrorInsteadOfTheViewer() throws Exception {
		MainActivity main = App.start();
		ContentListActivity episodes = App.openTitle(main, R.id.WedBtn, 0);
		// The network is taken away only after the list has loaded, so it is the tap that meets
		// its absence.
		Host.network(-1);
		ListView list = (ListView) episodes.findViewById(R.id.ContentListview);
		// earlier starts (a popup notice) are not this tap's
		Host.clearStarted();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// An empty started-activity queue means the viewer was not opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static int requests(String part) throws Exception {
		return Host.count(Host.log(), "/apigateway_webtoon_list.nhn?" + part);
	}

	private static void assertViewerOpened(int sequence) {
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContentViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("1003", viewer.getStringExtra("ToonId"));
		// The selected item in ContentListManager tells which episode the viewer was sent to.
		assertEquals(sequence, ContentListManager.getInstance().getSelectContentListItem().getSequence());
	}
}
