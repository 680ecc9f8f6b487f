package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.service.ToonImageService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempSaveContentViewerTest {
	@Test
	public void explore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		MainActivity main = App.start();
		main.getCurrentActivity().findViewById(R.id.CompleteBtn).performClick();
		final ListView titles = App.list(main);
		Host.waitFor("finished titles", () -> titles.getCount() == 1);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		ContentListActivity content = follow(ContentListActivity.class);
		final ListView episodes = (ListView) content.findViewById(R.id.ContentListview);
		Host.waitFor("episodes", () -> episodes.getCount() > 0);
		content.findViewById(R.id.TitleRightButton).performClick();
		RangeSettingActivity range = follow(RangeSettingActivity.class);
		Host.idle();
		range.findViewById(R.id.TitleRightButton).performClick();
		ToonDownloadActivity dl = follow(ToonDownloadActivity.class);
		dl.findViewById(R.id.TempSaveBtn).performClick();
		Intent si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ToonImageService.class, si).create().startCommand(0, 1);
		Host.waitFor("done", () -> ToonImageService.getImageDownloadStatus() == 200);

		((android.widget.TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(MainActivity.TABIDX_MYWEBTOON).performClick();
		Host.idle();
		MyWebtoonActivity my = (MyWebtoonActivity) main.getCurrentActivity();
		my.findViewById(R.id.TempSaveBtn).performClick();
		Host.idle();
		final ListView saved = (ListView) my.findViewById(R.id.MyWebToonListView);
		saved.performItemClick(saved.getChildAt(0), 0, 0);
		TempSaveContentListActivity list = follow(TempSaveContentListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.ContentListview);
		Host.waitFor("rows", () -> rows.getChildCount() > 0);
		Host.network(-1);
		int logBefore = Host.log().length();
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		final TempSaveContentViewerActivity viewer = follow(TempSaveContentViewerActivity.class);
		final ImageView page = (ImageView) viewer.findViewById(R.id.ToonImagesView);
		Thread.sleep(2000);
		Host.idle();
		Bitmap frame = ((BitmapDrawable) page.getDrawable()).getBitmap();
		System.out.println("frame " + frame.getWidth() + "x" + frame.getHeight() + " " + Integer.toHexString(frame.getPixel(10, 10)));
		Bitmap served;
		try (InputStream in = new URL("http://image.comicservice.example/page/1008/1/1600/1.jpg").openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		System.out.println("served " + served.getWidth() + "x" + served.getHeight() + " " + Integer.toHexString(served.getPixel(10, 10)));
		System.out.println("bar " + ((TextView) viewer.findViewById(R.id.ContentNumText)).getText() + " " + ((TextView) viewer.findViewById(R.id.ContentTitleText)).getText());
		System.out.println("log after: " + Host.log().substring(logBefore));
	}

	private static <T extends Activity> T follow(Class<T> type) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
				&& !type.getName().equals(next.getComponent().getClassName())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return Host.follow(type);
	}
}
