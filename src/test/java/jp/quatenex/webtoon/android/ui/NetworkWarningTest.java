/*
 * Robolectric tests of the warning shown before the app uses mobile data while the 3G setting is
 * on. They cover the episode viewer moving to another episode, the temporary-save screen's save
 * button, and a save service that is already running. Each test starts through
 * openTitleWith3gSetting, which records the chosen title's id and the current length of the
 * request log; fetched uses both to check only the page requests made after the title opened.
 * Before each test the static saving state and both show-once flags are reset, and after each test
 * all temporary saves are deleted.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkWarningTest {
	/**
	 * Set by openTitleWith3gSetting from the selected list item, so fetched gives correct answers
	 * only after that helper has run.
	 */
	private String titleId;
	/**
	 * Offset into Host.log() taken once the episode list is open; fetched searches only the text
	 * after it.
	 */
	private int logStart;

	/** The database connection, the 3G flags and the download service are static and would outlive the app of the test before. */
	@Before
	public void newProcess() throws Exception {
		App.resetSaving();
		ToonApplication.getInstance().setShowOnce3gPopupViewer(false);
		ToonApplication.getInstance().setShowOnce3gPopupTemp(false);
	}

	/** Saves would outlive this test through the static database connection; a test after it starts with none. */
	@After
	public void deleteSaves() {
		DataController.getInstance().deleteTemporaryToonListAll();
	}

	/** From the app's start: turns the 3G setting on in the settings tab, then opens the first listed title. */
	private ContentListActivity openTitleWith3gSetting() throws Exception {
		// A device has an Android id (ratings name the device by it) and a mounted SD card with room.
		Host.deviceId();
		Host.sdCard(100000);
		MainActivity main = App.start();
		final ListView settings = (ListView) App.tab(main, MainActivity.TABIDX_SETTING).findViewById(R.id.SettingListView);
		// Waits until the settings list has a laid-out child at the 3G index, because getChildAt
		// returns null for a row that is not yet shown.
		Host.waitFor("the settings", () -> settings.getChildCount() > SettingActivity.SETTINGIDX_3G_POPUP);
		settings.performItemClick(settings.getChildAt(SettingActivity.SETTINGIDX_3G_POPUP), SettingActivity.SETTINGIDX_3G_POPUP, 0);
		// Only the tab change matters here; the view this call returns is not used.
		App.tab(main, MainActivity.TABIDX_WEEKDAY);
		final ListView titles = App.list(main);
		Host.waitFor("the title list", () -> titles.getCount() > 0);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		// Read straight after the click, while the selected item is still the title that was
		// clicked.
		titleId = ToonListManager.getInstance().getSelectedItem().getTitleId();
		ContentListActivity list = Host.follow(ContentListActivity.class);
		// Taken after the episode list opens, so requests made while the app started and listed
		// titles are left out of fetched.
		logStart = Host.log().length();
		final ListView episodes = (ListView) list.findViewById(R.id.ContentListview);
		// Waits for at least three rows, because the tests move between rows 0 and 1 and check the
		// pages of the first two episodes.
		Host.waitFor("the episode list", () -> episodes.getCount() > 2);
		return list;
	}

	/** The warning that is showing, after checking its text. */
	private static AlertDialog warning() {
		// This is the most recently created dialog, so the isShowing check below rejects a dialog
		// left over from an earlier step.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Comparing the message means a different dialog, such as a network error, fails here
		// rather than being clicked.
		assertEquals(dialog.getContext().getString(R.string.network_wifi_not_available), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/**
	 * Presses the positive button, then calls Host.idle() so the work the click causes has run
	 * before the caller's asserts.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** Back on a dialog: its key listener sees the key, then the dialog is cancelled as the framework does. */
	private static void back(AlertDialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dialog.onBackPressed();
		Host.idle();
	}

	/** From the episode list: temp save, keep the whole range, and press save on the download screen. */
	private static ActivityController<ToonDownloadActivity> pressSave(ContentListActivity list) {
		// The episode list's right title button leads to RangeSettingActivity, whose own right
		// button accepts the range as it stands.
		list.findViewById(R.id.TitleRightButton).performClick();
		Host.follow(RangeSettingActivity.class).findViewById(R.id.TitleRightButton).performClick();
		// A controller is returned rather than the activity so a caller can pause and resume the
		// download screen, as the last test does.
		ActivityController<ToonDownloadActivity> download = Host.followController(ToonDownloadActivity.class);
		// The click runs before returning, so any warning has already been created when the caller
		// calls warning().
		download.get().findViewById(R.id.TempSaveBtn).performClick();
		return download;
	}

	/** Whether a page of the episode was fetched since the title opened. */
	private boolean fetched(int sequence) throws Exception {
		// For title id 1003 and sequence 2 this looks for "/page/1003/2/". The trailing slash
		// stops sequence 1 from also matching pages of episodes 10 to 19.
		return Host.log().substring(logStart).contains("/page/" + titleId + "/" + sequence + "/");
	}

	@Test
	public void viewerAsksBeforeMovingOnMobileData() throws Exception {
		ListView episodes = (ListView) openTitleWith3gSetting().findViewById(R.id.ContentListview);
		// Row 1 is opened so that Next, which moves to row 0 as the asserts below show, has an
		// episode to go to.
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		ContentViewerActivity viewer = Host.follow(ContentViewerActivity.class);
		TextView title = (TextView) viewer.findViewById(R.id.ContentTitleText);
		// Mobile data begins only after the viewer has opened, so the first episode loads without
		// a warning.
		Host.mobile();

		viewer.findViewById(R.id.NextBtn).performClick();
		AlertDialog asked = warning();
		back(asked);
		// Cancelling closes the dialog and keeps row 1's episode on screen.
		assertFalse(asked.isShowing());
		assertEquals(ContentListManager.getInstance().get(1).getItemTitle(), title.getText().toString());

		viewer.findViewById(R.id.NextBtn).performClick();
		AlertDialog again = warning();
		// Each request builds a new dialog, so the second warning is not the cancelled one shown
		// again.
		assertNotSame(asked, again);
		ok(again);
		assertEquals(ContentListManager.getInstance().get(0).getItemTitle(), title.getText().toString());

		// Accepted once, this viewer does not ask again.
		viewer.findViewById(R.id.PreviousBtn).performClick();
		// The same dialog object is still the latest one, which proves that Previous created no
		// new warning.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ContentListManager.getInstance().get(1).getItemTitle(), title.getText().toString());
	}

	@Test
	public void saveAsksAndOkRunsPastTheFirstEpisode() throws Exception {
		ContentListActivity list = openTitleWith3gSetting();
		Host.mobile();
		ToonDownloadActivity download = pressSave(list).get();
		back(warning());
		// No started service after Back shows that cancelling the warning starts no save.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertFalse(download.isFinishing());

		download.findViewById(R.id.TempSaveBtn).performClick();
		ok(warning());
		// The save accepted by OK runs through App.runSaveService, and the test then waits for the
		// download screen to finish.
		App.runSaveService();
		Host.waitFor("the save to finish", () -> download.isFinishing());
		assertEquals(ToonImageService.DOWNLOAD_STATUS_COMPLETE, ToonImageService.getImageDownloadStatus());
		// Pages of both episode 1 and episode 2 were requested, so after OK the save continued
		// past the first episode on mobile data.
		assertTrue(fetched(1));
		assertTrue(fetched(2));
	}

	@Test
	public void saveStartedOnWifiStopsAfterItsFirstEpisodeOnMobileData() throws Exception {
		ContentListActivity list = openTitleWith3gSetting();
		// Save is pressed while Wi-Fi is still in use, so no warning appears, and mobile data
		// begins only afterwards.
		ToonDownloadActivity download = pressSave(list).get();
		Host.mobile();
		App.runSaveService();
		Host.waitFor("the save to stop", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_EXIT);
		// Expected text: network_error_msg1, a newline, then download_saved_range_fmt filled with
		// 1, 1 and the complete_temp_save text, reporting that only episode 1 was saved.
		assertEquals(download.getString(R.string.network_error_msg1) + "\n"
				+ String.format(download.getString(R.string.download_saved_range_fmt), 1, 1, download.getString(R.string.complete_temp_save)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(fetched(1));
		assertFalse(fetched(2));
	}

	@Test
	public void saveStoppedOnMobileDataWhileAwayIsReportedOnReturn() throws Exception {
		ContentListActivity list = openTitleWith3gSetting();
		ActivityController<ToonDownloadActivity> download = pressSave(list);
		// The download screen is paused before the switch, so the service stops while the screen
		// is away.
		download.pause();
		Host.mobile();
		App.runSaveService();
		Host.waitFor("the save to stop", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK_3G_CHANGED);
		// On resume the screen reports the stop with network_error_msg2, and the status changes
		// from FAILED_NETWORK_3G_CHANGED to EXIT.
		download.resume();
		assertEquals(ToonImageService.DOWNLOAD_STATUS_EXIT, ToonImageService.getImageDownloadStatus());
		assertEquals(download.get().getString(R.string.network_error_msg2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
