/*
 * Tests how the app starts. The first test checks that App.start lands on MainActivity with the
 * weekday tab current and a filled title list. The second test moves IntroActivity through pause,
 * stop, restart and resume before its delay ends. It then idles the main looper past that delay
 * and drains every intent the application started. It expects exactly one of them to be aimed at
 * MainActivity, even though onStart ran twice.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensMainActivityOnTheWeekdayTab() throws Exception {
		MainActivity main = App.start();
		assertTrue(main.getCurrentActivity() instanceof WeekdayActivity);
		assertEquals(MainActivity.TABIDX_WEEKDAY, main.getCurrentTabIndex());
		assertTrue(App.list(main).getCount() > 0);
	}

	@Test
	public void leavingAndComingBackDuringTheIntroOpensMainActivityOnce() throws Exception {
		Host.startServer();
		Host.wifi();
		ActivityController<IntroActivity> intro = App.launchController();
		// Home and back to the app before the intro's 1.5 s are up.
		intro.pause().stop().restart().resume(); // restart() runs onStart too
		// Idling for twice the intro delay lets any timer posted by the first or the second
		// onStart fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int mains = 0;
		// getNextStartedActivity removes each intent it returns, so the loop sees each start once
		// and stops at null.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
				mains++;
			}
		}
		assertEquals(1, mains);
	}
}
