package jp.quatenex.webtoon.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.notice.WebToonNoticeShowingActivity;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

/**
 * The app's start here (README): `mvn test -Dtest=StartApp`. Runs the app from its launcher
 * activity with Wi-Fi against the stub server until the weekday list and its thumbnails have
 * loaded, writes a PNG of each screen it reaches under target/screens/, and prints each activity
 * and the titles listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.startServer();
		Host.wifi();
		reached(App.launch());
		MainActivity main = App.toMain();
		ListView list = App.list(main);
		Host.waitFor("the thumbnails", () -> ToonListManager.getInstance().getBitmCache().size() == list.getChildCount());
		reached(main);
		reached(main.getCurrentActivity());
		System.out.println("titles listed: " + list.getAdapter().getCount());
		// The popup notice that MainActivity fetches at its start.
		Host.waitForStart("the popup notice");
		reached(Host.follow(WebToonNoticeShowingActivity.class));
	}

	private static void reached(Activity activity) throws IOException {
		System.out.println("activity reached: " + activity.getClass().getName());
		View view = activity.getWindow().getDecorView().getRootView();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
