/*
 * Tests the genre tab's sort dialog. Before each test it clears process state, starts the main
 * activity, taps the genre tab and waits for its list. Orders that depend on today's weekday are
 * worked out at run time with age() from the stub data's update days. One test checks the update
 * order and the star-score order. The other checks that a chosen sort survives a genre change and
 * a Back press on the dialog, and returns to "By update" when the genre tab is tapped again.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ToonListSortTest {
	private MainActivity main;
	private Activity genre;
	private ListView list;

	@Before
	public void openTheGenreTab() throws Exception {
		// Lists that an earlier test left in the app's singletons; a new process has none.
		App.endProcess();
		main = App.start();
		tapGenreTab();
		// The tab host's current activity is the genre tab just tapped; the sort button and genre
		// buttons are looked up in it.
		genre = main.getCurrentActivity();
		list = App.list(main);
		Host.waitFor("the genre list", () -> list.getCount() > 0);
	}

	private void tapGenreTab() {
		Host.touch(((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_GENRE));
	}

	/** The list's titles in their order. */
	private String titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Reads adapter items rather than row views, so titles count even if their rows are
			// not laid out.
			titles.add(((ToonListItem) list.getItemAtPosition(i)).getItemTitle());
		}
		return String.join(", ", titles);
	}

	/** Days from the last of the given weekdays (Calendar numbering) up to today: the data's update day. */
	private static int age(int... weekdays) {
		// Example: on a Friday (6), Wednesday (4) gives (6 - 4 + 7) % 7 = 2 and Saturday (7) gives
		// 6, so the age is 2. Today's own weekday gives 0, and no weekdays gives 7.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int age = 7;
		for (int day : weekdays) {
			age = Math.min(age, (today - day + 7) % 7);
		}
		return age;
	}

	private AlertDialog openSort() {
		Host.click(genre, R.id.TitleRightButton);
		// The sort button has just opened a dialog, so the latest dialog is that sort dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void sortBy(String choice) {
		ListView choices = (ListView) openSort().findViewById(R.id.SortListView);
		// Only laid-out rows are searched, so a choice must be among the dialog's rendered rows;
		// otherwise an AssertionError names it.
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (choice.equals(((TextView) choices.getChildAt(i).findViewById(R.id.SortItemTextView)).getText().toString())) {
				choices.performItemClick(choices.getChildAt(i), i, i);
				Host.idle();
				return;
			}
		}
		throw new AssertionError(choice + " not offered");
	}

	private String sortButton() {
		return ((TextView) genre.findViewById(R.id.TitleRightButton)).getText().toString();
	}

	@Test
	public void sortsByUpdateNewestFirstOrByStarScore() throws Exception {
		Host.click(genre, R.id.SelectedGenreBtn);
		// Blue Harbor is updated on Wednesdays and Saturdays, 夜の図書館 on Thursdays; The Last Summer ended in 2011.
		String byUpdate = age(Calendar.WEDNESDAY, Calendar.SATURDAY) < age(Calendar.THURSDAY)
				? "Blue Harbor, 夜の図書館, The Last Summer" : "夜の図書館, Blue Harbor, The Last Summer";
		assertEquals("By update", sortButton());
		assertEquals(byUpdate, titles());
		sortBy("By star score");
		assertEquals("By star score", sortButton());
		// The star-score order does not depend on the day, so it is fixed by the data.
		assertEquals("The Last Summer, 夜の図書館, Blue Harbor", titles());
		sortBy("By update");
		assertEquals("By update", sortButton());
		assertEquals(byUpdate, titles());
	}

	@Test
	public void theChosenSortStaysAcrossTabsUntilTheMainTabIsTappedAgain() throws Exception {
		sortBy("By star score");
		assertEquals("Dragon Bento, Moonlight Courier", titles());
		Host.click(genre, R.id.GagBtn);
		assertEquals("Office Cats, Dragon Bento", titles());

		AlertDialog dialog = openSort();
		// A Back key down and up sent to the dialog must leave the chosen sort unchanged, and the
		// sort dialog must still open afterwards.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertEquals("By star score", sortButton());
		assertTrue(openSort().isShowing());
		dialog.cancel();
		Host.idle();

		// Moonlight Courier is updated on Mondays and Thursdays, Dragon Bento on Fridays and Sundays.
		tapGenreTab();
		assertEquals("By update", sortButton());
		assertEquals(age(Calendar.MONDAY, Calendar.THURSDAY) < age(Calendar.FRIDAY, Calendar.SUNDAY)
				? "Moonlight Courier, Dragon Bento" : "Dragon Bento, Moonlight Courier", titles());
	}
}
