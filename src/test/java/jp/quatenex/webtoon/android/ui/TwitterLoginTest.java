/*
 * Tests the Twitter PIN login screen reached from the viewer's share dialog. The test plays the
 * WebView's part: it downloads the authorize page the screen loaded, takes the PIN from the page's
 * oauth_pin element, and calls the screen's JavaScript interface with it. With the right PIN the
 * screen finishes with result 1 and stores the token and secret. Passing that result back to the
 * viewer then starts the tweet screen. With a wrong PIN the server logs a 401, nothing is stored,
 * the result is 4, and the viewer shows a failure dialog. The ResultAtFinish shadow records the
 * result code at the first finish().
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwitterLoginTest.ResultAtFinish.class)
public class TwitterLoginTest {
	/** The account of stubs/data/twitter.txt. */
	private static final String TOKEN = "381962410-Wt7kQ2mZp9LxR4cV8bN1sD6fH3jY0uE5aG";
	private static final String SECRET = "Kp3Xr8Nw2Lq7Zt5Vb9Mc4Jd1Hs6Gf0Ya";

	@Test
	public void pinFromTheAuthorizePageStoresTheAccessToken() throws Exception {
		ContentViewerActivity viewer = App.viewer();
		TwitterLoginActivity login = shareToTwitter(viewer);
		authorize(login, false);
		Host.waitFor("the access token", () -> login.isFinishing());
		// Result 1 is the code the viewer turns into starting the tweet screen.
		assertEquals(1, result(login));
		assertEquals(TOKEN, prefs().getString("access_token", null));
		assertEquals(SECRET, prefs().getString("token_secret", null));

		// The login's result is handed to the viewer as Android would on return, with result code
		// 1 and no data.
		shadowOf(viewer).receiveResult(login.getIntent(), 1, null);
		assertTrue(Host.started(TwitterWriteActivity.class));
	}

	@Test
	public void wrongPinIsReported() throws Exception {
		ContentViewerActivity viewer = App.viewer();
		TwitterLoginActivity login = shareToTwitter(viewer);
		authorize(login, true);
		Host.waitFor("the refusal", () -> login.isFinishing());
		// A wrong PIN shows up as a 401 from the stub server's access-token exchange.
		assertTrue(Host.log().contains("api.twitter.com POST /oauth/access_token 401 "));
		assertNull(prefs().getString("access_token", null));

		// Result 4 is the failure code the viewer answers with the dialog checked below.
		assertEquals(4, result(login));
		shadowOf(viewer).receiveResult(login.getIntent(), result(login), null);
		assertEquals("\u30ed\u30b0\u30a4\u30f3\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Android hands the caller the result an activity had when it finished; Robolectric keeps the
	 * last one set, also after finish().
	 */
	@Implements(Activity.class)
	public static class ResultAtFinish extends ShadowActivity {
		/**
		 * Stays 0 until the activity's first finish() records the result code it had then.
		 */
		private int finishedWith;

		@Implementation
		protected void finish() {
			// Later finish() calls are skipped, so the first finish's code is kept even if the
			// result is changed afterwards.
			if (!isFinishing()) {
				finishedWith = getResultCode();
			}
			super.finish();
		}
	}

	private static int result(Activity activity) {
		// Shadow.extract returns a ResultAtFinish because the class's @Config registers it for
		// every Activity.
		return ((ResultAtFinish) Shadow.extract(activity)).finishedWith;
	}

	/**
	 * Does the WebView's part: fetches the authorize page the screen loaded and hands its text and
	 * the PIN element's text to the screen's JavaScript bridge, with another PIN if asked.
	 */
	private static void authorize(TwitterLoginActivity login, boolean wrongPin) throws Exception {
		final WebView web = (WebView) login.findViewById(R.id.twitterloginactivityWebView);
		// Polls until the screen has told its WebView to load a URL, which is the authorize page.
		Host.waitFor("the authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String page;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only digits are taken as the PIN; if the element is missing, the assertion message shows
		// the whole page.
		Matcher code = Pattern.compile("<code id=\"oauth_pin\">([0-9]+)</code>").matcher(page);
		assertTrue(page, code.find());
		String pin = code.group(1);
		if (wrongPin) {
			// Gives a 7-digit PIN that always differs from the real one: 1234567 becomes 7654321,
			// and any other PIN becomes 1234567.
			pin = pin.equals("1234567") ? "7654321" : "1234567";
		}
		// The page text carries the same PIN as the second argument, and each tag becomes a
		// newline, so the code element turns into a line holding just the PIN.
		String text = page.replace(code.group(1), pin).replaceAll("<[^>]*>", "\n");
		Object bridge = shadowOf(web).getJavascriptInterface("GetPinNumber");
		Method received = bridge.getClass().getMethod("onReceivedPinNumber", String.class, String.class);
		// Lets the call go through even when the bridge's class is not public.
		received.setAccessible(true);
		received.invoke(bridge, text, pin);
	}

	private static TwitterLoginActivity shareToTwitter(ContentViewerActivity viewer) {
		App.share(viewer, R.id.SnsDialogTwitterBtn);
		return Host.followPast(TwitterLoginActivity.class);
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE, the same preferences file the login writes to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("twitterPreferences", 0);
	}
}
