/*
 * Checks that after the stub server and Wi-Fi are set up, exactly one init message has been logged
 * under the log service's tag, naming the collector host, app id, version and user. It also checks
 * that launching the app logs "onCreate()" under IntroActivity only after
 * AppConfig.setDebug(true).
 */
package jp.quatenex.webtoon.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class DebugMsgTest {
	@Test
	public void theAppStartsTheLogServiceAndWritesDebugMessagesOnlyInDebug() throws Exception {
		Host.startServer();
		Host.wifi();
		assertEquals(1, ShadowLog.getLogsForTag("NeloLog").size());
		assertEquals("init log-collector.example:10006 appId=YOUR_NELO_APP_ID version=1.0.0 userId=NO_ID",
				ShadowLog.getLogsForTag("NeloLog").get(0).msg);

		App.launch();
		// With debug off, a launch must write nothing under the IntroActivity tag.
		assertTrue(ShadowLog.getLogsForTag("IntroActivity").isEmpty());

		AppConfig.setDebug(true);
		App.launch();
		assertEquals("onCreate()", ShadowLog.getLogsForTag("IntroActivity").get(0).msg);
	}
}
