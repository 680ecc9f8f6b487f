/*
 * Robolectric tests of the search screen, which is opened from the left title button of the main
 * screen's current tab. A keyword is sent either with the search button or with the keyboard's
 * search action. The tests check the result rows, the logged request, the no-result text, that a
 * blank keyword sends nothing, and the keyword history. waitForResult treats the loading bar
 * returning to GONE as the end of a search. rows reads only the rows the list currently shows.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Test
	public void searchFromTheTitleBarListsMatchingTitlesAndOpensOne() throws Exception {
		MainActivity main = App.start();
		// The day's list fetches its own thumbnails, and on some weekdays one of its titles is
		// among the results: the search starts once those are shown, whatever the day.
		ListView day = App.list(main);
		Host.waitFor("the day's thumbnails", () -> {
			// Returns true only when every shown row has its thumbnail; with no rows shown the
			// wait ends at once.
			for (int i = 0; i < day.getChildCount(); i++) {
				if (!App.thumbnailShown(day.getChildAt(i))) {
					return false;
				}
			}
			return true;
		});
		SearchActivity search = openSearch(main);
		((EditText) search.findViewById(R.id.SearchEditText)).setText("KEN");
		search.findViewById(R.id.StartSearchBtn).performClick();
		waitForResult(search);
		// "KEN" matches two titles, listed in this order.
		assertEquals(Arrays.asList("Office Cats", "Dragon Bento"), rows(search, R.id.ToonTitleTextView));
		assertTrue(Host.log().contains("api.comicservice.example GET /apigateway_search.nhn?keyword=KEN 200"));

		final ListView list = (ListView) search.findViewById(R.id.SearchListView);
		// Both result thumbnails are waited for before row 1, Dragon Bento, is opened.
		Host.waitFor("the thumbnails", () -> App.thumbnailShown(list.getChildAt(0)) && App.thumbnailShown(list.getChildAt(1)));
		list.performItemClick(list.getChildAt(1), 1, 1);
		ContentListActivity episodes = Host.follow(ContentListActivity.class);
		assertEquals("Dragon Bento", Host.text(episodes, R.id.TitleTextView));
		assertEquals("Ken Mori", Host.text(episodes, R.id.PainterTextView));
	}

	@Test
	public void unknownKeywordShowsTheNoResultText() throws Exception {
		SearchActivity search = openSearch(App.start());
		imeSearch(search, "nothing like this");
		waitForResult(search);
		assertEquals(0, ((ListView) search.findViewById(R.id.SearchListView)).getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.NotExistTextView).getVisibility());
		assertEquals("No webtoon matches your search.", Host.text(search, R.id.NotExistTextView));
	}

	@Test
	public void emptyOrBlankKeywordSendsNothing() throws Exception {
		SearchActivity search = openSearch(App.start());
		int searches = searches();
		// The button starts disabled, and a keyword made only of spaces is then sent through the
		// keyboard action instead.
		assertFalse(search.findViewById(R.id.StartSearchBtn).isEnabled());
		imeSearch(search, "   ");
		Host.idle();
		// The loading bar never appeared and the search request count did not change, so the blank
		// keyword sent no request.
		assertEquals(View.GONE, search.findViewById(R.id.LoadingProgressBar).getVisibility());
		assertEquals(searches, searches());
	}

	@Test
	public void keywordsAreListedNewestFirstAndATapSearchesAgain() throws Exception {
		MainActivity main = App.start();
		SearchActivity search = openSearch(main);
		// "ken" is searched twice, but the history below lists it only once and first: ["ken",
		// "cats"].
		for (String keyword : new String[] { "ken", "cats", "ken" }) {
			imeSearch(search, keyword);
			waitForResult(search);
		}
		// The screen is finished and opened again so the history is read fresh when it is built.
		search.finish();

		search = openSearch(main);
		assertEquals(Arrays.asList("ken", "cats"), rows(search, R.id.SearchKeywordTextView));
		ListView list = (ListView) search.findViewById(R.id.SearchListView);
		// Row 1 is "cats"; tapping it puts the keyword back in the field and searches again.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitForResult(search);
		assertEquals("cats", ((EditText) search.findViewById(R.id.SearchEditText)).getText().toString());
		assertEquals(Arrays.asList("Office Cats"), rows(search, R.id.ToonTitleTextView));
	}

	private static SearchActivity openSearch(MainActivity main) {
		main.getCurrentActivity().findViewById(R.id.TitleLeftButton).performClick();
		return Host.follow(SearchActivity.class);
	}

	private static void imeSearch(SearchActivity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.SearchEditText);
		edit.setText(keyword);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static void waitForResult(final SearchActivity search) {
		Host.waitFor("the search result", () -> search.findViewById(R.id.LoadingProgressBar).getVisibility() == View.GONE);
	}

	/** The texts of the given view in the rows the list shows. */
	private static List<String> rows(SearchActivity search, int id) {
		// Idles first so the shown rows reflect the latest adapter data; rows not yet laid out are
		// not included.
		Host.idle();
		ListView list = (ListView) search.findViewById(R.id.SearchListView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(Host.text(list.getChildAt(i), id));
		}
		return texts;
	}

	private static int searches() throws Exception {
		// Counts the search requests in the whole log, so callers compare counts taken before and
		// after an action.
		return Host.count(Host.log(), "/apigateway_search.nhn");
	}
}
