/*
 * Tests the tweet screen opened from the viewer's share dialog when a Twitter token is already
 * stored. shareToTwitter stores a token and secret, opens the screen, and waits until the length
 * counter is filled or a new dialog appears. tweet() types a message, submits it, and returns the
 * stub server's log line for the status update. The tests cover the remaining-length counter and
 * the text sent, a repeated message rejected with 403, and a revoked token that is cleared and
 * leads to the login screen.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.sns.TwitterUtil;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

@RunWith(RobolectricTestRunner.class)
public class TwitterWriteTest {
	/** The account of stubs/data/twitter.txt, as a Twitter login stores it. */
	private static final String TOKEN = "381962410-Wt7kQ2mZp9LxR4cV8bN1sD6fH3jY0uE5aG";
	private static final String SECRET = "Kp3Xr8Nw2Lq7Zt5Vb9Mc4Jd1Hs6Gf0Ya";

	@Test
	public void tweetWithTheEpisodeLinkWithinTheAllowedLength() throws Exception {
		TwitterWriteActivity write = shareToTwitter(App.viewer(), TOKEN);
		TextView length = (TextView) write.findViewById(R.id.TwitterWriteActivityLengthTV);
		// 140 less the space and the 23 characters of a wrapped https link.
		assertEquals("116", length.getText().toString());
		EditText message = (EditText) write.findViewById(R.id.TwitterWritemessageEdt);
		// A zero-filled char[117] with every '\0' replaced gives 117 'a's, one more than the 116
		// allowed, so the counter shows -1.
		message.setText(new String(new char[117]).replace('\0', 'a'));
		assertEquals("-1", length.getText().toString());
		// A negative remaining length disables Submit.
		assertFalse(write.findViewById(R.id.TwitterWriteActivitySubmitBtn).isEnabled());

		String tweet = tweet(write, "What a cliffhanger");
		// "What a cliffhanger" is 18 characters, so 116 - 18 = 98.
		assertEquals("98", length.getText().toString());
		ToonContentListItem episode = ContentListManager.getInstance().getSelectContentListItem();
		// The counter reserves 23 characters for the link, yet the status sent carries the plain
		// http link built from the selected title id and episode number.
		assertEquals("api.twitter.com POST /1.1/statuses/update.json 200 status=What a cliffhanger http://m.comics.example/sns/link.nhn?titleId="
				+ ToonListManager.getInstance().getSelectedItem().getTitleId() + "&no=" + episode.getNo(), tweet);
		assertTrue(write.isFinishing());
		// Result code 1 is what the screen leaves after a successful tweet.
		assertEquals(1, shadowOf(write).getResultCode());
	}

	@Test
	public void duplicateIsReportedWithItsMessage() throws Exception {
		ContentViewerActivity viewer = App.viewer();
		tweet(shareToTwitter(viewer, TOKEN), "Said twice");
		TwitterWriteActivity again = shareToTwitter(viewer, TOKEN);
		// The same text sent a second time is refused by the stub server with 403.
		assertTrue(tweet(again, "Said twice").startsWith("api.twitter.com POST /1.1/statuses/update.json 403 "));
		// On refusal the screen stays open and shows the message dialog instead of finishing.
		assertFalse(again.isFinishing());
		assertEquals(again.getString(R.string.already_registed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void invalidTokenIsClearedAndLoginIsOfferedAgain() throws Exception {
		// A token the stub server does not accept makes the screen clear both stored values and
		// offer a new login.
		TwitterWriteActivity write = shareToTwitter(App.viewer(), "381962410-revoked");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(write.getString(R.string.twitter_valid_token), shadowOf(offer).getMessage().toString());
		assertNull(prefs().getString("access_token", null));
		assertNull(prefs().getString("token_secret", null));
		// The offer's positive button must start the login screen.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(Host.started(TwitterLoginActivity.class));
	}

	/** Types the message, presses Submit and returns the server's log line of the tweet. */
	private static String tweet(final TwitterWriteActivity write, String message) throws Exception {
		final int before = Host.log().length();
		// The dialog showing now is kept so that a new one can be told apart by identity.
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) write.findViewById(R.id.TwitterWritemessageEdt)).setText(message);
		write.findViewById(R.id.TwitterWriteActivitySubmitBtn).performClick();
		// Either outcome ends the wait: success finishes the screen, and a refusal shows a new
		// dialog.
		Host.waitFor("the answer", () -> write.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != shown);
		String log = Host.log();
		// Searching from the earlier log length skips an earlier tweet's line. If no line is
		// found, the index is -1 and substring throws, which fails the test.
		int at = log.indexOf("api.twitter.com POST /1.1/statuses/update.json", before);
		return log.substring(at, log.indexOf('\n', at));
	}

	/** With the given token stored as a login's, shares to Twitter and waits for the configuration's answer. */
	private static TwitterWriteActivity shareToTwitter(ContentViewerActivity viewer, String token) {
		// TwitterUtil stores the pair where a completed login would, so the share goes straight to
		// the tweet screen.
		TwitterUtil.storeAccessToken(token);
		TwitterUtil.storeTokenSecret(SECRET);
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		App.share(viewer, R.id.SnsDialogTwitterBtn);
		final TwitterWriteActivity write = Host.followPast(TwitterWriteActivity.class);
		final TextView length = (TextView) write.findViewById(R.id.TwitterWriteActivityLengthTV);
		// A filled counter means the configuration arrived; a new dialog means the token was
		// refused.
		Host.waitFor("the configuration", () -> length.getText().length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != shown);
		return write;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("twitterPreferences", 0);
	}
}
