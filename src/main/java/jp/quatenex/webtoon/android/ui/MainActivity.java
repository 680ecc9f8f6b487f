/*
 * Hosts the app's four main screens as child activities in a TabHost, with a banner ad strip and a
 * bottom bar that swaps in delete buttons during edit mode. Tab changes reach onTabChanged, and
 * re-taps of the open tab reach onTouch; both go through onSelectedCurrentTab. That method resets
 * the child screen, records the click event, and either rebuilds the banner or hides it. The "run"
 * intent extra can open a sub-tab of the MyWebtoon screen, both at creation and later through
 * onNewIntent. On resume it asks for the count of new notices, and a Handler shows that count on a
 * badge and broadcasts it.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;
import jp.quatenex.android.navernotice.bbs.NoticesCounter;
import jp.quatenex.common.android.popupnotice.PopupNoticeConfig;
import jp.quatenex.common.android.popupnotice.PopupNoticeManager;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.I3gDialogListener;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.nstate.NstateKeys;
import jp.quatenex.webtoon.android.net.nstate.WebToonEvent;
import jp.quatenex.webtoon.android.net.nstate.WebToonSession;
import jp.quatenex.webtoon.android.notice.NoticeCountManager;
import jp.quatenex.webtoon.android.notice.WebToonNoticeShowingActivity;
import jp.quatenex.webtoon.android.ui.admob.AdmobFactory;
import jp.quatenex.webtoon.android.ui.admob.IAdmob;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Child screens are reached through their static getInstance methods, so any of them may still be
 * null when a tab is first handled.
 */
public class MainActivity extends ActivityGroup implements TabHost.OnTabChangeListener, View.OnClickListener, View.OnTouchListener, I3gDialogListener, NstateKeys
{
	private static final String TAG = "MainActivity";
	
	/**
	 * Set in onCreate and cleared first thing in onDestroy, so getInstance returns null once the
	 * activity is being destroyed.
	 */
	private static MainActivity cMainActivity = null;

	public static final String EXTRANAME_RUN = "run";

	/**
	 * These indexes must match both the order of the addTab calls in initTabMenu and the order of
	 * the main_tab_menu string array, because onTabChanged maps a tab name back to its array
	 * position.
	 */
	public static final int TABIDX_WEEKDAY = 0; // 曜日別
	public static final int TABIDX_GENRE 	= 1; // ジャンル
	public static final int TABIDX_MYWEBTOON = 2; // マイウェブトゥーン
	public static final int TABIDX_SETTING = 3; // 設定
	public static final int TABIDX_MAX_COUNT = 4; // MENUMAX

	private int mCurTabIndex = TABIDX_WEEKDAY;
	/**
	 * Sub-tab index handed to MyWebtoonActivity the next time that tab is selected. It is reset to
	 * MyWebtoonActivity.TABIDX_RECENT_READ after use, so a "DisplayTempSaveList" request applies
	 * once.
	 */
	private int mMyWebtoonTabIndex = MyWebtoonActivity.TABIDX_RECENT_READ;

	private TabHost mTabHost;
	/**
	 * Tab names double as TabHost tab ids, so each name must be unique or onTabChanged resolves to
	 * the first match.
	 */
	private String[] mTabMenuNames;
	private LinearLayout mBannerLayout;
	private View[] mTabBtnViewes;
	/**
	 * Bar with the delete buttons; setEditMode shows it in place of the tab bar.
	 */
	private View mDeleteLayout;
	private Button mDeleteBtn;
	private Button mDeleteAllBtn;
	private Button mNewCountBtn;
	/**
	 * Mirrors the tab opened at creation, then the last tab handled by onSelectedCurrentTab,
	 * TABIDX_WEEKDAY to TABIDX_SETTING.
	 */
	public static int tabClick;
	/**
	 * Refreshed on each tab selection and on resume; it may hold null if the child screen has not
	 * been created yet.
	 */
	private BaseActivity mCurChildActivity;

	/**
	 * ボタンが押された時に呼び出される
	 */
	public interface IOnButtonClickedListener
	{
		/**
		 * Layout ids of the two delete buttons, which are the values onButtonClickedListner
		 * receives.
		 */
		static final int BTNID_DELETE = R.id.DeleteBtn;
		static final int BTNID_DELETE_ALL = R.id.DeleteAllBtn;

		void onButtonClickedListner(final int asId);
	}

	/**
	 * Holds one listener at a time; each call to setOnButtonClickedListener replaces the previous
	 * one.
	 */
	private IOnButtonClickedListener mListener;

	public static MainActivity getInstance() {
		return cMainActivity;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		DebugMsg.v(TAG, "+onCreate()");

		super.onCreate(icicle);
		setContentView(R.layout.main);
		// Published before init so child screens created while the tabs are built can already
		// reach this activity.
		cMainActivity = this;
		ToonApplication.getInstance();
		requestNotice();

		init();

		DebugMsg.v(TAG, "-onCreate()");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugMsg.v(TAG, "onNewIntent()");

		// Handles a new intent delivered to an existing instance, where init does not run again.
		final String runActivity = intent.getStringExtra(EXTRANAME_RUN);
		if (runActivity != null) {
			DebugMsg.d(TAG, "runActivity = " + runActivity);

			if (runActivity.compareTo("DisplayTempSaveList") == 0) {
				// Set before switching tabs so that onSelectedCurrentTab hands the temp-save
				// sub-tab to MyWebtoonActivity.
				mMyWebtoonTabIndex = MyWebtoonActivity.TABIDX_TEMP_SAVE;
				setCurrentTabIndex(TABIDX_MYWEBTOON);
			}
		}
	}

	private void init()
	{
		final String runActivity = getIntent().getStringExtra(EXTRANAME_RUN);
		if (runActivity != null) {
			DebugMsg.d(TAG, "runActivity = " + runActivity);

			if (runActivity.compareTo("DisplayTempSaveList") == 0) {
				// Chosen before initTabMenu runs, so the tab host opens directly on MyWebtoon
				// instead of passing through the weekday tab.
				mCurTabIndex = TABIDX_MYWEBTOON;
				mMyWebtoonTabIndex = MyWebtoonActivity.TABIDX_TEMP_SAVE;
			}
		}
		// タブ作成
		tabClick = mCurTabIndex;
		// The banner is built with the weekday type even when creation opens the MyWebtoon tab.
		initBannerLayout(this, TABIDX_WEEKDAY);
		// Must run before the tab buttons are read below, because it assigns mTabHost.
		initTabMenu();
		mDeleteLayout = findViewById(R.id.DeleteBtnLayout);
		mDeleteBtn = (Button) findViewById(R.id.DeleteBtn);
		mDeleteBtn.setOnClickListener(this);

		mDeleteAllBtn = (Button) findViewById(R.id.DeleteAllBtn);
		mDeleteAllBtn.setOnClickListener(this);

		mDeleteAllBtn = (Button) findViewById(R.id.DeleteAllBtn);
		mNewCountBtn = (Button) findViewById(R.id.notice_new_count);

		// 各タブボタンにインデックスをIDとして設定し、タッチを監視する
		mTabBtnViewes = new View[TABIDX_MAX_COUNT];
		mTabBtnViewes[0] = mTabHost.getTabWidget().getChildAt(0);
		mTabBtnViewes[1] = mTabHost.getTabWidget().getChildAt(1);
		mTabBtnViewes[2] = mTabHost.getTabWidget().getChildAt(2);
		mTabBtnViewes[3] = mTabHost.getTabWidget().getChildAt(3);
		for (int i = 0; i < mTabBtnViewes.length; i++) {
			// Giving each button its tab index as view id lets onTouch compare the touched view
			// with mCurTabIndex directly.
			mTabBtnViewes[i].setId(i);
			mTabBtnViewes[i].setOnTouchListener(this);
		}
	}

	/**
	 * タブメニューの構築
	 */
	private void initTabMenu() {
		mTabHost = (TabHost) findViewById(R.id.edit_item_tab_host);
		// The LocalActivityManager from ActivityGroup is needed because each tab's content is an
		// intent that starts an activity.
		mTabHost.setup(getLocalActivityManager());

		mTabMenuNames = getResources().getStringArray(R.array.main_tab_menu);
		addTab(mTabHost, mTabMenuNames[TABIDX_WEEKDAY], new Intent(this, WeekdayActivity.class), R.drawable.selector_navi_weekday);
		addTab(mTabHost, mTabMenuNames[TABIDX_GENRE], new Intent(this, GenreActivity.class), R.drawable.selector_navi_genre);
		addTab(mTabHost, mTabMenuNames[TABIDX_MYWEBTOON], new Intent(this, MyWebtoonActivity.class), R.drawable.selector_navi_mywebtoon);
		addTab(mTabHost, mTabMenuNames[TABIDX_SETTING], new Intent(this, SettingActivity.class), R.drawable.selector_navi_setting);
		mTabHost.setOnTabChangedListener(this);
		// Registered before this call, so the initial selection also goes through onTabChanged.
		mTabHost.setCurrentTab(mCurTabIndex);
		// タブのフォーカス無効化
		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View childView = tabWidget.getChildAt(i);
			if (childView != null) {
				childView.setFocusable(false);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		DebugMsg.v(TAG, "onStart()");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugMsg.v(TAG, "onRestart()");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DebugMsg.v(TAG, "Main_onResume()");

		// Notice counts are only requested when the Setting or Weekday tab is showing.
		if (getCurrentTabIndex() == TABIDX_SETTING || getCurrentTabIndex() == TABIDX_WEEKDAY)
			checkNewsCounter();

		// Child screens may have been recreated while paused, so the cached child reference is
		// looked up again.
		updateCurrentChildActivity();

	}

	@Override
	public void onPause()
	{
		super.onPause();
		DebugMsg.v(TAG, "onPause()");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		DebugMsg.v(TAG, "onStop()");
	}

	@Override
	public void onDestroy()
	{
		DebugMsg.v(TAG, "onDestroy()");

		// Cleared before the cleanup below so that no code reaches this instance while it is being
		// torn down.
		cMainActivity = null;

		if (adView != null) {
			adView.destroy();
			adView = null;
		}

		DataController.getInstance().destroyDataController();

		// 更新時間の削除
		DataController.getInstance().removeServerRequestTime();
		DataController.getInstance().removeServerContentRequestTime();

		// お知らせ件数の値削除
		NoticeCountManager.getInstance().destroyNoticeCountManager();

		DebugMsg.printMemoryInfo();

		// Runs after all data is cleared and before the framework's onDestroy.
		killMySelf();

		super.onDestroy();
	}

	private void killMySelf() {
		// Asks ActivityManager to restart this app's package; any exception is only logged, and
		// destruction continues.
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} catch(Exception e) {
			DebugMsg.w(TAG, "failed killMySelf()");
		}
	}

	@Override
	public void onBackPressed()
	{
		DebugMsg.v(TAG, "onBackPressed()");

		super.onBackPressed();
	}

	/**
	 * タブ追加
	 * @param tabHost タブホスト
	 * @param tabId タブキー
	 * @param intent 作成するActivityのintent
	 * @param iconId アイコンID
	 */
	private void addTab(TabHost tabHost, String tabId, Intent intent, int iconId) {
		// Each tab indicator is a custom view inflated from R.layout.tab, with the given icon
		// pushed down 7 pixels.
		View tab = View.inflate(this, R.layout.tab, null);
		((ImageView)tab.findViewById(R.id.tab_icon)).setImageResource(iconId);
		((ImageView)tab.findViewById(R.id.tab_icon)).setPadding(0, 7, 0, 0);

		// The display name is used as the tab id; onTabChanged relies on this to find the index.
		TabHost.TabSpec ts = tabHost.newTabSpec(tabId);
		ts.setIndicator(tab);
		ts.setContent(intent);
		tabHost.addTab(ts);
	}

	/** 現在のtabのインデックスを取得 */
	public int getCurrentTabIndex()
	{
		return mCurTabIndex;
	}

	/**
	 * カレントのタブを設定
	 * @param index タブのインデックス
	 */
	public void setCurrentTabIndex(final int index)
	{
		mCurTabIndex = index;
		// TabHost does not report a change when the tab is already current, so that case calls
		// onSelectedCurrentTab directly; otherwise setCurrentTab leads to onTabChanged.
		if(mTabHost.getCurrentTab() == mCurTabIndex) {
			onSelectedCurrentTab(mCurTabIndex);
		} else {
			mTabHost.setCurrentTab(mCurTabIndex);
		}
	}

	@Override
	public void onTabChanged(String tabID)
	{
		DebugMsg.v(TAG, "onTabChanged(" + tabID + ")");

		// Linear search of the names: for example, the third name gives index 2, which is
		// TABIDX_MYWEBTOON. An unknown id leaves the state unchanged.
		for (int i = 0; i < mTabMenuNames.length; i++) {
			final String tabStr = mTabMenuNames[i];

			if (tabID.compareTo(tabStr) == 0) {
				mCurTabIndex = i;
				onSelectedCurrentTab(mCurTabIndex);
				break;
			}
		}
	}

	/**
	 * ボタンクリック時のリスナー設定
	 * @param aListener リスナー
	 */
	public void setOnButtonClickedListener(final IOnButtonClickedListener aListener)
	{
		mListener = aListener;
	}

	/**
	 * 編集中か編集中じゃないかを指定
	 * @param isEdit 編集中か編集中じゃないか(編集中の場合:true 、編集中じゃない場合:false)
	 */
	public void setEditMode(final boolean isEdit)
	{
		// The tab bar and the delete bar are never visible together.
		if (isEdit) {
			mTabHost.getTabWidget().setVisibility(View.GONE);
			mDeleteLayout.setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * ボタンクリック時
	 */
	@Override
	public void onClick(final View v)
	{
		// Only the two delete buttons register this activity as click listener, so the id is
		// BTNID_DELETE or BTNID_DELETE_ALL.
		final int id = v.getId();

		if (mListener != null) {
			mListener.onButtonClickedListner(id);
		}
	}

    /** タブをクリックした処理 */
    private void onSelectedCurrentTab(final int tabID) {
    	DebugMsg.v(TAG, "onClick(), current tab. id=" + tabID);

        switch (tabID) {
            case TABIDX_WEEKDAY:
                // Resets the child to its default sub-tab, so selecting or re-tapping a tab always
                // shows its first view.
                if (WeekdayActivity.getInstance() != null) {
                	WeekdayActivity.getInstance().setDefaultTab();
                }
                mCurChildActivity = WeekdayActivity.getInstance();

                // The child activity becomes the ad's context; if the child is not created yet, a
                // null activity is passed on.
                initBannerLayout(mCurChildActivity, TABIDX_WEEKDAY);
                tabClick = TABIDX_WEEKDAY;
				EventCollector.click(WebToonSession.getInstance(this), new WebToonEvent("gnb", "day"));

                break;

            case TABIDX_GENRE:
                if (GenreActivity.getInstance() != null) {
                    GenreActivity.getInstance().setDefaultTab();
                }
                mCurChildActivity = GenreActivity.getInstance();

                initBannerLayout(mCurChildActivity, TABIDX_GENRE);
                tabClick = TABIDX_GENRE;
				EventCollector.click(WebToonSession.getInstance(this), new WebToonEvent("gnb", "gnr"));
                break;

            case TABIDX_MYWEBTOON:
                if (MyWebtoonActivity.getInstance() != null) {
                    MyWebtoonActivity.getInstance().setTabIndex(mMyWebtoonTabIndex);
                    // Reset only after the sub-tab was handed over, so a pending temp-save request
                    // waits until the child exists.
                    mMyWebtoonTabIndex = MyWebtoonActivity.TABIDX_RECENT_READ;
                }
                mCurChildActivity = MyWebtoonActivity.getInstance();
                EventCollector.click(WebToonSession.getInstance(this), new WebToonEvent("gnb", "myp"));

            	// MyWebtoon and Setting show no banner: loading stops and the strip is hidden and
            	// emptied.
            	if (adView != null) {
                	adView.stopLoading();
                	adView.removeAllViews();
                }

                if (mBannerLayout != null){
                	mBannerLayout.setVisibility(View.GONE);
                	mBannerLayout.removeAllViews();
                }
				tabClick = TABIDX_MYWEBTOON;
                break;

            case TABIDX_SETTING:
                // Unlike the other tabs, Setting has no default sub-tab to restore.
                mCurChildActivity = SettingActivity.getInstance();

                EventCollector.click(WebToonSession.getInstance(this), new WebToonEvent("gnb", "set"));

                if(adView != null ) {
                	DebugMsg.d(TAG, "TABIDX_SETTING");
                	adView.stopLoading();
                	adView.removeAllViews();
                }

                if (mBannerLayout != null){
                	mBannerLayout.setVisibility(View.GONE);
                	mBannerLayout.removeAllViews();
                	DebugMsg.d(TAG, "mBannerLayout:TABIDX_SETTING");
                }
                tabClick = TABIDX_SETTING;
                DebugMsg.d(TAG, "mBannerLayout:TABIDX_SETTING=" + adView);
                DebugMsg.d(TAG, "mBannerLayout:TABIDX_SETTING:mBannerLayout=" + mBannerLayout);
                break;
            default:
                // TABIDX_WEEKDAY , TABIDX_GENRE , TABIDX_MYWEBTOON , TABIDX_SETTINGのみ処理
            	break;
        }
    }

    /**
     * タッチ時(主に前処理関連)
     */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the start of a touch counts, and only on the tab that is already open, because
		// TabHost itself reports selections of other tabs.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			final int id = v.getId();

			// 現在のペイジに対するチェックの場合
			if (id == mCurTabIndex) {
				// 引き続き、ACTION別に処理
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					onSelectedCurrentTab(id);

					break;

				default:
					break;
				}
			}
		}

		// Returning false leaves the touch to the TabWidget, so normal tab switching still
		// happens.
		return false;
	}

	/** 広告の設定 */
	com.google.ads.AdView adView = null;
	/**
	 * Every call destroys the previous AdView and builds a new one, which replaces the field and the
	 * banner shown. TabType selects the IAdmob implementation that fills mBannerLayout.
	 */
	private void initBannerLayout(Activity activity,int TabType){
		if (adView != null) {
			adView.destroy();
		}
		adView = new com.google.ads.AdView(activity, AdSize.BANNER, "a14eb8c84a8d246");
		mBannerLayout = (LinearLayout)findViewById(R.id.AppBanner);
		mBannerLayout.removeAllViews();
		// The factory decides the ad setup from the tab type, such as TABIDX_WEEKDAY or
		// TABIDX_GENRE.
		IAdmob admob = AdmobFactory.create(TabType);
		admob.setAdmobView(mBannerLayout, adView, TabType,activity);
    }

	@Override
	public void changeDisplay(Object obj, int command) {
		// obj is taken to be a URL string and opened with ACTION_VIEW; a null obj opens nothing,
		// and command is not used.
		final Intent intent = new Intent(Intent.ACTION_VIEW);

		if (obj != null) {
			final String url = (String) obj;

			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	@Override
	public void checkRunNextActivity(Object obj, int command) {
		final ToonApplication app = ToonApplication.getInstance();

		// Without a network connection the URL is not opened and the call has no effect.
		if (app.isNetworkConnected()) {
			changeDisplay(obj, command);
		}
	}

	@Override
	public void onClickNegativeButton(Object obj, int command) {

	}

	@Override
	public void onClickPositiveButton(Object obj, int command) {
		changeDisplay(obj, command);
	}

	private void updateCurrentChildActivity() {

		// An index outside the four tabs leaves the previous child reference in place.
		switch (mCurTabIndex) {
        case TABIDX_WEEKDAY:
            mCurChildActivity = WeekdayActivity.getInstance();

            break;

        case TABIDX_GENRE:
            mCurChildActivity = GenreActivity.getInstance();

            break;

        case TABIDX_MYWEBTOON:
            mCurChildActivity = MyWebtoonActivity.getInstance();

            break;

        case TABIDX_SETTING:
            mCurChildActivity = SettingActivity.getInstance();

            break;
        }
	}

	/**
	 * Created in checkNewsCounter, on the main thread, so handleMessage runs there and may touch
	 * the badge view; msg.obj must be an Integer count.
	 */
	class NewNoticeHandler extends Handler {

	    @Override
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
	        case NoticesCounter.REQUEST_INITIATED: // リクエスト開始
	        	mNewCountBtn.setVisibility(View.GONE);
	        	// The start of a request hides the badge and stores the count without broadcasting
	        	// it.
	        	NoticeCountManager.getInstance().setCount((Integer)msg.obj);
	        	DebugMsg.d(TAG, "REQUEST_INITIATED:::" + (Integer)msg.obj);
	            break;
	        case NoticesCounter.REQUEST_COMPLETE: // リクエスト完了
	        	// Zero is compared as text: an obj of 0 hides the badge, while 3 shows "3" on it.
	        	// Both paths store the count and broadcast it.
	        	if (String.valueOf(msg.obj).equals("0")){
	        		mNewCountBtn.setVisibility(View.GONE);
		        	NoticeCountManager.getInstance().setCount((Integer)msg.obj);
		        	DebugMsg.d(TAG, "REQUEST_COMPLETE:::" + (Integer)msg.obj);
		        	setBroadcast(ToonApplication.getInstance().getApplicationContext(), (Integer)msg.obj);
	        	}else {
		        	mNewCountBtn.setVisibility(View.VISIBLE);
		        	mNewCountBtn.setText(String.valueOf(msg.obj));
		        	DebugMsg.d(TAG, "REQUEST_COMPLETE-2:::" + (Integer)msg.obj);
		        	NoticeCountManager.getInstance().setCount((Integer)msg.obj);
		        	setBroadcast(ToonApplication.getInstance().getApplicationContext(), (Integer)msg.obj);
	        	}
	            break;
	        case NoticesCounter.REQUEST_ERROR_OCCURED: // リクエスト失敗
	        	// On failure the badge is hidden, but the count carried by the message is still
	        	// stored and broadcast.
	        	mNewCountBtn.setVisibility(View.GONE);
	        	NoticeCountManager.getInstance().setCount((Integer)msg.obj);
	        	setBroadcast(ToonApplication.getInstance().getApplicationContext(), (Integer)msg.obj);
	        	break;
	        }
	    }
	}

	public void completedNaverNotice() {
		DebugMsg.d(TAG, "completed");
	}

	private void requestNotice() {
		DebugMsg.v(TAG, "+requestNotice()");
		final String urlPopupNoticeList = ReqType.getUrlNoticePopupList();

		// Any phase other than RELEASE turns the library's debug output on.
		AppConfig.setDebug( AppConfig.getPhase() != Phase.RELEASE );
		// Checks for popup notices for the "webtoon" service in Japanese, shown through
		// WebToonNoticeShowingActivity.
		PopupNoticeManager.checkNotice(this, new PopupNoticeConfig("webtoon",
				urlPopupNoticeList, new Locale("ja"), WebToonNoticeShowingActivity.class));
		DebugMsg.v(TAG, "-requestNotice()");
	}

	private void checkNewsCounter() {
		BBSNoticeNetConfig config = new BBSNoticeNetConfig();

		config.setBaseURL(ReqType.getUrlNoticeBBSList());
		config.setServiceId("webtoon");
		config.setLocale(new Locale("ja"));

		// A new counter and handler are made for each resume; results arrive through
		// NewNoticeHandler.
		NoticesCounter notice = new NoticesCounter(this, config, new NewNoticeHandler());
		notice.requestNewNoticesCount();
	}

	/**
	 * Receivers must listen for this exact action and read the int extra "COUNT".
	 */
	private void setBroadcast(Context context, int count){
		Intent intent = new Intent();
		intent.setAction("jp.quatenex.webtoon.setting.action");
		intent.putExtra("COUNT", count);

		context.sendBroadcast(intent);
	}
}
