package jp.quatenex.webtoon.android.net.nstate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NClicksThreadTest {
	@Test
	public void sendsItsCountRequestWhenStarted() throws Exception {
		Host.startServer();
		Host.wifi();
		final int mark = Host.log().length();
		new NClicksThread(RuntimeEnvironment.getApplication()).start();
		Host.waitFor("the count request", () -> Host.log().substring(mark)
				.contains("clicks.example GET /cc?a=exe.cnt&nsc=androidapp.webtoon&m=0&u=about:blank 200"));
	}
}
