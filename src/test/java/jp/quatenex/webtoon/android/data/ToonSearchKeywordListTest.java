/*
 * Checks the search keyword history: after 21 keywords only the newest 20 remain, oldest first.
 * Repeating a kept keyword moves it to the end rather than adding it.
 */
package jp.quatenex.webtoon.android.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.webtoon.android.host.App;

@RunWith(RobolectricTestRunner.class)
public class ToonSearchKeywordListTest {
	@Test
	public void keepsTheNewestTwentyAndMovesARepeatToTheEnd() throws Exception {
		App.start();
		for (int i = 1; i <= 21; i++) {
			ToonSearchKeywordList.getInstance().updateKeywordList("k" + i);
		}
		ArrayList<String> kept = ToonSearchKeywordList.getInstance().getKeywordList();
		assertEquals(20, kept.size());
		assertEquals("k2", kept.get(0));
		assertEquals("k21", kept.get(19));

		// a repeat at the limit is moved, not added, so no other keyword is dropped
		ToonSearchKeywordList.getInstance().updateKeywordList("k5");
		kept = ToonSearchKeywordList.getInstance().getKeywordList();
		assertEquals(20, kept.size());
		assertEquals("k2", kept.get(0));
		// Moving k5 out of index 3 shifts k6 down from 4 to 3, giving k2, k3, k4, k6 … k21, k5.
		assertEquals("k6", kept.get(3));
		assertEquals("k5", kept.get(19));
	}
}
