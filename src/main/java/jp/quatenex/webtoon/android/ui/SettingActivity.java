/*
 * Shows the settings list with four rows: two checkbox rows, a notice row and a program-info row.
 * Each row click either toggles a checkbox or opens another screen. The notice row carries a badge
 * count that two sources update: messages from a NoticesCounter request started in onCreate, and
 * broadcasts carrying a COUNT extra. Both write into the same SettingAdapter and then refresh it.
 * The receiver is registered in onCreate and unregistered in onDestroy, and a static field exposes
 * the latest created instance.
 */
package jp.quatenex.webtoon.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Locale;

import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;
import jp.quatenex.android.navernotice.bbs.NoticesCounter;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.notice.NoticeCountManager;
import jp.quatenex.webtoon.android.notice.WebToonNoticeListActivity;
import jp.quatenex.webtoon.android.ui.adapter.SettingAdapter;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.data.SettingItem;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * These indexes must follow the order of the array built in createSettingItems, because
	 * onItemClick switches on the raw list position; reordering the rows without changing these
	 * sends clicks to the wrong action.
	 */
	public static final int SETTINGIDX_AUTO_ROTATE 		= 0;
	public static final int SETTINGIDX_3G_POPUP 		= 1;
	public static final int SETTINGIDX_NOTICE 			= 2;
	public static final int SETTINGIDX_VERSION 			= 3;
		
	/**
	 * Assigned in onCreate, so getInstance returns null until the first settings screen has been
	 * created.
	 */
	private static SettingActivity cSettingActivity = null;
	
	private static String TAG = "SettingActivity";

	//start observer
    class NewNoticeHandler extends Handler
    {
       /**
        * Runs on the looper of the thread that created it, here the main thread from onCreate, so
        * adapter updates are on the UI thread. The three known codes cast obj to Integer, so a
        * sender must put an Integer there; any message, known or not, ends with a list refresh.
        */
       public void   handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case NoticesCounter.REQUEST_INITIATED:
            	mSettingAdapter.setBadgeCount((Integer) msg.obj);
            	break;
            case NoticesCounter.REQUEST_COMPLETE:
            	if(String.valueOf(msg.obj).equals("0"))
            		mSettingAdapter.setBadgeCount((Integer) msg.obj);
            	else
            		mSettingAdapter.setBadgeCount((Integer) msg.obj);
            	DebugMsg.d(TAG, "msg.obj="+msg.obj);
            	break;
            case NoticesCounter.REQUEST_ERROR_OCCURED:
            	mSettingAdapter.setBadgeCount((Integer) msg.obj);
            	break;   
            default:
            	break;
            }
            mSettingAdapter.notifyDataSetChanged();

        }
    };
    //end observer
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		// Intents with no action are ignored; a missing COUNT extra falls back to 0, which sets
		// the badge to zero.
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (action == null)
				return;
			
			int count = intent.getIntExtra("COUNT",0);
			DebugMsg.d(TAG, "count:::"+count);
			mSettingAdapter.setBadgeCount(count);
			mSettingAdapter.notifyDataSetChanged();
			
		}
	};
	
		
	// 設定List
	private ListView mListView;
	// アダプター
	private SettingAdapter mSettingAdapter;
	// タイトルビュー
	private TitleView mTitleView;
	private SettingItem[] settingItems;	
	public static SettingActivity getInstance(){
		return cSettingActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugMsg.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// ContentView设置
		setContentView( R.layout.setting );
		// The static reference is set before the items, handler and receiver are created, so
		// getInstance already returns this instance while they run.
		cSettingActivity = this;
		
		// 设定项目作成
		initSettingActivity();
		// The adapter must already exist, since both the notice handler and the broadcast receiver
		// dereference mSettingAdapter when they deliver a count.
		checkNewsCounter();
		registReceiver();
	}
	
	private void initSettingActivity(){
		
		// 设定项目作成
		settingItems = createSettingItems();
		// TitleViewの作成
		mTitleView = (TitleView)findViewById(R.id.settingTitleView);
		mTitleView.setTitleText( getResources().getString(R.string.Setting) );
		// TitleViewのボタン非表示に設定
		mTitleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, true);
		mTitleView.setButtonVisible(TitleView.TITLE_BTN_OHTER_RIGHT, false, true);

		// The adapter receives the same array the click switch indexes into, so list positions and
		// SETTINGIDX values stay aligned.
		mSettingAdapter = new SettingAdapter( this, settingItems );
		
		mListView = (ListView)findViewById(R.id.SettingListView);
		//리스트 아답터 설정
		mListView.setAdapter( mSettingAdapter );
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(this);
	}

	private SettingItem[] createSettingItems(){
				
		int notNewRes = 0;
		
		SettingItem notice_item = new SettingItem( getResources().getString(R.string.Setting_notice), notNewRes, SettingItem.TYPE_ACTION);
		String program_info_subText = "";
		SettingItem program_info_item = new SettingItem( getResources().getString(R.string.program_info), program_info_subText, SettingItem.TYPE_ACTION);		
		
		// The rows created with TYPE_CHECK_SETTING are the ones onItemClick treats as checkboxes.
		SettingItem[] items = {
				new SettingItem( getResources().getString(R.string.Setting_auto_rotate), null, SettingItem.TYPE_CHECK_SETTING ),
				new SettingItem( getResources().getString(R.string.Setting_3g), null, SettingItem.TYPE_CHECK_SETTING ),
				notice_item,
				program_info_item,
				
		};
		
		return items;
	}

	private void runNoticeActivity(){
		
		try {
			Intent intent = new Intent(SettingActivity.this, WebToonNoticeListActivity.class);
			startActivity(intent);
		} catch(Exception e) {
			// A failure to start the notice list is only logged, so the settings screen stays open
			// instead of crashing.
			DebugMsg.d("navernotice", e.getMessage());
		}
	}

	private void runInformationActivity(){
		
			Intent intent = new Intent( SettingActivity.this, ProgramInfoActivity.class );
			startActivity(intent);
		
		
	}
	
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		switch( position ){
		case SETTINGIDX_AUTO_ROTATE://오토 로테이션
		case SETTINGIDX_3G_POPUP://3G 팝업
		{
			// For checkbox rows, the adapter is expected to have stored a
			// CheckedSettingItemWrapper as the row view's tag; a different tag type would make
			// this cast throw.
			SettingAdapter.CheckedSettingItemWrapper checkbox = (SettingAdapter.CheckedSettingItemWrapper)view.getTag();
			checkbox.toggle();
			break;
		}
		case SETTINGIDX_NOTICE://notice
		{
			runNoticeActivity();
			break;
		}
		case SETTINGIDX_VERSION://program_info
		{
			runInformationActivity();
			break;
		}
		
		default:
			break;
		}
	}
	
			
	public void onConfigurationChanged( Configuration config )
	{
		super.onConfigurationChanged( config );
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugMsg.v(TAG, "onStart()");
		
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DebugMsg.v(TAG, "onRestart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugMsg.v(TAG, "onResume()=mSettingAdapter.getBadgeCount()="+mSettingAdapter.getBadgeCount());		
		DebugMsg.v(TAG, "onResume()=NoticeCountManager.getInstance()="+NoticeCountManager.getInstance().getCount());

	} 

	@Override
	public void onPause() {
		super.onPause();
		DebugMsg.v(TAG, "onPause()");
		DebugMsg.printMemoryInfo();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DebugMsg.v(TAG, "onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregistReceiver();
		DebugMsg.v(TAG, "onDestroy()");
	}

	@Override
	public void onBackPressed() {
		
		DebugMsg.v(TAG, "onBackPressed()");

		showExitDialog();
	}
	
	/**
	 * The clicked flag keeps repeated back presses from stacking exit dialogs; further presses do
	 * nothing until the flag is cleared again.
	 */
	private void showExitDialog(){
		if( !isSetClickedFlag() )
		{
			setClickedFlag(true);
			showDialog( DIALOG_ID_EXIT_WEBTOON );			
		}
	}
	private void checkNewsCounter(){
	
		// The counter queries the notice board URL from ReqType for the "webtoon" service in the
		// Japanese locale, and reports progress and results through NewNoticeHandler.
		BBSNoticeNetConfig newNoticeConfig  = new BBSNoticeNetConfig();
		newNoticeConfig.setBaseURL(ReqType.getUrlNoticeBBSList());
		newNoticeConfig.setServiceId("webtoon");
		newNoticeConfig.setLocale(new Locale("ja"));

		NoticesCounter notice = new NoticesCounter(SettingActivity.this, newNoticeConfig, new NewNoticeHandler());
		notice.requestNewNoticesCount();
	}
	
	public void registReceiver()
	{
		// Only broadcasts with this exact action reach the receiver; with no handler given,
		// onReceive runs on the main thread.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.quatenex.webtoon.setting.action");
		registerReceiver(mBroadcastReceiver, filter);
	}
	public void unregistReceiver()
	{
		// Paired with registReceiver in onCreate, so the receiver stops getting broadcasts once
		// the screen is destroyed.
		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
	}
}
