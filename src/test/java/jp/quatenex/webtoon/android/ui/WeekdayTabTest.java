/*
 * Tests the weekday tab of the main screen against the stub server's title data. Before each test
 * it clears process state, starts the stub server, and notes the log length. One test checks that
 * the tab opens on today's weekday with today's titles and an "Updated" line with today's date. It
 * also checks each weekday button and the finished-titles button, and that tapping the weekday tab
 * again returns to today. The other test taps the first title and checks the episode list screen.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class WeekdayTabTest {
	/** The tab buttons by Calendar weekday, 1 = Sunday. */
	private static final int[] DAY_BUTTONS = { 0, R.id.SunBtn, R.id.MonBtn, R.id.TueBtn, R.id.WedBtn, R.id.ThrBtn, R.id.FriBtn, R.id.SatBtn };
	/** The titles stubs/data/titles.txt gives each weekday, in alphabetical order. */
	private static final String[] DAY_TITLES = { null, "Dragon Bento, Little Garden Days", "Little Garden Days, Moonlight Courier",
			"Office Cats", "Blue Harbor", "Moonlight Courier, 夜の図書館", "Dragon Bento", "Blue Harbor, Station Nine" };

	/**
	 * Lets the second test look only at requests made after setup.
	 */
	private int logStart;

	@Before
	public void newProcess() throws Exception {
		// Lists that an earlier test left in the app's singletons; a new process has none.
		App.endProcess();
		Host.startServer();
		logStart = Host.log().length();
	}

	/** The titles of the list's rows, in alphabetical order. */
	private static String titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Only laid-out rows are read, and the names are sorted, so the list's own sort order does
		// not matter.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.ToonTitleTextView)).getText().toString());
		}
		Collections.sort(titles);
		return String.join(", ", titles);
	}

	@Test
	public void opensOnTodayAndEachTabListsItsTitles() throws Exception {
		MainActivity main = App.start();
		Activity weekday = main.getCurrentActivity();
		RadioGroup days = (RadioGroup) weekday.findViewById(R.id.TabRadioGroup);
		ListView list = App.list(main);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertEquals(DAY_BUTTONS[today], days.getCheckedRadioButtonId());
		assertEquals(DAY_TITLES[today], titles(list));
		TextView time = (TextView) weekday.findViewById(R.id.UpdateTimeTextView);
		assertTrue(time.isShown());
		// Expects "Updated", one or more spaces, today's date in yyyy.MM.dd form, a space, then
		// any text.
		assertTrue(time.getText().toString(), time.getText().toString().matches("Updated +" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + " .*"));

		// Runs over Calendar.SUNDAY (1) to Calendar.SATURDAY (7), clicking each day button in
		// turn.
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			Host.click(weekday, DAY_BUTTONS[day]);
			assertEquals(DAY_TITLES[day], titles(list));
		}
		Host.click(weekday, R.id.CompleteBtn);
		// The finished-titles button lists only the title whose run has ended.
		assertEquals("The Last Summer", titles(list));

		// Tapping the weekday tab again must bring back today's button and titles.
		Host.touch(((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_WEEKDAY));
		assertEquals(DAY_BUTTONS[today], days.getCheckedRadioButtonId());
		assertEquals(DAY_TITLES[today], titles(list));
	}

	@Test
	public void tappingATitleOpensItsEpisodeList() throws Exception {
		ListView list = App.list(App.start());
		String title = ((TextView) list.getChildAt(0).findViewById(R.id.ToonTitleTextView)).getText().toString();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ContentListActivity episodes = Host.follow(ContentListActivity.class);
		assertEquals(title, ((TextView) episodes.findViewById(R.id.TitleTextView)).getText().toString());
		// The trailing "&" keeps one title id from matching as the prefix of a longer one, such as
		// 100 inside titleid=1008.
		String episodeList = "/apigateway_webtoon_list.nhn?titleid=" + ((ToonListItem) list.getItemAtPosition(0)).getTitleId() + "&";
		Host.waitFor("the title's episode list", () -> Host.log().substring(logStart).contains(episodeList));
	}
}
