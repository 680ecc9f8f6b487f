/*
 * Tests the My Webtoon tab's three lists: read history, subscriptions and saved episodes. The
 * helpers store data through DataController as the app does and wait until each write can be read
 * back. They open the tab from MainActivity and find rows by the title text shown in them.
 * UPDATED_ON maps Calendar's day-of-week numbers to a title that is updated that day, so the
 * update mark can be expected on whatever day the test runs. The tests also cover edit mode, in
 * which checked rows or the whole history are deleted, and the texts shown for empty lists. The
 * database is closed before each test.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class MyWebtoonTest {
	/** A title of the data that is updated on each weekday (Calendar numbering). */
	private static final String[] UPDATED_ON = { null, "1005", "1001", "1002", "1003", "1004", "1005", "1006" };

	@Before
	public void closeDatabase() {
		// The app's database connection is static and would outlive the app of the test before.
		ToonDataBase.close();
	}

	@Test
	public void myWebtoonTabListsReadSubscribedAndSavedTitles() throws Exception {
		MainActivity main = App.start();
		// On a Wednesday DAY_OF_WEEK is 4, so today is 1003.
		String today = UPDATED_ON[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
		read("1008", 3);
		DataController.getInstance().setSubscriptionToonList(today, "");
		DataController.getInstance().setSubscriptionToonList("1008", "");
		// The subscriptions are only stored later, so the test waits for both of them before
		// opening the tab.
		Host.waitFor("the subscriptions to be stored", () -> DataController.getInstance().getSubscriptionToonList().size() == 2);
		App.recordSave("1005", 2, "Rice ball");

		MyWebtoonActivity my = openMyWebtoon(main);
		ListView list = list(my);
		// The tab opens on the read list, which holds only 1008, read up to episode 3.
		assertEquals(1, list.getCount());
		assertEquals("The Last Summer", Host.text(list.getChildAt(0), R.id.ToonTitleTextView));
		assertEquals("Ep.3", Host.text(list.getChildAt(0), R.id.ContentIndexTextView));
		// The episode was read just now, so the time since reading shows as Today.
		assertEquals("Today", Host.text(list.getChildAt(0), R.id.LapseOfTimeTextView));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ContentListActivity episodes = Host.follow(ContentListActivity.class);
		final ListView episodeList = (ListView) episodes.findViewById(R.id.ContentListview);
		// Once its rows load, the episode list highlights episode 3, the one last read.
		Host.waitFor("the read episode highlighted", () -> highlighted(episodeList).equals("Ep.3  The beach"));
		episodes.finish();

		my.findViewById(R.id.SubscribeBtn).performClick();
		// The subscription list shows both titles. Today's title carries the update mark, while
		// 1008, The Last Summer, is marked complete and shows no update mark.
		assertEquals(2, list.getCount());
		View updated = row(list, titleOf(today));
		assertEquals(View.VISIBLE, updated.findViewById(R.id.UpdateImageView).getVisibility());
		View finished = row(list, "The Last Summer");
		assertEquals(View.VISIBLE, finished.findViewById(R.id.CompleteTextView).getVisibility());
		assertEquals(View.GONE, finished.findViewById(R.id.UpdateImageView).getVisibility());

		my.findViewById(R.id.TempSaveBtn).performClick();
		// The saved list holds the single recorded save, title 1005, Dragon Bento.
		assertEquals(1, list.getCount());
		list.performItemClick(row(list, "Dragon Bento"), 0, 0);
		// Tapping a saved row starts TempSaveContentListActivity, with the title's id and name as
		// extras.
		Intent saved = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TempSaveContentListActivity.class.getName(), saved.getComponent().getClassName());
		assertEquals("1005", saved.getStringExtra("ToonId"));
		assertEquals("Dragon Bento", saved.getStringExtra("ItemTitle"));
	}

	@Test
	public void aSingleRowLoadsItsThumbnail() throws Exception {
		MainActivity main = App.start();
		read("1008", 1);
		final ListView list = list(openMyWebtoon(main));
		assertEquals(1, list.getCount());
		// The thumbnail arrives after the row is drawn, so it is polled.
		Host.waitFor("the thumbnail of the only row", () -> App.thumbnailShown(list.getChildAt(0)));
	}

	@Test
	public void editModeDeletesCheckedRowsAndDeleteAllAsksFirst() throws Exception {
		MainActivity main = App.start();
		read("1008", 1);
		read("1003", 2);
		MyWebtoonActivity my = openMyWebtoon(main);
		ListView list = list(my);
		View deleteBar = main.findViewById(R.id.DeleteBtnLayout);
		View tabs = ((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget();

		// The title bar's right button turns on edit mode, in which the delete bar takes the place
		// of the tab bar.
		my.findViewById(R.id.TitleRightButton).performClick();
		assertEquals(View.VISIBLE, deleteBar.getVisibility());
		assertEquals(View.GONE, tabs.getVisibility());
		// Pressing delete with no row checked only brings up a prompt to select items.
		main.findViewById(R.id.DeleteBtn).performClick();
		assertEquals("Select the items to delete.", Host.answer(DialogInterface.BUTTON_POSITIVE));
		View blueHarbor = row(list, "Blue Harbor");
		// After Blue Harbor's row is checked, delete removes only that row and leaves edit mode.
		list.performItemClick(blueHarbor, list.indexOfChild(blueHarbor), 0);
		main.findViewById(R.id.DeleteBtn).performClick();
		assertEquals(1, list.getCount());
		row(list, "The Last Summer");
		assertEquals(View.GONE, deleteBar.getVisibility());
		assertEquals(View.VISIBLE, tabs.getVisibility());

		my.findViewById(R.id.TitleRightButton).performClick();
		// Delete all asks first: the negative answer keeps the row, and the positive one empties
		// the history and leaves edit mode.
		main.findViewById(R.id.DeleteAllBtn).performClick();
		assertEquals("Delete your whole reading history?", Host.answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(1, list.getCount());
		main.findViewById(R.id.DeleteAllBtn).performClick();
		assertEquals("Delete your whole reading history?", Host.answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, list.getCount());
		assertEquals("You have not read any webtoons yet.", Host.text(my, R.id.NotExistTextView1));
		assertEquals(View.GONE, deleteBar.getVisibility());
	}

	@Test
	public void emptyListsShowTheirTexts() throws Exception {
		MyWebtoonActivity my = openMyWebtoon(App.start());
		assertEquals(View.VISIBLE, my.findViewById(R.id.NotExistLayout).getVisibility());
		assertEquals("You have not read any webtoons yet.", Host.text(my, R.id.NotExistTextView1));
		// With no rows, the edit button is disabled.
		assertFalse(my.findViewById(R.id.TitleRightButton).isEnabled());
		my.findViewById(R.id.SubscribeBtn).performClick();
		assertEquals("You have not subscribed to any webtoons.", Host.text(my, R.id.NotExistTextView1));
		my.findViewById(R.id.TempSaveBtn).performClick();
		assertEquals("You have no saved episodes.", Host.text(my, R.id.NotExistTextView1));
	}

	private static MyWebtoonActivity openMyWebtoon(MainActivity main) {
		return (MyWebtoonActivity) App.tab(main, MainActivity.TABIDX_MYWEBTOON);
	}

	private static ListView list(MyWebtoonActivity my) {
		ListView list = (ListView) my.findViewById(R.id.MyWebToonListView);
		Host.idle();
		return list;
	}

	private static View row(ListView list, String title) {
		// Idling first lets the list lay out its rows. Only rows that are laid out are searched,
		// and a title that is not found fails the test.
		Host.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.text(list.getChildAt(i), R.id.ToonTitleTextView).equals(title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The title of the episode row shown in the highlight colour. */
	private static String highlighted(ListView episodes) {
		for (int i = 0; i < episodes.getChildCount(); i++) {
			View row = episodes.getChildAt(i);
			if (row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.list_selected)) {
				return Host.text(row, R.id.ContentTitleText);
			}
		}
		return "";
	}

	private static String titleOf(String id) {
		return jp.quatenex.webtoon.android.ui.data.ToonListManager.getInstance().getByToonId(id).getItemTitle();
	}

	/** Records an episode as read, as the viewer does, and waits until it is stored. */
	private static void read(String id, int sequence) {
		// The size before the write is the baseline, and the wait ends once the stored read list
		// has grown past it.
		final int count = DataController.getInstance().getReadToonListId(null).size();
		DataController.getInstance().setReadToonList(id, sequence);
		Host.waitFor("the read episode to be stored", () -> DataController.getInstance().getReadToonListId(null).size() > count);
	}
}
