/*
 * Tests the confirmation dialog that pressing back on a tab's root screen brings up. back sends a
 * down and an up key event to MainActivity, and the dialog is then read from Robolectric's record
 * of the latest one. The first test visits every tab so that each tab's activity exists, then
 * checks that the positive button finishes all of them. The second checks that the negative button
 * dismisses the dialog and leaves the screen open, and that a later back asks again.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void backOnATabRootAsksAndOkClosesEveryScreen() throws Exception {
		MainActivity main = App.start();
		List<Activity> screens = new ArrayList<Activity>();
		// Walks the tab indexes down from the settings tab to the weekday tab and keeps each tab's
		// activity, so the weekday tab is current when back is pressed.
		for (int i = MainActivity.TABIDX_SETTING; i >= MainActivity.TABIDX_WEEKDAY; i--) {
			screens.add(App.tab(main, i));
		}
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.exit_dlg_msg), shadowOf(dialog).getMessage().toString());
		// The dialog alone must not finish anything; only its button below does.
		assertFalse(main.getCurrentActivity().isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Guards the loop below: with fewer than four screens, the finishing check would not cover
		// every tab.
		assertEquals(4, screens.size());
		for (Activity screen : screens) {
			assertTrue(screen + " closed", screen.isFinishing());
		}
	}

	@Test
	public void noKeepsTheScreenAndTheNextBackAsksAgain() throws Exception {
		MainActivity main = App.start();
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.getCurrentActivity().isFinishing());

		back(main);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static void back(MainActivity main) {
		// Both the down and the up event are sent, as a real key press would send them, and the
		// looper is idled so the dialog is showing before the caller looks for it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}
}
