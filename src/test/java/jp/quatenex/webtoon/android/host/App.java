package jp.quatenex.webtoon.android.host;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.IntroActivity;
import jp.quatenex.webtoon.android.ui.MainActivity;

/** Starts the app as its launcher does and follows it to the main screen. */
public final class App {
	private App() {
	}

	public static IntroActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("jp.quatenex.webtoon.android", IntroActivity.class.getName());
		return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
	}

	/** Launches the app with Wi-Fi and the stub server, and returns MainActivity once its first tab lists titles. */
	public static MainActivity start() throws Exception {
		Host.startServer();
		Host.wifi();
		launch();
		return toMain();
	}

	/** Follows the launched intro to MainActivity and waits until its first tab lists titles. */
	public static MainActivity toMain() {
		final MainActivity[] main = new MainActivity[1];
		Host.waitFor("MainActivity to start", () -> {
			Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		main[0] = Host.follow(MainActivity.class);
		Host.waitFor("the title list", () -> list(main[0]).getCount() > 0);
		return main[0];
	}

	/** The title list of the main screen's current tab. */
	public static ListView list(MainActivity main) {
		return (ListView) main.getCurrentActivity().findViewById(R.id.ToonListView);
	}
}
