package jp.quatenex.webtoon.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What a run of the app needs from its host: the stub server of stubs/, the device's network
 * state, the main looper run until a condition holds, and the activities the app starts.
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
		server = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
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
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
