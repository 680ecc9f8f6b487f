/*
 * Checks how the app keeps its title list between starts. A second start reads the saved list
 * without asking the server, and a request time moved five minutes back makes the next visit ask
 * again. A start with no network shows the service error, and the next visit asks. A broken answer
 * leaves the saved file as it was. Each test begins as a new process and counts only its own
 * title-list requests in the server log.
 */
package jp.quatenex.webtoon.android.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.ContentListActivity;
import jp.quatenex.webtoon.android.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ToonListCacheTest {
	/**
	 * Length of the server log when this test began. The server runs once per test run and its log
	 * keeps growing, so requests() reads only past this point.
	 */
	private int logStart;

	@Before
	public void newProcess() throws Exception {
		// Drops the lists held in the ToonListManager and DataController singletons, which would
		// otherwise carry over from the test before in the same JVM.
		App.endProcess();
		Host.startServer();
		logStart = Host.log().length();
	}

	/** How often the server was asked for the title list in this test. */
	private int requests() throws Exception {
		// For example, a log holding 3 such requests before this test and 4 now gives 1.
		return Host.count(Host.log().substring(logStart), "GET /api/apigateway_webtoon_titlelist.nhn ");
	}

	private static void genreTab(MainActivity main) {
		App.tab(main, MainActivity.TABIDX_GENRE);
		Host.waitFor("the genre list", () -> App.list(main).getCount() > 0);
	}

	@Test
	public void aSecondStartWithinFiveMinutesReadsTheSavedList() throws Exception {
		ListView list = App.list(App.start());
		// Opening a title sets up the app's database, so the next start is no longer a first run.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.follow(ContentListActivity.class);
		Host.waitFor("the episode list", () -> Host.log().substring(logStart).contains("titleid="));
		// Ends the process as far as the singletons go; the saved list and the database stay.
		App.endProcess();

		App.launch();
		// The same row count and still only the first start's request show that the list came from
		// the saved copy.
		assertEquals(list.getCount(), App.list(App.toMain()).getCount());
		assertEquals(1, requests());
	}

	@Test
	public void afterFiveMinutesTheNextVisitAsksTheServerAgain() throws Exception {
		MainActivity main = App.start();
		// Puts the recorded request five minutes in the past, so the genre tab's visit is expected
		// to make a second request after the start's first.
		DataController.getInstance().setServerRequestTime(System.currentTimeMillis() - 5 * 60 * 1000);
		genreTab(main);
		Host.waitFor("a second request", () -> requests() == 2);
	}

	@Test
	public void aStartWithoutNetworkShowsTheErrorAndTheNextVisitAsksTheServer() throws Exception {
		// -1 turns every network off, so the start's request cannot reach the server.
		Host.network(-1);
		App.launch();
		Host.waitForStart("MainActivity to start");
		MainActivity main = Host.follow(MainActivity.class);
		Host.idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(main.getString(R.string.service_error_msg), Shadows.shadowOf(error).getMessage().toString());
		error.dismiss();

		// The offline start logged nothing, so the genre visit's request is the only one counted.
		Host.wifi();
		genreTab(main);
		assertEquals(1, requests());
	}

	@Test
	public void aBrokenListFromTheServerLeavesTheSavedListAsItWas() throws Exception {
		App.start();
		File saved = ToonListItems.getSharedInstance().getDownloadedList();
		byte[] before = Files.readAllBytes(saved.toPath());
		// The answer is cut off inside an item, so handleStream must report failure without
		// writing over the saved file.
		assertFalse(ToonListItems.getSharedInstance().handleStream(-1,
				new ByteArrayInputStream("<result><items><item>".getBytes(StandardCharsets.UTF_8)), null));
		assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
	}
}
