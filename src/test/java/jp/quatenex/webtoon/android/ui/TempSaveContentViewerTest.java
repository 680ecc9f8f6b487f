/*
 * Checks that an episode saved for offline reading opens in the temporary-save viewer. One test
 * saves episode 1, cuts the network, and opens the saved row. It then checks the episode number,
 * title and saved label, and that the corner of the drawn page matches the image the stub server
 * serves, with no new server log lines. The other test backdates the save by eight days in the
 * database and expects an expiry dialog, after which the viewer fetches the first page from the
 * server.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempSaveContentViewerTest {
	/**
	 * Follows the stub server's /page/{title}/{episode}/{split height}/{piece}.jpg form: title
	 * 1008, episode 1, split at 1600, first piece.
	 */
	private static final String FIRST_PAGE = "/page/1008/1/1600/1.jpg";

	@Before
	public void freshProcessWithSdCard() throws Exception {
		App.resetSaving();
		Host.sdCard(50000);
	}

	@Test
	public void savedEpisodeOpensOfflineWithTheSamePage() throws Exception {
		ListView rows = savedList(saveFirstEpisode());
		// The reference image is fetched before Host.network(-1) is called, so it is read while
		// the server is reachable.
		Bitmap page = served(FIRST_PAGE);
		Host.network(-1);
		// Only log text written after this length counts, so lines from saving the episode do not
		// fail the final check.
		int before = Host.log().length();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TempSaveContentViewerActivity viewer = Host.followPast(TempSaveContentViewerActivity.class);
		assertEquals("Ep.1", Host.text(viewer, R.id.ContentNumText));
		assertEquals("Graduation", Host.text(viewer, R.id.ContentTitleText));
		assertEquals(viewer.getString(R.string.temp_saved), Host.text(viewer, R.id.TempSaveTextView));

		// The viewer draws the top of the strip, so its corner is the corner of the first page.
		final ImageView view = (ImageView) viewer.findViewById(R.id.ToonImagesView);
		// Until the viewer sets a BitmapDrawable, shown() returns a blank 11x11 bitmap, so pixel
		// (10, 10) exists and the wait keeps polling instead of throwing.
		Host.waitFor("the first page", () -> close(page.getPixel(10, 10), shown(view).getPixel(10, 10)));
		// An empty tail of the server log means opening the saved episode made no server requests.
		assertEquals("", Host.log().substring(before));
	}

	@Test
	public void expiredSaveSaysSoAndIsReadOnline() throws Exception {
		MainActivity main = saveFirstEpisode();
		// 8 * 24 * 60 * 60 * 1000 = 691,200,000 ms, so savedDate is eight days in the past, an age
		// the test expects to count as expired.
		ToonDataBase.open().execSQL("UPDATE MyToonTemporaryContentTable SET savedDate = ? WHERE titleId = ?",
				new Object[] { System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L, "1008" });
		ListView rows = savedList(main);
		int before = Host.log().length();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The expected value is the expiry message, compared with what Host.answer gives back for
		// the dialog it answers with the positive button.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.expired_time_dialog_msg),
				Host.answer(AlertDialog.BUTTON_POSITIVE));

		TempSaveContentViewerActivity viewer = Host.followPast(TempSaveContentViewerActivity.class);
		assertEquals(viewer.getString(R.string.expired_time_over), Host.text(viewer, R.id.TempSaveTextView));
		// Reading online shows up as the first page's path in the log written after the click.
		Host.waitFor("the first page from the server", () -> Host.log().substring(before).contains(FIRST_PAGE));
	}

	/** Saves episode 1 of the finished title 1008 through its episode list and range screen. */
	private static MainActivity saveFirstEpisode() throws Exception {
		MainActivity main = App.start();
		App.saveRange(main, 0);
		return main;
	}

	/** The saved episodes of 1008, from the Saved list of the My webtoon tab. */
	private static ListView savedList(MainActivity main) {
		final ListView rows = (ListView) App.openSaved(main).findViewById(R.id.ContentListview);
		// Exactly one row is expected, because only episode 1 was saved.
		Host.waitFor("the saved episode", () -> rows.getChildCount() == 1);
		return rows;
	}

	private static Bitmap served(String path) throws Exception {
		try (InputStream in = new URL("http://image.comicservice.example" + path).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static Bitmap shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : Bitmap.createBitmap(11, 11, Bitmap.Config.ARGB_8888);
	}

	/** Equal colours up to the viewer's 16-bit frame. */
	private static boolean close(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}
}
