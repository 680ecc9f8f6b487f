/*
 * Checks that AppConfigLoader overwrites AppConfig's debug flag, phase and statistics phase from
 * properties. Each test starts with the stub server running and Wi-Fi on. The first test reads the
 * shipped file; the second feeds hand-made Properties to show how each value is parsed.
 */
package jp.quatenex.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class AppConfigLoaderTest {
	@Before
	public void startHost() throws Exception {
		Host.startServer();
		Host.wifi();
	}

	@Test
	public void loadsTheShippedAppConfig() {
		// Values opposite to the shipped ones are set first, so each assertion below proves the
		// loader replaced them.
		AppConfig.setDebug(true);
		AppConfig.setPhase(Phase.BETA);
		AppConfig.setNstatPhase(Phase.ALPHA);

		AppConfigLoader.initAppConfig();
		assertEquals("release", AppConfigLoader.load().getProperty(AppConfigLoader.KEY_PHASE));
		assertFalse(AppConfig.isDebug());
		assertEquals(Phase.RELEASE, AppConfig.getPhase());
		assertEquals(Phase.RELEASE, AppConfig.getNstatPhase());
	}

	@Test
	public void debugIsOnOnlyForTrueAndAnUnknownPhaseIsRelease() {
		Properties prop = new Properties();
		prop.setProperty("debug", "TRUE");
		// The padded " beta " still gives BETA, and the unknown "staging" gives RELEASE.
		prop.setProperty("phase", " beta ");
		prop.setProperty("nstat.phase", "staging");
		AppConfigLoader.initAppConfig(prop);
		assertTrue(AppConfig.isDebug());
		assertEquals(Phase.BETA, AppConfig.getPhase());
		assertEquals(Phase.RELEASE, AppConfig.getNstatPhase());

		// Only the debug value changes; any text other than a form of "true" turns debug off.
		prop.setProperty("debug", "yes");
		AppConfigLoader.initAppConfig(prop);
		assertFalse(AppConfig.isDebug());

		// A file that cannot be found still leaves debug off and the phase at RELEASE.
		AppConfigLoader.initAppConfig(AppConfigLoader.load("missing.properties"));
		assertFalse(AppConfig.isDebug());
		assertEquals(Phase.RELEASE, AppConfig.getPhase());
	}
}
