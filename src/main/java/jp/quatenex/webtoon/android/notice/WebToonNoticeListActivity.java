/*
 * Notice-list screen built on BBSNoticeActivity. It configures a style object with the list URL,
 * the "webtoon" service id, Japanese locale, colours, an arrow icon, a title view, nstat factories
 * and a page size of 30. It hands that style to the base class, then requests an update.
 */
package jp.quatenex.webtoon.android.notice;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import java.util.Locale;

import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.android.commons.nstat.Session;
import jp.quatenex.android.commons.nstat.SessionFactory;
import jp.quatenex.android.navernotice.bbs.BBSNoticeActivity;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.nstate.WebToonSession;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class WebToonNoticeListActivity extends BBSNoticeActivity {
	public static final String TAG = "WebToonNoticeListActivity";
	
	private static final int PAGE_DEFAULT_SIZE = 30;
	
	/**
	 * Created with the activity, so getSession can reach this activity instance through the inner
	 * class.
	 */
	SessionFactory sessionFactory = new WebToonSessionFactory();
	
	
	public void onCreate(Bundle savedInstanceState) {
		// The style is built and passed to the base class before super.onCreate runs;
		// requestUpdate runs only after both.
		initStyle();
		super.onCreate(savedInstanceState);
		requestUpdate();
	}
	
	
	private void initStyle() {
		BBSNoticeActivityStyle style = new BBSNoticeActivityStyle(this); 
		
		style.setNoticeBaseURL(ReqType.getUrlNoticeBBSList());
		style.setServiceId("webtoon");
		style.setLocale(new Locale("ja"));
		
		// An ARGB int whose top byte FF makes the colour fully opaque.
		style.setItemTitleBGColorHighlighted(0xFFDBDCDE);
		// Decodes the drawable resource into a Bitmap and wraps it with this activity's Resources
		// so density scaling applies.
		style.setArrowIconOpenUnhighlighted(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.notice_arrow_default)));
		
		// Inflated with a null parent, so no layout params from a container are applied here.
		style.setTitleView(getLayoutInflater().inflate(R.layout.setting_notice_title, null));
		//nstat
		EventFactory eventFactory = new EventFactory("androidapp.webtoon");
		style.setNstatFactories(sessionFactory, eventFactory);
		style.setDefaultPageSize(PAGE_DEFAULT_SIZE);
		
		super.setStyle(style);
		
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugMsg.d(TAG, "onDestroy");
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Non-static inner class, so each getSession call passes the enclosing activity to
	 * WebToonSession.getInstance.
	 */
	public class WebToonSessionFactory implements SessionFactory {

		@Override
		public Session getSession() {
			return WebToonSession.getInstance(WebToonNoticeListActivity.this);
		}
	}
}
