package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.sns.FacebookUtil;

@RunWith(RobolectricTestRunner.class)
public class SnsDialogTest {
	@Before
	public void signOutOfFacebook() {
		// FacebookUtil's session is static and would outlive the app of the test before.
		FacebookUtil.getInstance().getFacebook().setAccessToken(null);
		FacebookUtil.getInstance().getFacebook().setAccessExpires(-1);
	}

	@Test
	public void shareButtonLeadsToTwitterAndFacebookAndCloseReturns() throws Exception {
		ContentViewerActivity viewer = viewer();
		assertEquals(SnsDialogActivity.RESULT_CODE_CANCELED, share(viewer, R.id.SnscloseBtn));
		assertFalse(started(TwitterLoginActivity.class));

		assertEquals(SnsDialogActivity.RESULT_CODE_RUN_TWITTER, share(viewer, R.id.SnsDialogTwitterBtn));
		assertTrue(started(TwitterLoginActivity.class));

		assertEquals(SnsDialogActivity.RESULT_CODE_RUN_FACEBOOK, share(viewer, R.id.SnsDialogFacebookBtn));
		Host.waitFor("the Facebook sign-in", () -> started(FacebookWriteActivity.class));
		Host.follow(FacebookWriteActivity.class);
	}

	@Test
	public void offlineShareReportsTheNetworkAndKeepsTheDialog() throws Exception {
		ContentViewerActivity viewer = viewer();
		Host.network(-1);
		viewer.findViewById(R.id.CommentActivitySnsBtn).performClick();
		assertTrue(started(SnsDialogActivity.class));
		SnsDialogActivity dialog = Host.follow(SnsDialogActivity.class);
		dialog.findViewById(R.id.SnsDialogFacebookBtn).performClick();
		assertFalse(dialog.isFinishing());
		assertEquals(dialog.getString(R.string.network_connect_err_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Opens the viewer on the first episode of the first title listed, as a person would. */
	private static ContentViewerActivity viewer() throws Exception {
		ListView titles = App.list(App.start());
		titles.performItemClick(null, 0, titles.getItemIdAtPosition(0));
		assertTrue(started(ContentListActivity.class));
		ListView episodes = (ListView) Host.follow(ContentListActivity.class).findViewById(R.id.ContentListview);
		Host.waitFor("the episode list", () -> episodes.getCount() > 0);
		episodes.performItemClick(null, 0, episodes.getItemIdAtPosition(0));
		assertTrue(started(ContentViewerActivity.class));
		return Host.follow(ContentViewerActivity.class);
	}

	/** Presses the viewer's share button and the dialog's button, hands the dialog's result back and returns it. */
	private static int share(ContentViewerActivity viewer, int button) {
		viewer.findViewById(R.id.CommentActivitySnsBtn).performClick();
		assertTrue(started(SnsDialogActivity.class));
		SnsDialogActivity dialog = Host.follow(SnsDialogActivity.class);
		dialog.findViewById(button).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(viewer).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		return shadowOf(dialog).getResultCode();
	}

	/** Whether the app has started the activity, passing over others it started meanwhile (popup notices). */
	private static boolean started(Class<?> type) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = app.peekNextStartedActivity()) != null && !type.getName().equals(next.getComponent().getClassName())) {
			app.getNextStartedActivity();
		}
		return next != null;
	}
}
