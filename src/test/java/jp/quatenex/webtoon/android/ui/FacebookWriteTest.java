/*
 * Tests sharing an episode to Facebook from the viewer: signing in, posting to the graph's feed,
 * and recovering when the graph refuses a kept token. shareToFacebook taps the Facebook button in
 * the share dialog and follows to FacebookWriteActivity. post types a message, presses Submit,
 * waits until the screen finishes or a new dialog appears, and returns the feed request's line
 * from Host's log. Tokens are read back from the facebookPreferences shared preferences, and each
 * test starts signed out. The second test plants a revoked token so that no sign-in runs, then
 * expects a 400 from the feed, an offer to sign in again, and a 200 after it.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.sns.FacebookUtil;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

@RunWith(RobolectricTestRunner.class)
public class FacebookWriteTest {
	@Before
	public void signOutOfFacebook() {
		App.signOutOfFacebook();
	}

	@Test
	public void signInKeepsTheTokenAndSubmitPostsTheEpisodeLink() throws Exception {
		FacebookWriteActivity write = shareToFacebook(App.viewer());
		String token = prefs().getString("access_token", null);
		// The kept token must begin with the app id and a bar. Its expiry is stored as an absolute
		// time in milliseconds, so it must lie after now.
		assertTrue(token, token.startsWith(FacebookUtil.AppID + "|"));
		assertTrue(prefs().getLong("expires_in", -1) > System.currentTimeMillis());

		String feed = post(write, "A great episode");
		ToonListItem title = ToonListManager.getInstance().getSelectedItem();
		ToonContentListItem episode = ContentListManager.getInstance().getSelectContentListItem();
		assertTrue(feed, feed.contains("message=A great episode"));
		// The link carries the selected title's id and the selected episode's number, both read
		// from the list singletons the viewer was opened from.
		assertTrue(feed, feed.contains("link=http://m.comics.example/sns/link.nhn?titleId=" + title.getTitleId() + "&no=" + episode.getNo()));
		assertTrue(feed, feed.contains("name=Sample Comics"));
		assertTrue(feed, feed.contains("caption=" + title.getItemTitle()));
		assertTrue(feed, feed.contains("description=" + episode.getItemTitle()));
		assertTrue(feed, feed.contains("access_token=" + token));
		// A result code of 1 is expected once the post has gone through.
		assertEquals(1, shadowOf(write).getResultCode());
	}

	@Test
	public void refusedTokenIsDroppedAndSignInIsOfferedAgain() throws Exception {
		ContentViewerActivity viewer = App.viewer();
		// A token kept from an earlier sign-in that the graph no longer accepts.
		long expires = System.currentTimeMillis() + 3600000L;
		// The token and an expiry one hour ahead (3600000 ms) are set on both the util and its
		// Facebook object, so the app sees a live session and skips signing in.
		FacebookUtil.getInstance().setAccessToken(FacebookUtil.AppID + "|revoked");
		FacebookUtil.getInstance().setExpiresIn(expires);
		FacebookUtil.getInstance().getFacebook().setAccessToken(FacebookUtil.AppID + "|revoked");
		FacebookUtil.getInstance().getFacebook().setAccessExpires(expires);
		// Only log text written after this point is checked, so entries from earlier in the run do
		// not count.
		int before = Host.log().length();
		FacebookWriteActivity write = shareToFacebook(viewer);
		// No token exchange is expected; the planted token is used as it is.
		assertFalse(Host.log().substring(before).contains("/oauth/access_token"));

		assertTrue(post(write, "Once more").startsWith("graph.facebook.com POST /me/feed 400 "));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(write.getString(R.string.facebook_valid_token), shadowOf(offer).getMessage().toString());
		// After the 400 the kept token is removed from preferences, but the write screen stays
		// open so the message can be sent again.
		assertNull(prefs().getString("access_token", null));
		assertFalse(write.isFinishing());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor("the new sign-in", () -> prefs().getString("access_token", null) != null);
		assertTrue(post(write, "Once more").startsWith("graph.facebook.com POST /me/feed 200 "));
		assertEquals(1, shadowOf(write).getResultCode());
	}

	/** Types the message, checks the counter, presses Submit and returns the graph's log line of the post. */
	private static String post(final FacebookWriteActivity write, String message) throws Exception {
		final int before = Host.log().length();
		// The dialog shown before Submit, which may be null, is kept so that the wait below can
		// tell a new dialog apart from an old one.
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) write.findViewById(R.id.FacebookWritemessageEdt)).setText(message);
		// The counter shows the number of characters typed; for "A great episode" it reads 15.
		assertEquals(String.valueOf(message.length()), ((TextView) write.findViewById(R.id.FacebookWriteActivityLengthTV)).getText().toString());
		assertTrue(write.findViewById(R.id.FacebookWriteSubmitBtn).isEnabled());
		write.findViewById(R.id.FacebookWriteSubmitBtn).performClick();
		Host.waitFor("the answer", () -> write.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != shown);
		String log = Host.log();
		// Searching from before skips feed posts made by an earlier call. The returned text runs
		// from the host and method up to the line break.
		int at = log.indexOf("graph.facebook.com POST /me/feed", before);
		return log.substring(at, log.indexOf('\n', at));
	}

	private static FacebookWriteActivity shareToFacebook(ContentViewerActivity viewer) {
		App.share(viewer, R.id.SnsDialogFacebookBtn);
		// The write screen may start some time after the tap, so the test waits until it appears
		// among the started activities before following it.
		Host.waitFor("the write screen", () -> Host.started(FacebookWriteActivity.class));
		return Host.follow(FacebookWriteActivity.class);
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the name must match the preferences file in which the app keeps
		// its Facebook session.
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebookPreferences", 0);
	}
}
