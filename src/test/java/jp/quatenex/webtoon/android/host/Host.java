package jp.quatenex.webtoon.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What a run of the app needs from its host: the stub server of stubs/, the device's network
 * state, id and SD card, the main looper run until a condition holds, the activities the app
 * starts, and touches, clicks and reads of its views.
 */
public final class Host {
	public static final File LOG = new File(System.getProperty("stub.log", "target/stub-server.log"));
	private static Process server;

	private Host() {
	}

	/** Starts stubs/'s server once per test run, unless one already answers on port 80. */
	public static synchronized void startServer() throws IOException {
		if (server != null || answers()) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("stub.classes", "target/test-classes"),
				"stubserver.StubServer", "stubs", LOG.getPath(), address());
		builder.redirectErrorStream(true);
		LOG.delete(); // the server starts a new log; a run's stale one must not be read before that
		server = builder.start();
		final Process started = server;
		// The next test JVM must find the ports free, not a server that is still going down.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			started.destroy();
			try {
				started.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		for (String line; (line = out.readLine()) != null;) {
			if (line.contains("stub server ready")) {
				return;
			}
			System.out.println(line);
		}
		throw new IOException("stub server did not start");
	}

	/** The address that the hosts file gives the code's hosts. */
	private static String address() throws IOException {
		return InetAddress.getByName("api.comicservice.example").getHostAddress();
	}

	private static boolean answers() throws IOException {
		try (Socket socket = new Socket(address(), 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The server's log, one line a request it recorded. */
	public static String log() throws IOException {
		startServer(); // so that a count taken before the app starts is of this server's log
		return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	public static void wifi() {
		network(ConnectivityManager.TYPE_WIFI);
	}

	public static void mobile() {
		network(ConnectivityManager.TYPE_MOBILE);
	}

	/** Sets the device's network (a ConnectivityManager type, or -1 for none) and tells the app. */
	public static void network(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, type);
		NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, type);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(type == ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private static NetworkInfo info(int type, int connected) {
		boolean on = type == connected;
		return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with real time passing for the app's threads, until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Builds and shows the activity that the app started last, with the intent it was started with. */
	public static <T extends Activity> T follow(Class<T> type) {
		return followController(type).get();
	}

	/** Like follow, but returns the controller so the test can pause, resume or destroy the screen. */
	public static <T extends Activity> ActivityController<T> followController(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Like follow, but passes over the other activities the app started before it (a popup notice). */
	public static <T extends Activity> T followPast(Class<T> type) {
		started(type);
		return follow(type);
	}

	/** Whether the app has started the activity, passing over others it started meanwhile (popup notices). */
	public static boolean started(Class<?> type) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = app.peekNextStartedActivity()) != null && !type.getName().equals(next.getComponent().getClassName())) {
			app.getNextStartedActivity();
		}
		return next != null;
	}

	/** Runs the main looper until the app has started an activity. */
	public static void waitForStart(String what) {
		waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** Forgets the activities the app has started so far. */
	public static void clearStarted() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Gives the device an Android id of its own (the app's ratings name the device by it). */
	public static void deviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(System.nanoTime()));
	}

	/** Mounts the device's SD card. */
	public static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Mounts the device's SD card with the given free blocks of 4 KiB out of 100000. */
	public static void sdCard(int freeBlocks) {
		sdCard();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
	}

	/** A finger down and up on the view. */
	public static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Clicks the screen's view of the id and runs the main looper. */
	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The text of the TextView of the id under parent. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the screen's TextView of the id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The first ListView in the view's tree, or null. */
	public static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** How often part occurs in text. */
	public static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** Returns the message of the dialog shown, which must be showing, and presses the given button. */
	public static String answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (!dialog.isShowing()) {
			throw new AssertionError("the dialog is not showing");
		}
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		idle();
		return message;
	}
}
