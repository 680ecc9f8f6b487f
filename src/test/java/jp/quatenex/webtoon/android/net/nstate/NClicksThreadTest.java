/*
 * Checks that launching the app sends exactly one count request to clicks.example. The count is
 * taken in the server log from a mark set before launch, and it still holds after the intro has
 * led to the main screen.
 */
package jp.quatenex.webtoon.android.net.nstate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NClicksThreadTest {
	private static final String COUNT = "clicks.example GET /cc?a=exe.cnt&nsc=androidapp.webtoon&m=0&u=about:blank 200";

	@Test
	public void theAppsStartSendsOneCountRequest() throws Exception {
		Host.startServer();
		Host.wifi();
		final int mark = Host.log().length();
		App.launch();
		Host.waitFor("the count request", () -> Host.log().substring(mark).contains(COUNT));
		App.toMain();
		assertEquals(1, Host.count(Host.log().substring(mark), COUNT));
	}
}
