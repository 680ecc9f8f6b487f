/*
 * Checks LocaleSelectSetImpl: select returns the set locale that fits the requested one, and
 * otherwise the default, which is English when nothing is changed. The second test shows that
 * marking a flag unsupported blocks set for it and keeps setAll from setting it. It also shows
 * that an unset flag can be neither selected nor made the default.
 */
package jp.quatenex.android.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LocaleSelectorTest {
	@Before
	public void startHost() throws Exception {
		Host.startServer();
		Host.wifi();
	}

	@Test
	public void selectsASetLocaleElseTheDefault() throws Exception {
		LocaleSelectSet selector = new LocaleSelectSetImpl();
		assertEquals(Locale.JAPANESE, selector.select(Locale.JAPAN));
		assertEquals(Locale.SIMPLIFIED_CHINESE, selector.select(Locale.CHINA));
		// Traditional Chinese does not match the simplified locale, so the default comes back.
		assertEquals(Locale.ENGLISH, selector.select(Locale.TRADITIONAL_CHINESE));
		assertEquals(Locale.ENGLISH, selector.select(Locale.FRENCH));

		selector.setDefault(LocaleFlag.ko);
		selector.unset(LocaleFlag.ja);
		// With Japanese unset, Japan falls through to the new Korean default.
		assertEquals(Locale.KOREAN, selector.select(Locale.JAPAN));
	}

	@Test
	public void onlySupportedLocalesCanBeSetAndUnsetOnesAreNeverSelected() throws Exception {
		LocaleSelectSetImpl selector = new LocaleSelectSetImpl();
		selector.unsetSupported(LocaleFlag.ko);
		try {
			selector.set(LocaleFlag.ko);
			fail("ko set while unsupported");
		} catch (NotSupportedLocaleException expected) {
		}

		selector.unsetAll();
		selector.set(LocaleFlag.ja);
		// With Japanese the only flag set, even French yields Japanese.
		assertEquals(Locale.JAPANESE, selector.select(Locale.FRENCH));
		try {
			selector.setDefault(LocaleFlag.en);
			fail("an unset default");
		} catch (NotSupportedLocaleException expected) {
		}

		selector.setAll();
		assertTrue(selector.isSet(LocaleFlag.en));
		// setAll sets English but skips Korean, which stayed unsupported from the start of this
		// test.
		assertFalse(selector.isSet(LocaleFlag.ko));
	}
}
