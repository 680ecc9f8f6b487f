package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandGalleryVertical;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempSaveContentViewerTest {
	private static final String FIRST_PAGE = "/page/1008/1/1600/1.jpg";

	@Before
	public void freshProcessWithSdCard() throws Exception {
		// The app's database connection and download service are static and would outlive the app of the test before.
		ToonDataBase.close();
		ToonImageService.downloadListenerSync = null;
		Field service = ToonImageService.class.getDeclaredField("instance");
		service.setAccessible(true);
		service.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void savedEpisodeOpensOfflineWithTheSamePage() throws Exception {
		ListView rows = savedList(saveFirstEpisode());
		Bitmap page = served(FIRST_PAGE);
		Host.network(-1);
		int before = Host.log().length();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TempSaveContentViewerActivity viewer = follow(TempSaveContentViewerActivity.class);
		assertEquals("Ep.1", text(viewer, R.id.ContentNumText));
		assertEquals("Graduation", text(viewer, R.id.ContentTitleText));
		assertEquals(viewer.getString(R.string.temp_saved), text(viewer, R.id.TempSaveTextView));

		// The viewer draws the top of the strip, so its corner is the corner of the first page.
		final ImageView view = (ImageView) viewer.findViewById(R.id.ToonImagesView);
		Host.waitFor("the first page", () -> close(page.getPixel(10, 10), shown(view).getPixel(10, 10)));
		assertEquals("", Host.log().substring(before));
	}

	@Test
	public void expiredSaveSaysSoAndIsReadOnline() throws Exception {
		MainActivity main = saveFirstEpisode();
		ToonDataBase.open().execSQL("UPDATE MyToonTemporaryContentTable SET savedDate = ? WHERE titleId = ?",
				new Object[] { System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L, "1008" });
		ListView rows = savedList(main);
		int before = Host.log().length();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.expired_time_dialog_msg),
				shadowOf(expired).getMessage().toString());
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		TempSaveContentViewerActivity viewer = follow(TempSaveContentViewerActivity.class);
		assertEquals(viewer.getString(R.string.expired_time_over), text(viewer, R.id.TempSaveTextView));
		Host.waitFor("the first page from the server", () -> Host.log().substring(before).contains(FIRST_PAGE));
	}

	/** Saves episode 1 of the finished title 1008 through its episode list and range screen. */
	private static MainActivity saveFirstEpisode() throws Exception {
		MainActivity main = App.start();
		main.getCurrentActivity().findViewById(R.id.CompleteBtn).performClick();
		final ListView titles = App.list(main);
		Host.waitFor("the finished titles", () -> titles.getCount() == 1);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		ContentListActivity episodes = follow(ContentListActivity.class);
		Host.waitFor("the episode list", () -> episodes.findViewById(R.id.TitleRightButton).isEnabled());
		episodes.findViewById(R.id.TitleRightButton).performClick();
		RangeSettingActivity range = follow(RangeSettingActivity.class);
		((ExpandGalleryVertical) range.findViewById(R.id.RangeEndVGallery)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		range.findViewById(R.id.TitleRightButton).performClick();
		follow(ToonDownloadActivity.class).findViewById(R.id.TempSaveBtn).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ToonImageService.class, service).create().startCommand(0, 1);
		Host.waitFor("episode 1 to be saved", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_COMPLETE);
		return main;
	}

	/** The saved episodes of 1008, from the Saved list of the My webtoon tab. */
	private static ListView savedList(MainActivity main) {
		((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_MYWEBTOON).performClick();
		Host.idle();
		Activity my = main.getCurrentActivity();
		my.findViewById(R.id.TempSaveBtn).performClick();
		Host.idle();
		ListView titles = (ListView) my.findViewById(R.id.MyWebToonListView);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		final ListView rows = (ListView) follow(TempSaveContentListActivity.class).findViewById(R.id.ContentListview);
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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Builds the activity the app started last, passing over the popup notice the main screen may start. */
	private static <T extends Activity> T follow(Class<T> type) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
				&& !type.getName().equals(next.getComponent().getClassName())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return Host.follow(type);
	}
}
