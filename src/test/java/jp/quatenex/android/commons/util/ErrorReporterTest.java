/*
 * Checks the crash report that ErrorReporter sends when a thread dies with an uncaught exception.
 * The crash helper notes the log's length, throws on a new thread, and polls the stub server's log
 * for an appreport.example line that contains the message. The first test checks the report's id,
 * phase, level, version, message, device line, event trail and stack trace. The second sets
 * ErrorReporter up again with a null project and the ALPHA phase.
 */
package jp.quatenex.android.commons.util;

import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.host.App;
import jp.quatenex.webtoon.android.host.Host;
import jp.quatenex.webtoon.android.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
	@Test
	public void anUncaughtExceptionSendsTheReport() throws Exception {
		MainActivity main = App.start();
		TabHost tabs = (TabHost) main.findViewById(R.id.edit_item_tab_host);
		Host.touch(tabs.getTabWidget().getChildAt(MainActivity.TABIDX_GENRE));
		String report = crash("the weekday list broke");

		assertTrue(report, report.startsWith("appreport.example GET /creport.nhn?instanceId=webtoon-android&phase=release&level=warn&m=[jp.quatenex.webtoon.android] versionName : 1.0.0"));
		assertTrue(report, report.contains("[Message] the weekday list broke"));
		assertTrue(report, report.contains("[Build] device : "));
		// The trail lists the events so far in order, each followed by ", ", and ends with a
		// newline.
		assertTrue(report, report.contains("bas.initialize, bas.launch, gnb.gnr, \n"));
		assertTrue(report, report.contains("java.lang.IllegalStateException: the weekday list broke"));
		assertTrue(report, report.contains("at " + ErrorReporterTest.class.getName()));
	}

	@Test
	public void aReportWithoutProjectIsSentUnderTheDefaultIdAndAnyPhaseButReleaseAsBeta() throws Exception {
		Host.startServer();
		Host.wifi();
		// A null project makes the report use "app-report" as its id, and ALPHA is sent as "beta".
		ErrorReporter.setup(RuntimeEnvironment.getApplication(), null, Phase.ALPHA);
		String report = crash("an alpha build broke");
		assertTrue(report, report.startsWith("appreport.example GET /creport.nhn?instanceId=app-report&phase=beta&level=warn&m="));
	}

	/** Throws on a new thread and returns the crash report the server logged, spaces restored. */
	private static String crash(final String message) throws Exception {
		final int mark = Host.log().length();
		// A separate thread makes the exception uncaught, so it reaches the installed handler
		// instead of failing the test thread.
		new Thread() {
			@Override
			public void run() {
				throw new IllegalStateException(message);
			}
		}.start();
		// A one-element array because the lambda can only capture effectively final locals.
		final String[] report = new String[1];
		Host.waitFor("the crash report", () -> {
			for (String line : Host.log().substring(mark).split("\n")) {
				// Only '+' and a literal backslash-n are decoded, so "the+weekday+list+broke"
				// matches the message.
				String decoded = line.replace('+', ' ').replace("\\n", "\n");
				if (decoded.startsWith("appreport.example ") && decoded.contains(message)) {
					report[0] = decoded;
				}
			}
			// The loop goes on after a match, so the last matching line is the one returned.
			return report[0] != null;
		});
		return report[0];
	}
}
