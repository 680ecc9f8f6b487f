/*
 * Drives the save flow of title 1008 under Robolectric, from choosing an episode range to the
 * files written and the notifications left behind. Every test starts from a reset save state and a
 * simulated SD card. Two tests pause the running download by holding something the service also
 * needs, either a database transaction or the listener object, so they can read progress or cancel
 * midway. Saved pages are checked against the bytes the test server serves, with the first eight
 * bytes inverted. Other tests cover too little free space, cancelling, and a stream whose first
 * read is short.
 */
package jp.quatenex.webtoon.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.data.ToonImageBackground;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.MyWebtoonActivity;
import jp.quatenex.webtoon.android.ui.RangeSettingActivity;
import jp.quatenex.webtoon.android.ui.ToonDownloadActivity;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;

@RunWith(RobolectricTestRunner.class)
public class ToonImageServiceTest {
	/**
	 * The finished title used throughout; its number is also the id of its completion or failure
	 * notification.
	 */
	private static final String TITLE_ID = "1008";

	@Before
	public void freshProcessWithSdCard() throws Exception {
		App.resetSaving();
		// A card of 50000 blocks for every test; the free-space test replaces it with a smaller
		// one.
		Host.sdCard(50000);
	}

	@Test
	public void downloadShowsProgressWritesMaskedPagesAndEndsInTheCompleteNotification() throws Exception {
		MainActivity main = App.start();
		// Indexes 0 to 3 are episodes 1 to 4, which hold eleven pages in all according to the page
		// counts below.
		ToonDownloadActivity download = chooseRange(main, 0, 3);
		ViewSwitcher body = (ViewSwitcher) download.findViewById(R.id.BodyViewSwitcher);
		assertEquals("Ep.1", Host.text(download, R.id.BeginRangeTextView));
		assertEquals(View.VISIBLE, body.getChildAt(0).getVisibility());

		// While the test holds the database, the download waits at the end of episode 1 (its
		// third page), after the first two pages have been reported.
		ToonDataBase.beginTransaction();
		App.save(download);
		assertEquals(View.VISIBLE, body.getChildAt(1).getVisibility());
		assertEquals(View.GONE, body.getChildAt(0).getVisibility());
		// 18% is two of the eleven pages: 2 / 11 ≈ 18.2%.
		Host.waitFor("two of the eleven pages", () -> "18%".equals(ongoing(R.id.percentage)));
		assertEquals("The Last Summer (Ep. 1 to 4)", ongoing(R.id.status_title));
		assertEquals("Graduation", Host.text(download, R.id.ContentTitleTextView));
		// This matches two of episode 1's three pages: 2 / 3 = 66.7%, shown as 66.
		assertEquals("66", Host.text(download, R.id.ContentProgressTextView));
		assertEquals("/ 4", Host.text(download, R.id.TotalProgressMaxTextView));
		final ImageView thumbnail = (ImageView) download.findViewById(R.id.ContentThumbnailView).findViewById(R.id.ThumbImageView);
		Host.waitFor("the episode thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() == 90);
		// The rollback releases the database, so the paused download can go on; the test wrote
		// nothing that needs keeping.
		ToonDataBase.rollbackTransaction();

		Host.waitFor("the download to complete", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_COMPLETE);
		// Pages in episodes 1 to 4; 3 + 4 + 2 + 2 = 11.
		int[] pages = { 3, 4, 2, 2 };
		for (int no = 1; no <= 4; no++) {
			assertEquals(pages[no - 1], DataController.getInstance().getTemporaryToonImage(TITLE_ID, no).size());
			for (int k = 0; k < pages[no - 1]; k++) {
				byte[] page = served("http://image.comicservice.example/page/1008/" + no + "/1600/" + (k + 1) + ".jpg");
				// A saved page differs from the served one only in its first eight bytes, each
				// XORed with 0xFF. Applying the same mask to the served copy must give the file's
				// bytes.
				for (int i = 0; i < 8; i++) {
					page[i] ^= 0xFF;
				}
				assertArrayEquals(page, Files.readAllBytes(new File(ToonImageBackground.getToonImageBgFilePath(TITLE_ID, no, k)).toPath()));
			}
		}

		// At the end the ongoing notification is gone, and the notification left is the one whose
		// id is the title number.
		assertNull(notifications().getNotification(ToonImageService.NOTI_ONGOING_ID));
		Notification complete = notifications().getNotification(Integer.parseInt(TITLE_ID));
		assertEquals("The Last Summer(Ep. 1 ~ Ep. 4)", shadowOf(complete).getContentTitle().toString());
		assertEquals(" - saved", shadowOf(complete).getContentText().toString());
		Intent open = shadowOf(complete.contentIntent).getSavedIntent();
		// Building MainActivity from the notification's intent must land on the My Webtoon screen,
		// listing the saved title.
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		MyWebtoonActivity my = (MyWebtoonActivity) opened.getCurrentActivity();
		final ListView saved = (ListView) my.findViewById(R.id.MyWebToonListView);
		Host.waitFor("the saved list", () -> saved.getChildCount() == 1);
		assertEquals("The Last Summer", ((TextView) saved.getChildAt(0).findViewById(R.id.ToonTitleTextView)).getText().toString());
	}

	@Test
	public void tooLittleFreeSpaceStopsWithItsMessageAndKeepsTheFinishedEpisodes() throws Exception {
		// Indexes 1 and 2 are episodes 2 and 3.
		ToonDownloadActivity download = chooseRange(App.start(), 1, 2);
		// Room for each page of episode 2 plus the 1 MiB the app keeps free, not for episode 3's first page.
		int largest = 0;
		for (ToonImage page : GlobalDownloadContentList.get(0).getImages()) {
			largest = Math.max(largest, page.getFileSize());
		}
		// Counts enough 4096-byte blocks for the 1 MiB reserve plus episode 2's largest page, plus
		// one more block. For example, a 30000-byte page gives (1048576 + 30000) / 4096 + 1 = 263
		// + 1 = 264 blocks.
		int blocks = (1048576 + largest) / 4096 + 1;
		// Guards the setup: the card must be too small for the reserve plus episode 3's first
		// page, or the failure would not happen.
		assertTrue(blocks * 4096 < 1048576 + GlobalDownloadContentList.get(1).getImages().get(0).getFileSize());
		Host.sdCard(blocks);
		App.save(download);
		Host.waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// The message adds which episodes were kept, here only episode 2.
		assertEquals(download.getString(R.string.not_enough_storage_content1) + "\nEpisodes 2 to 2 have been saved.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Notification failed = notifications().getNotification(Integer.parseInt(TITLE_ID));
		assertEquals("The Last Summer(Ep. 2 ~ Ep. 2)", shadowOf(failed).getContentTitle().toString());
		assertEquals(" - saving failed", shadowOf(failed).getContentText().toString());
		// Episode 2's four pages stay saved, while episode 3 has none.
		assertEquals(4, DataController.getInstance().getTemporaryToonImage(TITLE_ID, 2).size());
		assertEquals(0, DataController.getInstance().getTemporaryToonImage(TITLE_ID, 3).size());
	}

	@Test
	public void cancelStopsTheDownloadAndSaysSo() throws Exception {
		ToonDownloadActivity download = chooseRange(App.start(), 0, 3);
		// The log length at this point, so the wait below looks only at requests made after it.
		final int before = Host.log().length();
		// While the test holds the download listeners, the download waits after its first page.
		synchronized (ToonImageService.getDownloadListener()) {
			App.save(download);
			Host.waitFor("the first page", () -> Host.log().substring(before).contains("/page/1008/1/1600/1.jpg"));
			// The cancel is clicked while the lock is still held, so it is in place before the
			// download can move past its first page.
			download.findViewById(R.id.DownloadCancelBtn).performClick();
		}
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(download.getString(R.string.temp_save_cancel_msg), shadowOf(message).getMessage().toString());
		// The ticker joins the title with " - saving failed".
		assertEquals("The Last Summer - saving failed", notifications().getNotification(Integer.parseInt(TITLE_ID)).tickerText.toString());

		// Confirming the message finishes the download screen, and no saved episodes are left for
		// the title.
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(download.isFinishing());
		assertEquals(0, DataController.getInstance().getTemporaryToonContentSequenceList(TITLE_ID).size());
	}

	@Test
	public void aPageWhoseFirstReadIsShortIsStillSavedWithItsFirstEightBytesMasked() throws Exception {
		// Only the test server is started; handleStream is called directly, with no service or
		// activity running.
		Host.startServer();
		String url = "http://image.comicservice.example/page/1008/1/1600/1.jpg";
		byte[] page = served(url);
		ImageRequest request = new ImageRequest(TITLE_ID, 1, 0, 0, 3, page.length, 0, 0, new URL(url), ToonImageBackground.getInstance());
		// As a network may, the body comes in small reads: the first 3 bytes alone, then the rest.
		InputStream body = new FilterInputStream(new ByteArrayInputStream(page)) {
			private boolean first = true;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Only the first call is limited to 3 bytes. The eight masked bytes therefore span
				// more than one read, and the mask must carry over between reads.
				int n = super.read(b, off, first ? Math.min(len, 3) : len);
				first = false;
				return n;
			}
		};
		ToonImageBackground.getInstance().handleStream(page.length, body, request);
		for (int i = 0; i < 8; i++) {
			page[i] ^= 0xFF;
		}
		assertArrayEquals(page, Files.readAllBytes(new File(ToonImageBackground.getToonImageBgFilePath(TITLE_ID, 1, 0)).toPath()));
	}

	/** From the main screen to the save screen of the finished title 1008, with the wheels at the given episode indexes. */
	private static ToonDownloadActivity chooseRange(MainActivity main, int begin, int end) {
		RangeSettingActivity range = App.openRange(main);
		App.select(range, R.id.RangeEndVGallery, end);
		App.select(range, R.id.RangeBeginVGallery, begin);
		// The right button in the title bar confirms the chosen range.
		range.findViewById(R.id.TitleRightButton).performClick();
		return Host.followPast(ToonDownloadActivity.class);
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A text of the ongoing notification's layout, or null while there is none. */
	private static String ongoing(int id) {
		Notification notification = notifications().getNotification(ToonImageService.NOTI_ONGOING_ID);
		if (notification == null) {
			return null;
		}
		Context app = RuntimeEnvironment.getApplication();
		// The ongoing notification uses a RemoteViews layout, so its texts are read by inflating
		// it into a FrameLayout that is then discarded.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static byte[] served(String url) throws Exception {
		// Fetches the page as the test server serves it; this is the reference each saved file is
		// checked against.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
