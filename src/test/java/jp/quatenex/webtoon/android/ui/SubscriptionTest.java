/*
 * Robolectric tests of the subscribe button on an episode list. Subscribing and unsubscribing each
 * confirm with a dialog, switch the button label and are stored in the database, and opening the
 * list again reads the stored state. A finished title, opened from the completed list, has no
 * subscribe button. Before each test the static database connection is closed.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		ContentListActivity episodes = App.openTitle(main, R.id.WedBtn, 0);
		assertEquals("Subscribe", Host.text(episodes, R.id.SubscriptionBtn));

		episodes.findViewById(R.id.SubscriptionBtn).performClick();
		assertEquals("You are now subscribed to this webtoon.", Host.answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Unsubscribe", Host.text(episodes, R.id.SubscriptionBtn));
		// The database is written after the label changes, so the test waits until the stored ids
		// are exactly "1003", the first Wednesday title.
		Host.waitFor("the subscription to be stored", () -> subscriptions().equals("1003"));

		// the episode list opened again reads the state from the database
		episodes.finish();
		episodes = App.openTitle(main, R.id.WedBtn, 0);
		assertEquals("Unsubscribe", Host.text(episodes, R.id.SubscriptionBtn));
		episodes.findViewById(R.id.SubscriptionBtn).performClick();
		assertEquals("You are no longer subscribed to this webtoon.", Host.answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Subscribe", Host.text(episodes, R.id.SubscriptionBtn));
		// An empty string means no subscription is stored.
		Host.waitFor("the subscription to be removed", () -> subscriptions().isEmpty());
	}

	@Test
	public void finishedTitleHasNoSubscribeButton() throws Exception {
		MainActivity main = App.start();
		ContentListActivity episodes = App.openTitle(main, R.id.CompleteBtn, 0);
		assertEquals("The Last Summer", Host.text(episodes, R.id.TitleTextView));
		assertEquals("Completed", Host.text(episodes, R.id.UpdateWeekdayTextView));
		// The completed title's button is GONE, so it takes up no space in the layout.
		assertEquals(View.GONE, episodes.findViewById(R.id.SubscriptionBtn).getVisibility());
	}

	private static String subscriptions() {
		StringBuilder ids = new StringBuilder();
		for (MyToonSubscriptionDBHelper.Item item : DataController.getInstance().getSubscriptionToonList()) {
			// A comma is placed only before the second and later ids, for example "1003,1008";
			// with no items the result is "".
			ids.append(ids.length() == 0 ? "" : ",").append(item.id);
		}
		return ids.toString();
	}
}
