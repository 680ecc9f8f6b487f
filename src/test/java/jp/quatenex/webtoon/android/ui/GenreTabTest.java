/*
 * Tests how the genre tab filters the title list. The tab's buttons, and the picks made in its two
 * genre grids, change which titles the main list shows. titles reads the list back as a sorted,
 * comma-joined string, so the adapter's order does not matter, and pick taps a grid cell by its
 * text. App.endProcess runs before the test, so lists that singletons kept from an earlier test
 * are dropped.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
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
public class GenreTabTest {
	@Before
	public void newProcess() {
		// Lists that an earlier test left in the app's singletons; a new process has none.
		App.endProcess();
	}

	/** The titles the list holds, in alphabetical order. */
	private static String titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(((ToonListItem) list.getItemAtPosition(i)).getItemTitle());
		}
		// String sorting compares UTF-16 code units, so a Japanese title such as 夜の図書館 sorts after
		// the Latin ones.
		Collections.sort(titles);
		return String.join(", ", titles);
	}

	/** Taps the grid cell that reads name. */
	private static void pick(GridView grid, String name) {
		// Only the children that are laid out are searched. The child index is used as both
		// position and id, which holds while the grid's first cell is its first child.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				Host.idle();
				return;
			}
		}
		throw new AssertionError(name + " not in the grid");
	}

	@Test
	public void tabsFilterByGenreAndAPickRetargetsTheThirdTab() throws Exception {
		MainActivity main = App.start();
		Activity genre = App.tab(main, MainActivity.TABIDX_GENRE);
		ListView list = App.list(main);
		// The list is filled from the server, so it is polled until it is not empty.
		Host.waitFor("the genre list", () -> list.getCount() > 0);
		assertEquals("Dragon Bento, Moonlight Courier", titles(list));
		Host.click(genre, R.id.GagBtn);
		assertEquals("Dragon Bento, Office Cats", titles(list));
		// With nothing picked yet, the third button filters the list to these three titles.
		Host.click(genre, R.id.SelectedGenreBtn);
		assertEquals("Blue Harbor, The Last Summer, 夜の図書館", titles(list));

		// The toggle opens the selector, which shows four attribute cells and three format cells.
		Host.click(genre, R.id.GenreSelectorToggleBtn);
		GridView attributes = (GridView) genre.findViewById(R.id.AttrGenreGrid);
		GridView formats = (GridView) genre.findViewById(R.id.OriginalGenreGrid);
		assertTrue(attributes.isShown());
		assertEquals(4, attributes.getChildCount());
		assertEquals(3, formats.getChildCount());
		pick(attributes, "Thriller");
		// A pick closes the selector and gives the third button the picked genre's name.
		assertFalse(attributes.isShown());
		assertEquals("Thriller", ((TextView) genre.findViewById(R.id.SelectedGenreBtn)).getText().toString());
		assertEquals("Station Nine, 夜の図書館", titles(list));

		// The test moves to another tab first, to show that a format pick made from there still
		// checks the third button.
		Host.click(genre, R.id.FantasyBtn);
		Host.click(genre, R.id.GenreSelectorToggleBtn);
		pick(formats, "Omnibus");
		assertEquals(R.id.SelectedGenreBtn, ((RadioGroup) genre.findViewById(R.id.TabRadioGroup)).getCheckedRadioButtonId());
		assertEquals("Omnibus", ((TextView) genre.findViewById(R.id.SelectedGenreBtn)).getText().toString());
		assertEquals("Dragon Bento", titles(list));
	}
}
