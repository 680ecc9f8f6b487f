package jp.quatenex.common.android.popupnotice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the popup notices of a service and shows the newest one not shown before, once.
 */
public class PopupNoticeManager {
	private static final LogObject LOG = new LogObject("PopupNotice");
	
	private static final String PARAM_SERVICE_ID = "serviceId";
	
	private static final String PARAM_LANGUAGE = "lang";
	
	/** SharedPreferences holding "serviceId.seq" = true for every notice already shown. */
	private static final String PREF_NAME = "popupnotice";
	
	/**
	 * Must be called on a thread with a Looper (the main thread): the request runs on a new thread
	 * and the notice activity is started back on the calling thread.
	 */
	public static void checkNotice(final Activity activity, final PopupNoticeConfig config) {
		final Handler handler = new Handler();
		
		new Thread() {
			@Override
			public void run() {
				final Notice notice;
				try {
					notice = findNewNotice(activity, config);
				} catch (Exception e) {
					LOG.warn("failed to get popup notices.", e);
					return;
				}
				
				if (notice == null) {
					return;
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						showNotice(activity, config, notice);
					}
				});
			}
		}.start();
	}
	
	/**
	 * @return the notice with the highest seq that has not been shown yet, or null
	 */
	private static Notice findNewNotice(Context context, PopupNoticeConfig config) throws Exception {
		NameValuePairList paramList = new NameValuePairList(2);
		paramList.add(PARAM_SERVICE_ID, config.getServiceId());
		paramList.add(PARAM_LANGUAGE, config.getLocale().getLanguage());
		
		SimpleHttpClient client = new SimpleHttpClient();
		String xml;
		try {
			xml = client.getText(config.getListUrl(), paramList);
		} finally {
			client.close();
		}
		
		NoticeListHandler parseHandler = new NoticeListHandler(context, config.getServiceId());
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(parseHandler);
		reader.parse(new InputSource(new StringReader(xml)));
		
		return parseHandler.newest;
	}
	
	private static void showNotice(Activity activity, PopupNoticeConfig config, Notice notice) {
		Intent intent = new Intent(activity, config.getShowingActivity());
		intent.putExtra(PopupNoticeShowingActivity.EXTRA_TITLE, notice.title);
		intent.putExtra(PopupNoticeShowingActivity.EXTRA_CONTENT, notice.content);
		intent.putExtra(PopupNoticeShowingActivity.EXTRA_UPDATE_URL, notice.updateUrl);
		activity.startActivity(intent);
		
		getPreferences(activity).edit().putBoolean(shownKey(config.getServiceId(), notice.seq), true).commit();
	}
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	private static String shownKey(String serviceId, int seq) {
		return serviceId + "." + seq;
	}
	
	private static class Notice {
		private int seq;
		private String title = "";
		private String content = "";
		private String updateUrl = "";
	}
	
	/**
	 * Reads &lt;notice&gt; elements (seq, noticeTitle, content, updateurl) and keeps the one with
	 * the highest seq not shown yet. Elements are matched on their local name, or on the qualified
	 * name when the parser gives no local name.
	 */
	private static class NoticeListHandler extends DefaultHandler {
		private final SharedPreferences pref;
		private final String serviceId;
		private final StringBuilder text = new StringBuilder();
		private Notice current;
		private Notice newest;
		
		private NoticeListHandler(Context context, String serviceId) {
			this.pref = getPreferences(context);
			this.serviceId = serviceId;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			text.setLength(0);
			if ("notice".equals(name(localName, qName))) {
				current = new Notice();
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			text.append(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String name = name(localName, qName);
			String value = text.toString().trim();
			text.setLength(0);
			
			if (current == null) {
				return;
			} else if ("notice".equals(name)) {
				if (!pref.getBoolean(shownKey(serviceId, current.seq), false)
						&& (newest == null || current.seq > newest.seq)) {
					newest = current;
				}
				current = null;
			} else if ("seq".equals(name)) {
				current.seq = Integer.parseInt(value);
			} else if ("noticeTitle".equals(name)) {
				current.title = value;
			} else if ("content".equals(name)) {
				current.content = value;
			} else if ("updateurl".equals(name)) {
				current.updateUrl = value;
			}
		}
		
		private static String name(String localName, String qName) {
			return (localName == null || localName.length() == 0) ? qName : localName;
		}
	}
}
