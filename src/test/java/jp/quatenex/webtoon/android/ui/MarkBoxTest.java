/*
 * Tests star voting from the viewer through MarkBoxActivity, and what the server records.
 * touchStars sends a down, an optional move and an up to the rating bar; score reads the shown
 * score; votes picks out of Host's log the set_starscore requests that carry this device's UUID.
 * The first test votes 1 on the third episode and checks the toast, the new average and the voted
 * mark in the viewer. It then opens the box again with the same intent and expects a refusal
 * dialog. The second test maps touch positions to scores and checks that a 0 is not sent. The
 * third checks that a device without an ANDROID_ID still votes.
 */
package jp.quatenex.webtoon.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.util.UUIDUtility;

@RunWith(RobolectricTestRunner.class)
public class MarkBoxTest {
	/** The app's database connection outlives a test here; a new process opens the database afresh. */
	@Before
	public void newProcess() {
		ToonDataBase.close();
	}

	/** A finger goes down on the rating bar at x (each star is 40 px wide) and, if given, moves to moveX. */
	private static void touchStars(Activity box, int x, Integer moveX) {
		View stars = box.findViewById(R.id.MarkboxRatingBar);
		long down = SystemClock.uptimeMillis();
		stars.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
		if (moveX != null) {
			stars.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, moveX, 10, 0));
		}
		stars.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, moveX != null ? moveX : x, 10, 0));
	}

	private static String score(Activity box) {
		return ((TextView) box.findViewById(R.id.MarkboxTextView)).getText().toString();
	}

	/** The votes that the server got from this device. */
	private static List<String> votes() throws Exception {
		List<String> votes = new ArrayList<String>();
		for (String line : Host.log().split("\n")) {
			// The trailing space stops a UUID from matching a longer one that starts with it.
			if (line.contains("apigateway_set_starscore") && line.contains("uuid=" + UUIDUtility.getDeviceUUID() + " ")) {
				votes.add(line);
			}
		}
		return votes;
	}

	@Test
	public void votesOnceAndASecondVoteIsRefused() throws Exception {
		Host.deviceId();
		ListView titles = App.list(App.start());
		// Tapping the first title opens its episode list. The third episode, at index 2, is tapped
		// once the list holds more than two rows.
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		final ListView episodes = (ListView) Host.follow(ContentListActivity.class).findViewById(R.id.ContentListview);
		Host.waitFor("the episode list", () -> episodes.getCount() > 2);
		episodes.performItemClick(episodes.getChildAt(2), 2, 2);
		ToonContentListItem episode = ContentListManager.getInstance().get(2);
		ActivityController<ContentViewerActivity> viewer = Host.followController(ContentViewerActivity.class);
		final View starButton = viewer.get().findViewById(R.id.CommentActivityStarScoreSubmitBtn);
		final TextView average = (TextView) viewer.get().findViewById(R.id.CommentActivityStarScoreAverageTV);
		Host.waitFor("the episode's stars", () -> starButton.isEnabled());
		// The margin of 0.005 allows for the average being shown rounded to two places.
		assertEquals(episode.getStarScore(), Double.parseDouble(average.getText().toString()), 0.005);

		starButton.performClick();
		// The viewer is paused while the box covers it; the resume below then lets it show its
		// stars again.
		viewer.pause();
		ActivityController<MarkBoxActivity> box = Host.followController(MarkBoxActivity.class);
		Intent boxIntent = box.get().getIntent();
		// The box opens at the top score, 10.
		assertEquals("10", score(box.get()));
		touchStars(box.get(), 5, null);
		assertEquals("1", score(box.get()));
		box.get().findViewById(R.id.MarkboxSubmitBtn).performClick();
		Host.waitFor("the vote to be sent", () -> box.get().isFinishing());
		assertEquals(box.get().getString(R.string.star_scroe_request_success), ShadowToast.getTextOfLatestToast());
		box.pause().stop().destroy();

		// Back in the viewer: the new average, and the button gives way to the voted mark.
		final String before = average.getText().toString();
		viewer.resume();
		Host.waitFor("the voted mark", () -> starButton.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, viewer.get().findViewById(R.id.CommentActivityStarScoreAttendView).getVisibility());
		assertNotEquals(before, average.getText().toString());
		// The new average adds one vote of 1 to the old total: an average of 8.0 over 4 votes
		// would become (32 + 1) / 5 = 6.6.
		double expected = (episode.getStarScore() * episode.getStarScoreCount() + 1) / (episode.getStarScoreCount() + 1);
		assertEquals(expected, Double.parseDouble(average.getText().toString()), 0.006);

		// The same device votes again: the server refuses it and the box shows the error.
		viewer.pause();
		// Building a box from the first intent sends a second vote for the same episode from the
		// same device.
		final ActivityController<MarkBoxActivity> again = Robolectric.buildActivity(MarkBoxActivity.class, boxIntent).setup();
		again.get().findViewById(R.id.MarkboxSubmitBtn).performClick();
		Host.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.get().getString(R.string.service_error_msg), shadowOf(error).getMessage().toString());
		// Both attempts reach the server's log, and the first one carries the score of 1.
		assertEquals(2, votes().size());
		assertTrue(votes().get(0).contains("&no=" + episode.getNo() + "&score=1&"));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Confirming the error closes the box.
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void starsSetZeroToTenInHalfSteps() throws Exception {
		Host.startServer();
		Host.wifi();
		Host.deviceId();
		// The box is opened directly, with a title id and an episode number as extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkBoxActivity.class).putExtra("ToonId", "1008").putExtra("currentNo", 1);
		MarkBoxActivity box = Robolectric.buildActivity(MarkBoxActivity.class, intent).setup().get();
		// At 20 px per point, a tap at 30 gives 2 and a tap at 170 gives 9. A drag from 199 back
		// to 70 gives 4, and a drag back to 5 gives 0, while a tap at 5 gives 1.
		touchStars(box, 5, null);
		assertEquals("1", score(box));
		touchStars(box, 30, null);
		assertEquals("2", score(box));
		touchStars(box, 170, null);
		assertEquals("9", score(box));
		touchStars(box, 199, null);
		assertEquals("10", score(box));
		touchStars(box, 199, 70);
		assertEquals("4", score(box));
		touchStars(box, 199, 5);
		assertEquals("0", score(box));

		// A score of 0 is not sent; the next score is.
		box.findViewById(R.id.MarkboxSubmitBtn).performClick();
		touchStars(box, 199, 70);
		box.findViewById(R.id.MarkboxSubmitBtn).performClick();
		Host.waitFor("the vote to be sent", () -> box.isFinishing());
		// Only the 4 reached the server, so the press at 0 sent nothing.
		assertEquals(1, votes().size());
		assertTrue(votes().get(0).contains("titleId=1008&no=1&score=4&"));
	}

	@Test
	public void aDeviceWithoutAnAndroidIdStillVotes() throws Exception {
		// No Host.deviceId(): the device has no ANDROID_ID.
		ContentViewerActivity viewer = App.viewer();
		View starButton = viewer.findViewById(R.id.CommentActivityStarScoreSubmitBtn);
		Host.waitFor("the episode's stars", () -> starButton.isEnabled());
		starButton.performClick();
		MarkBoxActivity box = Host.followPast(MarkBoxActivity.class);
		box.findViewById(R.id.MarkboxSubmitBtn).performClick();
		Host.waitFor("the vote to be sent", () -> box.isFinishing());
		// The vote is still found under UUIDUtility's device UUID, so the device gets a UUID even
		// without an ANDROID_ID.
		assertEquals(1, votes().size());
	}
}
