package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.db.MyToonSubscriptionDBHelper;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	@Before
	public void closeDatabase() {
		// The app's database connection is static and would outlive the app of the test before.
		ToonDataBase.close();
	}

	@Test
	public void subscribeAndUnsubscribeFromTheEpisodeList() throws Exception {
		MainActivity main = App.start();
		ContentListActivity episodes = openTitle(main, R.id.WedBtn, 0);
		assertEquals("Subscribe", text(episodes.getWindow().getDecorView(), R.id.SubscriptionBtn));

		episodes.findViewById(R.id.SubscriptionBtn).performClick();
		assertEquals("You are now subscribed to this webtoon.", confirm());
		assertEquals("Unsubscribe", text(episodes.getWindow().getDecorView(), R.id.SubscriptionBtn));
		Host.waitFor("the subscription to be stored", () -> subscriptions().equals("1003"));

		// the episode list opened again reads the state from the database
		episodes.finish();
		episodes = openTitle(main, R.id.WedBtn, 0);
		assertEquals("Unsubscribe", text(episodes.getWindow().getDecorView(), R.id.SubscriptionBtn));
		episodes.findViewById(R.id.SubscriptionBtn).performClick();
		assertEquals("You are no longer subscribed to this webtoon.", confirm());
		assertEquals("Subscribe", text(episodes.getWindow().getDecorView(), R.id.SubscriptionBtn));
		Host.waitFor("the subscription to be removed", () -> subscriptions().isEmpty());
	}

	@Test
	public void finishedTitleHasNoSubscribeButton() throws Exception {
		MainActivity main = App.start();
		ContentListActivity episodes = openTitle(main, R.id.CompleteBtn, 0);
		assertEquals("The Last Summer", text(episodes.getWindow().getDecorView(), R.id.TitleTextView));
		assertEquals("Completed", text(episodes.getWindow().getDecorView(), R.id.UpdateWeekdayTextView));
		assertEquals(View.GONE, episodes.findViewById(R.id.SubscriptionBtn).getVisibility());
	}

	/** Returns the message of the dialog shown and presses its button. */
	private static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		return message;
	}

	private static String subscriptions() {
		StringBuilder ids = new StringBuilder();
		for (MyToonSubscriptionDBHelper.Item item : DataController.getInstance().getSubscriptionToonList()) {
			ids.append(ids.length() == 0 ? "" : ",").append(item.id);
		}
		return ids.toString();
	}

	/** Taps the weekday tab's day button, then the title at the given row, and waits for its episodes. */
	private static ContentListActivity openTitle(MainActivity main, int dayBtn, int row) {
		main.getCurrentActivity().findViewById(dayBtn).performClick();
		ListView titles = App.list(main);
		titles.performItemClick(titles.getChildAt(row), row, row);
		final ContentListActivity episodes = Host.follow(ContentListActivity.class);
		Host.waitFor("the episode list", () -> ((ListView) episodes.findViewById(R.id.ContentListview)).getCount() > 0);
		return episodes;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
