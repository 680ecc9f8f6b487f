/*
 * Robolectric tests of the list of temporarily saved episodes. saveAllEpisodes saves the four
 * episodes of title 1008 through the range and download screens, and openSavedList opens them from
 * the saved tab. Rows are shown newest first with the time left before the save expires. Edit mode
 * deletes the checked rows or all rows, and a button deletes expired rows. savedAgo writes save
 * times straight into the database to produce those cases.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.service.ToonImageService;

@RunWith(RobolectricTestRunner.class)
public class TempSaveContentListTest {
	private static final long MINUTE = 60 * 1000L;
	/**
	 * 24 × 60 × 60,000 = 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * MINUTE;

	@Before
	public void freshProcessWithSdCard() throws Exception {
		App.resetSaving();
		Host.sdCard(50000);
	}

	@Test
	public void savedEpisodesShowTheTimeLeftAndEditModeDeletesCheckedThenAllRows() throws Exception {
		TempSaveContentListActivity saved = openSavedList(saveAllEpisodes());
		ListView rows = (ListView) saved.findViewById(R.id.ContentListview);
		// Four rows, newest first: Ep.4 at position 0 and Ep.1 at position 3.
		assertEquals(4, rows.getCount());
		assertEquals("Ep.4  Last summer", Host.text(row(rows, 0), R.id.ContentTitleTextView));
		assertEquals("Ep.1  Graduation", Host.text(row(rows, 3), R.id.ContentTitleTextView));
		// Just saved, an episode has a few seconds under seven days left, shown as 6 days 23 h 59
		// min.
		assertEquals("6 days 23 h 59 min left", Host.text(row(rows, 3), R.id.ExpiredTimeTextView));
		// Disabled because no row has expired yet.
		assertFalse(saved.findViewById(R.id.DeleteExpireBtn).isEnabled());

		saved.findViewById(R.id.TitleRightButton).performClick();
		assertEquals(View.VISIBLE, saved.findViewById(R.id.DeleteBtnLayout).getVisibility());
		// Checks row 1 (Ep.3); after the delete, Ep.2 moves up to position 1 and edit mode closes.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		saved.findViewById(R.id.DeleteBtn).performClick();
		Host.idle();
		assertEquals(3, rows.getCount());
		assertEquals("Ep.2  Fireworks", Host.text(row(rows, 1), R.id.ContentTitleTextView));
		assertEquals(View.GONE, saved.findViewById(R.id.DeleteBtnLayout).getVisibility());

		saved.findViewById(R.id.TitleRightButton).performClick();
		saved.findViewById(R.id.DeleteAllBtn).performClick();
		// Delete all asks for confirmation first, then finishes the screen because no saved
		// episodes are left.
		assertEquals(saved.getString(R.string.deleteAll_msg_tempsave), Host.answer(AlertDialog.BUTTON_POSITIVE));
		assertTrue(saved.isFinishing());
	}

	@Test
	public void headerThumbnailIsFetchedWhenItIsNotCached() throws Exception {
		MainActivity main = saveAllEpisodes();
		// Removing title 1008's cached thumbnail forces the header to fetch it; assertTrue also
		// proves the file was there.
		assertTrue(new File(ReqType.TOON_LIST_THUMBNAIL_DIR + "1008").delete());
		int before = Host.log().length();
		TempSaveContentListActivity saved = openSavedList(main);
		final ImageView header = (ImageView) saved.findViewById(R.id.ToonThumbnailView).findViewById(R.id.ThumbImageView);
		// The wait ends only when the header holds a bitmap 132 pixels high.
		Host.waitFor("the title's thumbnail", () -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight() == 132);
		assertTrue(Host.log().substring(before).contains("GET /thumb/1008.jpg "));
	}

	@Test
	public void timeLeftLeavesOutZeroHoursAndExpiredRowsCanBeDeleted() throws Exception {
		MainActivity main = saveAllEpisodes();
		// Episode 1 saved DAY − 30 min 30 s ago has 6 days 30 min 30 s left, shown as "6 days 30
		// min": zero hours and the seconds are left out.
		savedAgo(1, DAY - 30 * MINUTE - 30 * 1000L);
		savedAgo(2, 8 * DAY);
		TempSaveContentListActivity saved = openSavedList(main);
		ListView rows = (ListView) saved.findViewById(R.id.ContentListview);
		assertEquals("6 days 30 min left", Host.text(row(rows, 3), R.id.ExpiredTimeTextView));
		// Position 2 is Ep.2, saved eight days ago, which is past the seven-day period.
		assertEquals("Expired", Host.text(row(rows, 2), R.id.ExpiredTimeTextView));

		assertTrue(saved.findViewById(R.id.DeleteExpireBtn).isEnabled());
		saved.findViewById(R.id.DeleteExpireBtn).performClick();
		Host.idle();
		assertEquals(3, rows.getCount());
		// Only Ep.2 was deleted, so Ep.1 moves up to position 2 and no expired row remains.
		assertEquals("Ep.1  Graduation", Host.text(row(rows, 2), R.id.ContentTitleTextView));
		assertFalse(saved.findViewById(R.id.DeleteExpireBtn).isEnabled());
	}

	/** Saves the four episodes of the finished title 1008 from its episode list, as the range screen offers them. */
	private static MainActivity saveAllEpisodes() throws Exception {
		MainActivity main = App.start();
		App.openRange(main).findViewById(R.id.TitleRightButton).performClick();
		App.save(Host.followPast(ToonDownloadActivity.class));
		Host.waitFor("the episodes to be saved", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_COMPLETE);
		return main;
	}

	/** My webtoon tab, its Saved list, and the saved title's episodes. */
	private static TempSaveContentListActivity openSavedList(MainActivity main) {
		TempSaveContentListActivity saved = App.openSaved(main);
		final ListView rows = (ListView) saved.findViewById(R.id.ContentListview);
		Host.waitFor("the saved episodes", () -> rows.getChildCount() > 0);
		return saved;
	}

	/** Moves the save time of an episode of 1008 into the past, as if it had been saved that long ago. */
	private static void savedAgo(int no, long ago) {
		// Sets savedDate to now minus ago for one sequence of title 1008, using the database
		// handle from ToonDataBase.open().
		ToonDataBase.open().execSQL("UPDATE MyToonTemporaryContentTable SET savedDate = ? WHERE titleId = ? AND sequence = ?",
				new Object[] { System.currentTimeMillis() - ago, "1008", no });
	}

	/** The row at the position, as the list shows it once scrolled there. */
	private static View row(ListView rows, int position) {
		// Builds a new view from the adapter, with no view to reuse, so a row can be read even
		// when it is not among the list's laid-out children.
		return rows.getAdapter().getView(position, null, rows);
	}
}
