/*
 * Collects analytics events in a per-process singleton and uploads them in the background. Each
 * put adds an Item to a concurrent queue and to a ten-entry history. A Worker thread sleeps, then
 * POSTs the queued items one per request, dropping each one after it succeeds or fails three
 * times. getInstance refreshes a shared last-use time, and the Worker stops after thirty idle
 * minutes; the next call then builds a new collector and thread. Launch events are also sent once,
 * right away, as a GET on a separate thread.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.net.HeaderList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;

@ThreadSafe
public final class EventCollector {

	private static final LogObject log = LogObject.COMMONS_CORE_LOG_OBJECT;

	private static final DebugObject nstatLog = new DebugObject();

	/**
	 * Time in milliseconds of the last getInstance call; it is read and written only under lock.
	 */
	private static long timestamp;

	/**
	 * The idle limit is 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
	 */
	private static final long TIMEOUT = 30 * 60 * 1000;

	private static final Object lock = new Object();

	private static EventCollector singleton;

	/**
	 * Pending uploads. put fills it from any thread, and only Worker.send drains it, under
	 * workerLock.
	 */
	private final ConcurrentLinkedQueue<Item> queue = new ConcurrentLinkedQueue<Item>();

	private final LinkedList<Event> history = new LinkedList<Event>();

	private final Object historyLock = new Object();

	private final Worker worker;

	/**
	 * 起動ログを送信します。
	 * 
	 * @param context AndoridのContext
	 * @param session セッションデータ
	 * @param eventFactory イベントの生成に使うファクトリ
	 */
	public static void appStart(Context context, Session session,
			EventFactory eventFactory) {
		// getAppStatus also stores the current version, so a second call in the same process for
		// the same version reports NORMAL.
		NstatDB.AppStatus status = NstatDB.getAppStatus(context, session);
		switch (status) {
		case INITIALIZED:
			// initialized
			EventCollector.getInstance().put(session,
					eventFactory.newEvent("bas", "initialize"));
			break;
		case UPDATED:
			// updated
			EventCollector.getInstance().put(session,
					eventFactory.newEvent("bas", "update"));
			break;
		default: // case NORMAL
		}

		// The launch event is queued whatever the status is, and it is also sent at once through
		// sendNDS.
		Event launch = eventFactory.newEvent("bas", "launch");
		EventCollector.getInstance().put(session, launch);
		sendNDS(session, launch);
	}

	public static void click(Session session, Event event) {
		EventCollector.getInstance().put(session, event);
	}

	/**
	 * 登録したイベントの履歴を返します。履歴は直近の10件までです。
	 * @return コピーされた直近10件までのEventの情報
	 */
	public static Queue<Event> getHistory() {
		EventCollector collector = getInstance();
		// Cloning under historyLock gives the caller a separate list that later puts cannot
		// change; it holds at most ten events, oldest first.
		synchronized (collector.historyLock) {
			@SuppressWarnings("unchecked")
			LinkedList<Event> result = (LinkedList<Event>) collector.history
					.clone();
			return result;
		}
	}

	@Deprecated
	public static void initialize(Session session, InitializeEvent event) {
		EventCollector.getInstance().put(session, event);
	}

	@Deprecated
	public static void launch(Session session, LaunchEvent event) {
		EventCollector.getInstance().put(session, event);
		sendNDS(session, event);
	}

	/**
	 * 即時送信します。普段は一定時間スリープし、 データを投入してから送信されるまでのタイムラグがあります。
	 * このメソッドを呼ぶと 即時送信します。
	 */
	public static void sendEvents() {
		// The upload runs on the calling thread. workerLock makes it wait for a send already
		// running on the Worker instead of overlapping it.
		EventCollector.getInstance().worker.send();
	}

	private EventCollector() {
		this.worker = new Worker();
		this.worker.start();
	}

	private static EventCollector getInstance() {
		synchronized (lock) {
			// Every lookup, including the ones on put paths, counts as activity and pushes back
			// the idle timeout.
			timestamp = System.currentTimeMillis();

			if (singleton == null) {
				singleton = new EventCollector();
			}
			return singleton;
		}
	}

	private static boolean checkActive() {
		synchronized (lock) {
			// After TIMEOUT or more with no getInstance call, clearing singleton makes the next
			// getInstance build a fresh collector, and the Worker loop that called this then ends.
			boolean result = System.currentTimeMillis() - timestamp < TIMEOUT;
			if (!result) {
				singleton = null;
			}
			return result;
		}
	}

	private static void sendNDS(final Session session, final Event event) {
		// A new thread for each call keeps the network request off the caller's thread. The
		// request is made once and never retried.
		Thread nds = new Thread() {
			public void run() {
				nstatLog.ndsRegistered(session);

				String domain = null;
				if (AppConfig.getNstatPhase() == Phase.RELEASE) {
					domain = "lcs.example";
				} else {
					domain = "alpha-lcs.example";
				}
				StringBuilder u = new StringBuilder(64);
				u.append("http://").append(domain).append("/m?u=");
				// The event's page type follows a percent-encoded scheme prefix in the u
				// parameter.
				u.append("client%3A%2F%2F").append(event.pageType);
				u.append("&EOU");

				StringBuilder ua = new StringBuilder(64);
				ua.append("nApps (");
				ua.append(session.osName); // Android
				ua.append(' ').append(session.osVer);
				ua.append("; ").append(session.deviceName);
				ua.append("; ").append(session.appId);
				ua.append("; ").append(session.appVer);
				ua.append(')');

				StringBuilder cookie = new StringBuilder(64);
				cookie.append("NNB=").append(session.userId).append(';');

				HeaderList header = new HeaderList(2);
				header.add("User-Agent", ua.toString());
				header.add("Cookie", cookie.toString());

				SimpleHttpClient client = new SimpleHttpClient(session);

				try {
					client.getAndConsume(u.toString(), header, (NameValuePair) null);

					nstatLog.ndsSended(session);
				} catch (Exception ex) {
					if (AppConfig.isDebug()) {
						log.info("failed to send LCS event : " + ex.toString());
					} else {
						log.warn("failed to send LCS event.", ex);
					}
				}
				// This line is reached whether or not the request failed, because the catch
				// handles every Exception.
				client.close();
			}
		};
		nds.start();
	}

	/**
	 * イベントを保存します。
	 * 
	 * @param session
	 *            セッションデータ
	 * @param event
	 *            イベントデータ
	 */
	private void put(Session session, Event event) {
		queue.add(new Item(session, event));

		record(event);

		if (AppConfig.isDebug()) {
			log.verbose("EventCollector.put()");
			log.verbose(session);
			log.verbose(event);

			nstatLog.nstatRegistered(event);
		}
	}

	private void record(Event event) {
		synchronized (historyLock) {
			history.add(event);
			// Example: the 11th add makes the size 11, so poll drops the oldest entry and ten
			// remain.
			if (history.size() > 10) {
				history.poll();
			}
		}
	}

	private class Worker extends Thread {

		private final Object workerLock = new Object();

		private final String host;

		/**
		 * Milliseconds between upload rounds: 10000 in the RELEASE phase and 1000 otherwise.
		 */
		private final int sleepInterval;

		private final String url;

		/**
		 * header() builds this once from the first item's session and reuses it for every later
		 * item.
		 */
		private List<Header> header;

		private Worker() {
			if (AppConfig.getNstatPhase() == Phase.RELEASE) {
				host = "sc.example";
				sleepInterval = 10000;
			} else {
				host = "sc.beta.example";
				sleepInterval = 1000;
			}
			url = "http://" + host + "/cca";

			if (AppConfig.isDebug()) {
				nstatLog.debug("EventCollector.Worker : url = " + url);
			}
		}

		@Override
		public void run() {
			// The idle check comes before the sleep, so a round that started in time still sleeps
			// and sends once more before the loop ends.
			while (checkActive()) {
				try {
					Thread.sleep(sleepInterval);
				} catch (Exception ex) {
					// interrupted: send right away
				}

				send();
			}
		}

		private void send() {
			synchronized (workerLock) {
				if (!queue.isEmpty()) {
					SimpleHttpClient client = null;

					// the head item is retried until it is sent or fails 3 times
					int i = 0;
					// i counts only failures, which bounds the round. With two queued items and a
					// failing head, the head fails twice (errorCount 1, then 2) and the round ends
					// at i = 2. Its third failure, in a later round, polls it. Successful sends do
					// not move i, so a working connection drains the whole queue, including items
					// put during the round.
					while (i < queue.size()) {
						Item item = queue.peek();
						if (client == null) {
							// One client serves the whole round and takes its settings from the
							// session of the first item it sends.
							client = new SimpleHttpClient(item.session);
						}

						try {
							if (AppConfig.isDebug()) {
								log.verbose("Worker.send() : " + item);
							}

							client.postAndConsume(url, header(item),
									convert(item));

							queue.poll();

							if (AppConfig.isDebug()) {
								nstatLog.nstatSended(item.event);

								log.verbose("Worker.send() sended : " + item);
							}

						} catch (Exception ex) {
							if (AppConfig.isDebug()) {
								log.info("failed to send nStat event : "
										+ ex.toString());
							} else {
								log.warn("failed to send nStat event.", ex);
							}

							if (ex instanceof SocketTimeoutException) {
								// After a timeout the client is thrown away, so the next attempt
								// builds a new one from the session of the item then at the head.
								client.close();
								client = null;
							}

							item.errorCount++;
							if (item.errorCount >= 3) {
								queue.poll();
								// continue skips i++, so dropping a failed item does not use up
								// the round's failure budget.
								continue;
							}
							i++;
						}
					}

					if (client != null) {
						client.close();
					}
				}
			}
		}

		/**
		 * Builds a two-line body: the session fields joined by '&', a newline, then the event
		 * fields, with each value appended as given. For example, dn=...&on=Android&...&v=3 on the
		 * first line and pt=...&a=bas&c=launch&ts=... on the second.
		 */
		private StringEntity convert(Item item) throws UnsupportedEncodingException {
			StringBuilder b = new StringBuilder(256);

			Session session = item.session;
			b.append("dn").append('=').append(session.deviceName).append('&');
			b.append("on").append('=').append(session.osName).append('&');
			b.append("ov").append('=').append(session.osVer).append('&');
			b.append("up").append('=').append(session.userId).append('&');
			b.append("s").append('=').append(session.sessionId).append('&');
			b.append("av").append('=').append(session.appVer).append('&');
			b.append("v").append('=').append(session.nstatVer);

			Event event = item.event;
			b.append('\n');
			b.append("pt").append('=').append(event.pageType).append('&');
			b.append("a").append('=').append(event.areaCode).append('&');
			b.append("c").append('=').append(event.itemCode).append('&');
			b.append("ts").append('=').append(event.utcTimestamp);

			// The charset is named as UTF-8. The UnsupportedEncodingException this constructor
			// declares goes to the caller, and send counts it as a failed attempt.
			StringEntity entity = new StringEntity(b.toString(), "UTF-8");

			return entity;
		}

		private List<Header> header(Item item) {
			// Once cached, the Referer keeps the first item's app id, even for items from other
			// sessions.
			if (header != null) {
				return header;
			}

			Session session = item.session;
			HeaderList list = new HeaderList(2);

			list.add("Referer", "client://" + session.appId);
			list.add("Host", host);

			return header = list;
		}
	}

	private static class Item {

		private final Session session;

		private final Event event;

		private int errorCount;

		private Item(Session session, Event event) {
			this.session = session;
			this.event = event;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(300);
			b.append(getClass().getSimpleName()).append('{');
			b.append("session").append('=').append(session);
			b.append("\n ,event").append('=').append(event);
			b.append("\n ,errorCount").append('=').append(errorCount);
			b.append('}');
			return b.toString();
		}
	}

	/**
	 * Logger under the nstat tag. Each of its helpers writes only when AppConfig.isDebug() is
	 * true.
	 */
	private static class DebugObject extends LogObject {

		private DebugObject() {
			super("nstat");
		}

		private void ndsRegistered(Session session) {
			if (AppConfig.isDebug()) {
				debug("[NDS] ( userId = " + session.userId + " )");
			}
		}

		private void ndsSended(Session session) {
			if (AppConfig.isDebug()) {
				debug("[NDS] sended ( userId = " + session.userId + " )");
			}
		}

		private void nstatRegistered(Event event) {
			if (AppConfig.isDebug()) {
				debug("[nStat] ( areaCode = " + event.areaCode + " ), "
						+ "( itemCode = " + event.itemCode + " )");
			}
		}

		private void nstatSended(Event event) {
			if (AppConfig.isDebug()) {
				debug("[nStat] sended ( areaCode = " + event.areaCode + " ), "
						+ "( itemCode = " + event.itemCode + " )");
			}
		}
	}
}
