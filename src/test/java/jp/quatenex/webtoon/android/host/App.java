package jp.quatenex.webtoon.android.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.quatenex.android.navernotice.bbs.TimeStampDBHelper;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.sns.FacebookUtil;
import jp.quatenex.webtoon.android.ui.ContentListActivity;
import jp.quatenex.webtoon.android.ui.ContentViewerActivity;
import jp.quatenex.webtoon.android.ui.IntroActivity;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.RangeSettingActivity;
import jp.quatenex.webtoon.android.ui.SnsDialogActivity;
import jp.quatenex.webtoon.android.ui.TempSaveContentListActivity;
import jp.quatenex.webtoon.android.ui.ToonDownloadActivity;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandGalleryVertical;

/**
 * Starts the app as its launcher does and follows it to the main screen; the ways through its
 * screens that several tests take, and resets of its statics that a new process would not have.
 */
public final class App {
	private App() {
	}

	public static IntroActivity launch() {
		return launchController().get();
	}

	/** Like launch, but returns the controller so the test can take the intro through stop and start. */
	public static ActivityController<IntroActivity> launchController() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("jp.quatenex.webtoon.android", IntroActivity.class.getName());
		return Robolectric.buildActivity(IntroActivity.class, launcher).setup();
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
		Host.waitFor("MainActivity to start", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		MainActivity main = Host.follow(MainActivity.class);
		Host.waitFor("the title list", () -> list(main).getCount() > 0);
		return main;
	}

	/** The title list of the main screen's current tab. */
	public static ListView list(MainActivity main) {
		return (ListView) main.getCurrentActivity().findViewById(R.id.ToonListView);
	}

	/** What the end of the app's process takes with it: the lists held in its singletons. */
	public static void endProcess() {
		ToonListManager.destroy();
		DataController.getInstance().destroyDataController();
	}

	/** Closes the app's database and drops its download service: statics that would outlive the app of the test before. */
	public static void resetSaving() throws Exception {
		ToonDataBase.close();
		ToonImageService.downloadListenerSync = null;
		Field service = ToonImageService.class.getDeclaredField("instance");
		service.setAccessible(true);
		service.set(null, null);
	}

	/** Signs out of Facebook: FacebookUtil's session is static and would outlive the app of the test before. */
	public static void signOutOfFacebook() {
		FacebookUtil.getInstance().getFacebook().setAccessToken(null);
		FacebookUtil.getInstance().getFacebook().setAccessExpires(-1);
	}

	/** Stores a visit to the notice board the given hours ago, as the board does when left, and returns its time. */
	public static long lastBoardVisit(int hoursAgo) {
		long time = System.currentTimeMillis() - hoursAgo * 3600000L;
		new TimeStampDBHelper(RuntimeEnvironment.getApplication()).setTimeStamp(time);
		return time;
	}

	/** Waits for the popup notice that the start shows and passes over it. */
	public static void skipPopupNotice() {
		Host.waitForStart("the popup notice");
		Host.clearStarted();
	}

	/** Taps the main screen's tab of the index and returns the tab's activity. */
	public static Activity tab(MainActivity main, int index) {
		((TabHost) main.findViewById(R.id.edit_item_tab_host)).getTabWidget().getChildAt(index).performClick();
		Host.idle();
		return main.getCurrentActivity();
	}

	/** Skips the popup notice of the start and returns the setting tab's list. */
	public static ListView settings(MainActivity main) {
		skipPopupNotice();
		return (ListView) tab(main, MainActivity.TABIDX_SETTING).findViewById(R.id.SettingListView);
	}

	/** Taps the weekday tab's day button, then the title at the given row, and waits for its episodes. */
	public static ContentListActivity openTitle(MainActivity main, int dayBtn, int row) {
		main.getCurrentActivity().findViewById(dayBtn).performClick();
		ListView titles = list(main);
		titles.performItemClick(titles.getChildAt(row), row, row);
		final ContentListActivity episodes = Host.follow(ContentListActivity.class);
		Host.waitFor("the episode list", () -> ((ListView) episodes.findViewById(R.id.ContentListview)).getCount() > 0);
		return episodes;
	}

	/** Starts the app and opens the viewer on the first episode of the first title listed, as a person would. */
	public static ContentViewerActivity viewer() throws Exception {
		ListView titles = list(start());
		titles.performItemClick(null, 0, titles.getItemIdAtPosition(0));
		ListView episodes = (ListView) Host.followPast(ContentListActivity.class).findViewById(R.id.ContentListview);
		Host.waitFor("the episode list", () -> episodes.getCount() > 0);
		episodes.performItemClick(null, 0, episodes.getItemIdAtPosition(0));
		return Host.followPast(ContentViewerActivity.class);
	}

	/** Presses the viewer's share button and the dialog's button, hands the dialog's result back and returns the dialog. */
	public static SnsDialogActivity share(ContentViewerActivity viewer, int button) {
		viewer.findViewById(R.id.CommentActivitySnsBtn).performClick();
		SnsDialogActivity dialog = Host.followPast(SnsDialogActivity.class);
		dialog.findViewById(button).performClick();
		shadowOf(viewer).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		return dialog;
	}

	/** From the main screen to the range screen of the finished title 1008 (four episodes), through its episode list. */
	public static RangeSettingActivity openRange(MainActivity main) {
		main.getCurrentActivity().findViewById(R.id.CompleteBtn).performClick();
		final ListView titles = list(main);
		Host.waitFor("the finished titles", () -> titles.getCount() == 1);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		ContentListActivity episodes = Host.followPast(ContentListActivity.class);
		Host.waitFor("the episode list", () -> episodes.findViewById(R.id.TitleRightButton).isEnabled());
		episodes.findViewById(R.id.TitleRightButton).performClick();
		RangeSettingActivity range = Host.followPast(RangeSettingActivity.class);
		Host.idle();
		return range;
	}

	/** Turns a wheel of the range screen to the position, as the screen itself does, and lets its animation run out. */
	public static void select(Activity range, int wheel, int position) {
		((ExpandGalleryVertical) range.findViewById(wheel)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** From the main screen, saves title 1008 from its first episode to the end wheel's position and waits until it is saved. */
	public static void saveRange(MainActivity main, int end) {
		RangeSettingActivity range = openRange(main);
		select(range, R.id.RangeEndVGallery, end);
		range.findViewById(R.id.TitleRightButton).performClick();
		save(Host.followPast(ToonDownloadActivity.class));
		Host.waitFor("the range to be saved", () -> ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_COMPLETE);
	}

	/** Taps Save on the download screen and runs the service it starts. */
	public static void save(ToonDownloadActivity download) {
		download.findViewById(R.id.TempSaveBtn).performClick();
		runSaveService();
	}

	/** Runs the save service that the app started, as the system would. */
	public static void runSaveService() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ToonImageService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ToonImageService.class, service).create().startCommand(0, 1);
	}

	/** The My webtoon tab, its Saved list, and the first saved title's episodes. */
	public static TempSaveContentListActivity openSaved(MainActivity main) {
		Activity my = tab(main, MainActivity.TABIDX_MYWEBTOON);
		my.findViewById(R.id.TempSaveBtn).performClick();
		Host.idle();
		ListView titles = (ListView) my.findViewById(R.id.MyWebToonListView);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		return Host.followPast(TempSaveContentListActivity.class);
	}

	/** Records a saved episode as the save service does. */
	public static void recordSave(String id, int sequence, String title) {
		DataController.getInstance().saveTemporaryToonContentList(id, title, "http://image.comicservice.example/thumb/" + id + "/" + sequence + ".jpg", sequence);
		DataController.getInstance().executeQueryTemporaryTables(new ImageRequest(id, sequence, 0, null, null, null));
	}

	/** A thumbnail view shows a downloaded image rather than the placeholder. */
	public static boolean thumbnailShown(View thumbnailView) {
		if (thumbnailView == null) {
			return false;
		}
		ImageView image = (ImageView) thumbnailView.findViewById(R.id.ThumbImageView);
		return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 154;
	}
}
