/*
 * Robolectric tests that feed custom-scheme links to the app the way a browser would, and check
 * where each link lands. open first asserts that the package manager routes the browsable VIEW
 * intent to IntroActivity, then builds that activity with the intent and waits for the screen it
 * starts next. A well-formed link is followed to the episode list or the viewer. A link without a
 * version, or with a title the data lacks, is followed on to the main screen with App.toMain.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	/** The app's database connection outlives a test here; a new process opens the database afresh. */
	@Before
	public void newProcess() {
		ToonDataBase.close();
	}

	/** Opens the link as a browser would: a VIEW intent that the manifest routes to IntroActivity. */
	private static void open(String link) {
		// screens the app started before, such as a popup notice over the main screen
		Host.clearStarted();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		// The lookup goes through the manifest's intent filters, so this assert checks the routing
		// itself and not only how the activity handles the link.
		String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
		assertEquals(IntroActivity.class.getName(), target);
		// setup() runs create, start and resume with the link as the activity's intent, and the
		// intro then starts the next screen.
		Robolectric.buildActivity(IntroActivity.class, view).setup();
		Host.waitForStart("the next screen");
	}

	@Test
	public void linksOpenAnEpisodeListAndAnEpisode() throws Exception {
		Host.startServer();
		Host.wifi();
		Host.deviceId();

		open("quatenexwebtoon://contentList?version=1&titleId=1003");
		ContentListActivity list = Host.follow(ContentListActivity.class);
		final ListView episodes = (ListView) list.findViewById(R.id.ContentListview);
		// The episodes arrive after the screen is up, so the count is polled first; reading it at
		// once could see zero rows.
		Host.waitFor("the episode list", () -> episodes.getCount() > 0);
		assertEquals("Blue Harbor", ((TextView) list.findViewById(R.id.TitleTextView)).getText().toString());
		assertEquals(4, episodes.getCount());

		open("quatenexwebtoon://contentViewer?version=1&titleId=1003&no=2");
		ContentViewerActivity viewer = Host.follow(ContentViewerActivity.class);
		assertEquals("The keeper's log", ((TextView) viewer.findViewById(R.id.ContentTitleText)).getText().toString());
		// The viewer receives the link's titleId as a string extra named ToonId.
		assertEquals("1003", viewer.getIntent().getStringExtra("ToonId"));
	}

	@Test
	public void badLinksFallBackToTheNormalStart() throws Exception {
		Host.startServer();
		Host.wifi();
		// This link has no version parameter, and the next one has a titleId the data does not
		// hold; the test expects each to lead on to the main screen.
		open("quatenexwebtoon://contentViewer?titleId=1003&no=2");
		App.toMain();
		open("quatenexwebtoon://contentList?version=1&titleId=9999");
		App.toMain();
	}
}
