package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.host.App;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensMainActivityOnTheWeekdayTab() throws Exception {
		MainActivity main = App.start();
		assertTrue(main.getCurrentActivity() instanceof WeekdayActivity);
		assertEquals(MainActivity.TABIDX_WEEKDAY, main.getCurrentTabIndex());
		assertTrue(App.list(main).getCount() > 0);
	}
}
