/*
 * Robolectric tests of the share dialog opened from the episode viewer's share button. Close,
 * Twitter and Facebook each finish the dialog with their own result code, and the viewer then
 * starts Twitter sign-in or, for Facebook, FacebookWriteActivity. After Host.network(-1), pressing
 * Facebook leaves the dialog open and shows network_connect_err_msg. Before each test the app is
 * signed out of Facebook.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SnsDialogTest {
	@Before
	public void signOutOfFacebook() {
		App.signOutOfFacebook();
	}

	@Test
	public void shareButtonLeadsToTwitterAndFacebookAndCloseReturns() throws Exception {
		ContentViewerActivity viewer = App.viewer();
		assertEquals(SnsDialogActivity.RESULT_CODE_CANCELED, share(viewer, R.id.SnscloseBtn));
		assertFalse(Host.started(TwitterLoginActivity.class));

		assertEquals(SnsDialogActivity.RESULT_CODE_RUN_TWITTER, share(viewer, R.id.SnsDialogTwitterBtn));
		assertTrue(Host.started(TwitterLoginActivity.class));

		assertEquals(SnsDialogActivity.RESULT_CODE_RUN_FACEBOOK, share(viewer, R.id.SnsDialogFacebookBtn));
		// The Facebook screen starts asynchronously after the result is handed back, so the test
		// waits for it before following it.
		Host.waitFor("the Facebook sign-in", () -> Host.started(FacebookWriteActivity.class));
		Host.follow(FacebookWriteActivity.class);
	}

	@Test
	public void offlineShareReportsTheNetworkAndKeepsTheDialog() throws Exception {
		ContentViewerActivity viewer = App.viewer();
		Host.network(-1);
		viewer.findViewById(R.id.CommentActivitySnsBtn).performClick();
		// The dialog is opened by the viewer's share button, without the share helper, so the test
		// can press Facebook and keep the dialog open.
		SnsDialogActivity dialog = Host.followPast(SnsDialogActivity.class);
		dialog.findViewById(R.id.SnsDialogFacebookBtn).performClick();
		assertFalse(dialog.isFinishing());
		assertEquals(dialog.getString(R.string.network_connect_err_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Presses the viewer's share button and the dialog's button, hands the dialog's result back and returns it. */
	private static int share(ContentViewerActivity viewer, int button) {
		SnsDialogActivity dialog = App.share(viewer, button);
		// The dialog must have finished, otherwise its result code would not be final.
		assertTrue(dialog.isFinishing());
		return shadowOf(dialog).getResultCode();
	}
}
