/*
 * Robolectric tests of the program info screen, which is opened from the version row of the
 * settings tab. The screen shows the installed version name and sends a version request to the
 * notice service. Its update button names the latest version and is enabled only when that version
 * is newer than the installed one. Pressing the button asks for confirmation and then starts a
 * view intent for the app's market page.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTest {
	@Test
	public void newerVersionIsNamedBesideTheInstalledOneAndOpensItsMarketLink() throws Exception {
		ProgramInfoActivity info = openProgramInfo();
		Button update = (Button) info.findViewById(R.id.updateBtn);
		// The check finishes asynchronously, so the test waits on the button text, which then
		// names 1.1.0 while 1.0.0 is installed.
		Host.waitFor("the version check", () -> update.getText().toString().equals("Latest version 1.1.0"));
		assertEquals("1.0.0", ((TextView) info.findViewById(R.id.infoVersionView)).getText().toString());
		assertTrue(update.isEnabled());
		assertTrue(Host.log().contains("https://notice-service.example GET /app/get?api=3.0&os=android&fmt=xml&lng=ja&appId=webtoon 200"));

		update.performClick();
		assertEquals("新しいバージョン(1.1.0)があります。アップデートしますか？", Host.answer(DialogInterface.BUTTON_POSITIVE));
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=jp.quatenex.webtoon.android", market.getDataString());
	}

	@Test
	public void withoutNewerVersionTheButtonNamesTheInstalledOneAndIsDisabled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The installed package is raised to 1.2.0 (code 12) before the screen opens, which is
		// above the 1.1.0 named in the test above, so no update is offered.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = 12;
		installed.versionName = "1.2.0";
		// The request count is taken before opening, because the button text gives no sign that
		// the check has finished; a larger count afterwards shows the check ran.
		int checks = Host.count(Host.log(), "/app/get?");
		ProgramInfoActivity info = openProgramInfo();
		Host.waitFor("the version check", () -> Host.count(Host.log(), "/app/get?") > checks);
		Button update = (Button) info.findViewById(R.id.updateBtn);
		assertEquals("1.2.0", ((TextView) info.findViewById(R.id.infoVersionView)).getText().toString());
		assertEquals("Latest version 1.2.0", update.getText().toString());
		assertFalse(update.isEnabled());
	}

	private static ProgramInfoActivity openProgramInfo() throws Exception {
		ListView settings = App.settings(App.start());
		settings.performItemClick(settings.getChildAt(SettingActivity.SETTINGIDX_VERSION), SettingActivity.SETTINGIDX_VERSION, 0);
		return Host.follow(ProgramInfoActivity.class);
	}
}
