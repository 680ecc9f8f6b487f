/*
 * Shows three lists of webtoons in one ListView: recently read, subscribed, and temporarily saved,
 * switching between them with a radio group. Each tab fills its own list from item ids in
 * DataController, looked up in ToonListManager, and then refreshes the matching adapter. Scroll
 * events are delayed through RequestThumbnailRunnable so thumbnails are requested only for the
 * rows left visible, and downloaded bitmaps return through thumbnailDownloaded into the current
 * tab's adapter cache. Edit mode is shared with the adapters and MainActivity, whose delete
 * buttons call back into this activity. The inherited clicked flag stops repeated taps from
 * opening a second dialog or starting a second delete.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.db.MyToonReadDBHelper;
import jp.quatenex.webtoon.android.db.MyToonSubscriptionDBHelper;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.adapter.RecentReadListAdapter;
import jp.quatenex.webtoon.android.ui.adapter.SubscribeListAdapter;
import jp.quatenex.webtoon.android.ui.adapter.TempSaveToonListAdapter;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.DeleteListItemWrapper;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.data.MyWebtoonListItem;
import jp.quatenex.webtoon.android.ui.data.RecentReadItem;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class MyWebtoonActivity extends BaseActivity
		implements RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		MainActivity.IOnButtonClickedListener, TitleView.IOnTitleButtonClickListener, IThumbnailListener,
		IToonListListener {
	
	private static final String TAG = "MyWebtoonActivity";
	
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog; any other id, such as the
	 * exit dialog, goes to the superclass.
	 */
	private static final int DIALOG_ID_DELETE_ALL_RECENT_READ = 1001;
	private static final int DIALOG_ID_DELETE_ALL_SUBSCRIBE = 1002;
	private static final int DIALOG_ID_DELETE_ALL_TEMP_SAVE = 1003;
	private static final int DIALOG_ID_NOT_EXIST_DEL_ITEM = 1004;
	
	public static final String DISPLAY_TEMPSAVE = "DisplayTempSaveList";
	
	/**
	 * The tab indices are positions in mRadioBtnId, and every switch here uses them to pick the
	 * list and adapter to act on.
	 */
	public static final int TABIDX_RECENT_READ = 0;
	public static final int TABIDX_SUBSCRIBE = 1;
	public static final int TABIDX_TEMP_SAVE = 2;
	
	private TitleView mTitleView;
	private RadioGroup mRadioGroup;
	private ListView mListView;
	private LinearLayout NotExistLayout;
	private TextView mNoExistList1;
	private TextView mNoExistList2;
	/**
	 * Selects the list, adapter, thumbnail source and delete action for nearly every method;
	 * onCheckedChanged sets it.
	 */
	private int mCurrentTabIndex;
	/**
	 * Read only through setEditMode, which also passes the value to the three adapters and to
	 * MainActivity.
	 */
	private boolean mEditMode;
	
	/**
	 * Each list belongs to this activity and is handed to its adapter; the update methods clear
	 * and refill the same object so the adapter keeps seeing it.
	 */
	private ArrayList<RecentReadItem> mRecentReadList;
	private RecentReadListAdapter mRecentReadAdapter;
	
	private ArrayList<MyWebtoonListItem> mSubscribeList;
	private SubscribeListAdapter mSubscribeAdapter;
	
	private ArrayList<MyWebtoonListItem> mTempSaveList;
	private TempSaveToonListAdapter mTempSaveListAdapter;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static MyWebtoonActivity cActivity;
	
	/**
	 * Created on the first scroll and reused after that, so removeCallbacks can cancel the single
	 * pending request.
	 */
	private RequestThumbnailRunnable	mRequestThumbRunnable;
	/**
	 * Delay in milliseconds between the last scroll callback and the thumbnail request.
	 */
	private final int REQTHUMB_ONSCROLL_INTERVAL = 500;
	
	private ImageView[] mTabLineImageViews;
	
	public static MyWebtoonActivity getInstance() {
		return cActivity;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugMsg.v(TAG, "onCreate()");
		setContentView(R.layout.mywebtoon);
		
		// Publishes this instance for getInstance before any view work.
		cActivity = this;
		
		// Starts on the recent-read tab; the check call further down relies on this index.
		mCurrentTabIndex = TABIDX_RECENT_READ;
		
		mTitleView = (TitleView)findViewById(R.id.TitleView);
		mTitleView.setTitleText(getResources().getString(R.string.MyWebToon));
		
		mTitleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, false);
		mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.edit), R.drawable.btn1_normal);
		mTitleView.setOnTitleButtonClickListener(this);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.MyWebtoonRadioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		
		// Built in parallel with mRadioBtnId, so radioBtns[i] is the button for tab i.
		radioBtns = new RadioButton[mRadioBtnId.length];
		
		for (int i = 0; i < radioBtns.length; i++) {
			radioBtns[i] = (RadioButton)findViewById(mRadioBtnId[i]);
			radioBtns[i].setOnClickListener(radioBtnClickListener);
		}
		
		mListView = (ListView)findViewById(R.id.MyWebToonListView);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		
		NotExistLayout = (LinearLayout)findViewById(R.id.NotExistLayout);
		mNoExistList1 = (TextView)findViewById(R.id.NotExistTextView1);
		mNoExistList2 = (TextView)findViewById(R.id.NotExistTextView2);
		
		// The shared empty-state layout stays hidden until an update method finds no stored rows
		// for the current tab.
		NotExistLayout.setVisibility(View.GONE);
		
		// All three adapters must exist before the radio group is checked, because the resulting
		// onCheckedChanged clears an adapter cache and installs an adapter.
		mRecentReadList = new ArrayList<RecentReadItem>();
		mRecentReadAdapter = new RecentReadListAdapter(this, mRecentReadList);
		mRecentReadAdapter.setListView(mListView);
		
		mSubscribeList = new ArrayList<MyWebtoonListItem>();
		mSubscribeAdapter = new SubscribeListAdapter(this, mSubscribeList);
		mSubscribeAdapter.setListView(mListView);
		
		mTempSaveList = new ArrayList<MyWebtoonListItem>();
		mTempSaveListAdapter = new TempSaveToonListAdapter(this, mTempSaveList);
		mTempSaveListAdapter.setListView(mListView);
		
		// Checking the button for tab 0 fires onCheckedChanged when the selection changes, which
		// installs the adapter and loads the list.
		mRadioGroup.check(mRadioBtnId[mCurrentTabIndex]);
		
		// Registers this activity as the toon list listener, so postUpdate reloads the current tab
		// when the list arrives.
		requestToonList();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

		DebugMsg.v(TAG, "onPause()");
		
		// Makes requestThumbnail return early while the activity is in the background.
		mIsPause = true;
		
		// Drops any delayed thumbnail request still queued on the list view.
		if (mListView != null)
			mListView.removeCallbacks(mRequestThumbRunnable);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		DebugMsg.v(TAG, "onResume()");
		mIsPause = false;
		// Clears the clicked flag on return, so the buttons it guards respond again.
		setClickedFlag(false);
		// Reloads the current tab from the data store every time the activity returns to the
		// foreground.
		updateMyWebtoonList();
	}
	

	@Override
	protected void onDestroy() {
		DebugMsg.v(TAG, "onDestroy()");
		// Cleared before super.onDestroy so getInstance no longer returns this activity.
		cActivity = null;
		if (mListView != null)
			mListView.removeCallbacks(mRequestThumbRunnable);
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		DebugMsg.v(TAG, "onBackPressed()");
		
		// In edit mode, back leaves edit mode and redraws the rows without exiting; otherwise it
		// asks whether to exit.
		if (mEditMode) {
			toggleEditMode();
			notifyDataSetChangedForAdapters();
		} else {
			showExitDialog();
		}
	}


	/**
	 * The clicked flag stops a second dialog from being shown by repeated presses.
	 * DIALOG_ID_EXIT_WEBTOON is not handled in onCreateDialog here, so it goes to
	 * super.onCreateDialog.
	 */
	private void showExitDialog() {
		if (!isSetClickedFlag()) {
			setClickedFlag(true);
			showDialog(DIALOG_ID_EXIT_WEBTOON);
		}
	}
	
	
	private final int[] mRadioBtnId = { R.id.RecentReadBtn, R.id.SubscribeBtn, R.id.TempSaveBtn };
	private RadioButton[] radioBtns;
	private View.OnClickListener radioBtnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
		}
	};

	
	protected void toggleTabLineImage(int tabIndex) {
		for (int i = 0; i < mTabLineImageViews.length; i++) {
			ImageView view = mTabLineImageViews[i];
			if (i == tabIndex) {
				view.setVisibility(View.INVISIBLE);
			} else if (i == tabIndex - 1) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}


	public void setTabIndex(int tabIndex) {
		DebugMsg.v(TAG, "setTabIndex(" + tabIndex + ")");
		// Valid indices are 0 to TABIDX_TEMP_SAVE, matching mRadioBtnId.
		if (tabIndex < 0 || tabIndex > TABIDX_TEMP_SAVE)
			return;

		// When the tab is already selected, check would not fire onCheckedChanged, so the adapter
		// is installed and the list reloaded directly. Otherwise check fires onCheckedChanged,
		// which does both.
		if (mCurrentTabIndex == tabIndex)
			setWebtoonAdapter(tabIndex);
		else
			mRadioGroup.check(mRadioBtnId[tabIndex]);
	}
	
	/**
	 * Linear search of mRadioBtnId; for example R.id.SubscribeBtn gives 1, and an id not in the
	 * array gives -1.
	 */
	private int getTabIndexByButtonId(int btnId) {
		int i=0;
		for (; i<mRadioBtnId.length; i++) {
			DebugMsg.d(TAG, "mRadioBtnId[" + i + "], mRadioBtnId=" + mRadioBtnId[i]);
			if (mRadioBtnId[i] == btnId) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	private boolean mIsPause = false;
	/**
	 * The last range passed to requestThumbnail, or -1 when there is none; it lets a repeated
	 * request for the same rows be skipped.
	 */
	private int mBeforeThumbReqFirst = -1;
	private int mBeforeThumbReqLast = -1;
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		DebugMsg.v(TAG, "onCheckedChanged(), checkedId=" + checkedId);
		
		// The cache is cleared before mCurrentTabIndex changes, because clearThumbnailCache
		// selects its adapter by the old index.
		clearThumbnailCache(mCurrentTabIndex);
		
		int tabIndex = getTabIndexByButtonId(checkedId);
		
		mCurrentTabIndex = tabIndex;
		DebugMsg.d(TAG, "mCurrentTabIndex=" + mCurrentTabIndex);
		
		// Switching tabs always leaves edit mode.
		if (mEditMode) {
			toggleEditMode();
		}
		
		setWebtoonAdapter(tabIndex);
	}


	/**
	 * An index outside 0 to 2 keeps the current adapter, but the list for mCurrentTabIndex is
	 * still reloaded.
	 */
	private void setWebtoonAdapter(int tabIndex) {
		switch (tabIndex) {
		case TABIDX_RECENT_READ:
			mListView.setAdapter(mRecentReadAdapter);
			break;
		case TABIDX_SUBSCRIBE:
			mListView.setAdapter(mSubscribeAdapter);
			break;
		case TABIDX_TEMP_SAVE:
			mListView.setAdapter(mTempSaveListAdapter);
			break;
		}
		
		updateMyWebtoonList();
	}


	private void clearThumbnailCache(int beforeTabIndex) {
		// Resetting the remembered range lets the first scroll on the new tab request its rows
		// even if they have the same positions as the old tab's rows.
		mBeforeThumbReqFirst = -1;
		mBeforeThumbReqLast = -1;
		
		switch (beforeTabIndex) {
		case TABIDX_RECENT_READ:	// RecentRead
			mRecentReadAdapter.clearThumbnailCache();
			break;
		case TABIDX_SUBSCRIBE:	// Subscribe
			mSubscribeAdapter.clearThumbnailCache();
			break;
		case TABIDX_TEMP_SAVE:	// TempSave
			mTempSaveListAdapter.clearThumbnailCache();
			break;
		}
	}

	
	/**
	 * Only TABIDX_RECENT_READ and TABIDX_SUBSCRIBE yield a URL. On TABIDX_TEMP_SAVE this returns
	 * null, so requestThumbnail asks for nothing there.
	 */
	private String getToonThumbnailUrl(int position) {
		String url = null;
		
		switch (mCurrentTabIndex) {
		case TABIDX_RECENT_READ:	// RecentRead
			url = mRecentReadList.get(position).getThumbnailUrl();
			break;
		case TABIDX_SUBSCRIBE:	// Subscribe
			url = mSubscribeList.get(position).getThumbnailUrl();
			break;
		}
		
		return url;
	}

	
	/**
	 * The position must be inside the current tab's list, or ArrayList.get throws;
	 * requestThumbnail catches that.
	 */
	private String getToonTitleId(int position) {
		String id = null;
		
		switch (mCurrentTabIndex) {
		case TABIDX_RECENT_READ:	// RecentRead
			id = mRecentReadList.get(position).getId();
			break;
		case TABIDX_SUBSCRIBE:	// Subscribe
			id = mSubscribeList.get(position).getId();
			break;
		case TABIDX_TEMP_SAVE:	// TempSave
			id = mTempSaveList.get(position).getId();
			break;
		}
		
		return id;
	}
	
	
	private void requestThumbnail(int first, int last) {
		DebugMsg.v(TAG, "requestThumbnail(" + first + ", " + last + ")");
		
		// No requests while paused; onResume does not repeat them, so the next scroll asks again.
		if (mIsPause) 
			return;
		
		// For example, scrolling back to the same rows 3 to 7 after a request for 3 to 7 asks for
		// nothing.
		if (mBeforeThumbReqFirst == first && mBeforeThumbReqLast == last)
			return;
		
		// Pending thumbnail requests are cancelled before the new range is asked for.
		DataController.getInstance().cancelThumbnailRequest();
		
		try {
			String id, url;
			
			// The range is inclusive, and each row with a URL is requested with its position so
			// the result can be matched to the row.
			for (int i = first; i <= last; i++) {
				url = getToonThumbnailUrl(i);
				if (url != null) {
					id = getToonTitleId(i);
					ToonListManager.requestToonThumbnail(id, url, i, this);
				}
			}
			
			// The range is stored only after every request is issued, so a throw partway through,
			// such as an index past the end of a shrunken list, does not block a retry of the same
			// range.
			mBeforeThumbReqFirst = first;
			mBeforeThumbReqLast = last;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * With 0 visible rows nothing is scheduled.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (visibleItemCount > 0) {
			final int firstIndex = firstVisibleItem;
			// For example, firstVisibleItem 3 and visibleItemCount 5 give rows 3 to 7.
			final int lastIndex = firstIndex + visibleItemCount - 1;
			
			if (mRequestThumbRunnable == null)
				mRequestThumbRunnable = new RequestThumbnailRunnable();
			
			// Delay thumbnail requests until scrolling settles
			mListView.removeCallbacks(mRequestThumbRunnable);
			// Each callback replaces the pending range, so only the range from the last callback
			// before a 500 ms pause is requested.
			mRequestThumbRunnable.setRequestIndex(firstIndex, lastIndex);
			mListView.postDelayed(mRequestThumbRunnable, REQTHUMB_ONSCROLL_INTERVAL);
		}
	}


	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing
	}

	
	public void onRecentReadItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugMsg.d(TAG, "onRecentReadItemClick(), pos=" + position);

		// The chosen item is stored in the shared ToonListManager before ContentListActivity
		// starts, and the read sequence goes along as the HiLightSequence extra.
		ToonListManager.getInstance().setSelectedItem(mRecentReadList.get(position).getToonListItem());
		
		final int sequence = mRecentReadList.get(position).getSequence();
		
		Intent intent = new Intent(this, ContentListActivity.class);
		intent.putExtra("HiLightSequence", sequence);
		startActivity(intent);
	}

	
	public void onSubscribeItemClick(AdapterView<?> parent, View view, int position, long id) {
		ToonListManager.getInstance().setSelectedItem(mSubscribeList.get(position).getToonListItem());
		
		Intent intent = new Intent(this, ContentListActivity.class);
		startActivity(intent);
	}
	
	
	public void onTempSaveItemClick(AdapterView<?> parent, View view, int position, long id) {
		final MyWebtoonListItem item = mTempSaveList.get(position);
		
		// Expiry cleanup for this toon runs on a separate thread, and the next activity starts
		// without waiting for it to finish.
		new Thread(new Runnable() {
			public void run() {
				DataController.getInstance().autoDeleteTemporaryToonListExpire(item.getId());
			}
		}).start();
		
		// The temp-save screen gets the toon's id, title, painter and thumbnail URL as extras
		// rather than through ToonListManager.
		Intent intent = new Intent(this, TempSaveContentListActivity.class);
		intent.putExtra("ToonId", item.getId());
		intent.putExtra("ItemTitle", item.getTitle());
		intent.putExtra("Painter", item.getPainter());
		intent.putExtra("ThumbnailUrl", item.getThumbnailUrl());
		startActivity(intent);
	}
	
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugMsg.v(TAG, "onItemClick(), pos=" + position);
		
		// In edit mode a tap toggles the row's delete check through the DeleteListItemWrapper
		// stored in the row view's tag, so every adapter's rows must carry that tag.
		if (mEditMode) {
			DeleteListItemWrapper wrapper = (DeleteListItemWrapper)view.getTag();
			wrapper.toogleChecked();
		} else {
			switch (mCurrentTabIndex) {
			case	TABIDX_RECENT_READ:
				onRecentReadItemClick(parent, view, position, id);
				break;
			case	TABIDX_SUBSCRIBE:
				onSubscribeItemClick(parent, view, position, id);
				break;
			case	TABIDX_TEMP_SAVE:
				onTempSaveItemClick(parent, view, position, id);
				break;
			}
		}
	}
	
	
	private void showPopupOfNotExistDeleteItem() {
		showDialog(DIALOG_ID_NOT_EXIST_DEL_ITEM);
	}
	
	
	private Dialog getNotExistDeleteItemDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.title_info));
		dialog.setMessage(getResources().getString(R.string.notExist_delItem_dlg_msg));
		// OK clears the clicked flag that OnDeleteBtnClicked left set when it found nothing to
		// delete.
		dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				setClickedFlag(false);
			}
		});
		dialog.setOnKeyListener(dlgKeyListener);
		
		return dialog.create();
	}


	/**
	 * Runs only in edit mode and when the clicked flag is clear. The adapter's delete list holds
	 * Integer ids that are passed on as strings. Recent-read rows are deleted one id at a time and
	 * subscriptions as one list. After a delete the flag is cleared, edit mode ends and the tab
	 * reloads. When nothing is checked the flag stays set until the info dialog's OK.
	 */
	private void OnDeleteBtnClicked(int tabIdx) {
		if (!isSetClickedFlag() && mEditMode ) {
			setClickedFlag(true);
			
			DataController dataCtrl = DataController.getInstance();
			ArrayList<Integer> deleteItems;
				
			switch (tabIdx) {
			case TABIDX_RECENT_READ:
				deleteItems = mRecentReadAdapter.getDeleteList();
				
					if (deleteItems != null && deleteItems.size() > 0) {
						for (Integer item : deleteItems) {
							dataCtrl.deleteReadToonList(item.toString());
						}
						
						setClickedFlag(false);
						toggleEditMode();
						
						updateRecentReadToonList();
					}	else {
						showPopupOfNotExistDeleteItem();
					}
					break;
			case TABIDX_SUBSCRIBE:
					deleteItems = mSubscribeAdapter.getDeleteList();
					if (deleteItems != null && deleteItems.size() > 0) {
						ArrayList<String> toonIdList = new ArrayList<String>();
						for (Integer item : deleteItems) {
							toonIdList.add(item.toString());
						}
						dataCtrl.deleteSubscriptionToonList(toonIdList);
						
						setClickedFlag(false);
						toggleEditMode();
						
						updateSubscribeList();
					} else {
						showPopupOfNotExistDeleteItem();
					}
					break;
			case TABIDX_TEMP_SAVE:
					deleteItems = mTempSaveListAdapter.getDeleteList();
					if (deleteItems != null && deleteItems.size() > 0) {
						for (Integer deleteItem : deleteItems) {
							DataController.getInstance().deleteTemporaryToonList(deleteItem.toString());
						}
						
						setClickedFlag(false);
						toggleEditMode();

						updateTempSaveList();
					} else {
						showPopupOfNotExistDeleteItem();
					}
					break;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		
		switch (id) {
		case DIALOG_ID_DELETE_ALL_RECENT_READ:
			dlg = getDeleteAllDialog(R.string.deleteAll_msg_read);
			break;
		case DIALOG_ID_DELETE_ALL_SUBSCRIBE:
			dlg = getDeleteAllDialog(R.string.deleteAll_msg_subscribe);
			break;
		case DIALOG_ID_DELETE_ALL_TEMP_SAVE:
			dlg = getDeleteAllDialog(R.string.deleteAll_msg_tempsave);
			break;
		case DIALOG_ID_NOT_EXIST_DEL_ITEM:
			dlg = getNotExistDeleteItemDialog();
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		
		return dlg;
	}


	/**
	 * The flag set here is cleared by the yes handler of the delete-all dialog.
	 */
	private void OnDeleteAllBtnClicked() {
		if (!isSetClickedFlag() && mEditMode) {
			setClickedFlag(true);
			
			switch (mCurrentTabIndex) {
			case TABIDX_RECENT_READ:
				showDialog(DIALOG_ID_DELETE_ALL_RECENT_READ);
				break;
			case TABIDX_SUBSCRIBE:
				showDialog(DIALOG_ID_DELETE_ALL_SUBSCRIBE);
				break;
			case TABIDX_TEMP_SAVE:
				showDialog(DIALOG_ID_DELETE_ALL_TEMP_SAVE);
				break;
			}
		}
	}
	
	
	private Dialog getDeleteAllDialog(int msgResId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.title_confirm));
		dialog.setMessage(getResources().getString(msgResId));
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			// The tab is read when yes is pressed, so all stored items of the current tab are
			// deleted. The tab is then reloaded, which shows the empty state and disables the edit
			// button.
			public void onClick(DialogInterface dialog, int which) {
				switch (mCurrentTabIndex) {
				case TABIDX_RECENT_READ:
					DataController.getInstance().deleteReadToonListAll();
					break;
				case TABIDX_SUBSCRIBE:
					DataController.getInstance().deleteSubscriptionToonListAll();
					break;
				case TABIDX_TEMP_SAVE:
					DataController.getInstance().deleteTemporaryToonListAll();
					break;
				}
				
				toggleEditMode();
				updateMyWebtoonList();
				setClickedFlag(false);
			}
		});
		dialog.setNegativeButton(R.string.no, dlgClickListener);
		dialog.setOnKeyListener(dlgKeyListener);
		
		return dialog.create();
	}
	

	/**
	 * Called by MainActivity once setEditMode has registered this activity; the tab is read at the
	 * moment of the click.
	 */
	public void onButtonClickedListner(int id) {
		DebugMsg.v(TAG, "onButtonClickedListner(" + id + ")");

		int tabIdx = mCurrentTabIndex;
		
		switch (id) {
		case	R.id.DeleteBtn:
			OnDeleteBtnClicked(tabIdx);
			break;
			
		case	R.id.DeleteAllBtn:
			OnDeleteAllBtnClicked();
			break;
		}
	}
	
	public void onTitleButtonClick(int index) {
		switch (index) {
		case	TitleView.TITLE_BTN_OHTER_RIGHT:
			// Ignored while the clicked flag is set, so edit mode cannot be toggled while a delete
			// dialog or delete is in progress.
			if (!isSetClickedFlag()) {
				if (mCurrentTabIndex == TABIDX_TEMP_SAVE) {
					ToonImageService service = ToonImageService.getInstance();
					
					// Editing the temp-save list is blocked while images are being saved
					if (service != null && ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_PROCESSED)
					{
						Toast.makeText(this, R.string.temp_saving_toast_text, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				toggleEditMode();
				notifyDataSetChangedForAdapters();
			}
			break;
		}
	}
	
	
	/**
	 * This activity registers as MainActivity's button listener only when entering edit mode. All
	 * three adapters get the mode, not just the current one.
	 */
	private void setEditMode(boolean mode) {
		mEditMode = mode;
		
		if (mEditMode) {
			mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.cancel), R.drawable.btn1_normal);
			if (MainActivity.getInstance() != null)
				MainActivity.getInstance().setOnButtonClickedListener(this);
		}
		else
			mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.edit), R.drawable.btn1_normal);
		
		mRecentReadAdapter.setEditMode(mEditMode);
		mSubscribeAdapter.setEditMode(mEditMode);
		mTempSaveListAdapter.setEditMode(mEditMode);
		
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().setEditMode(mEditMode);
	}
	
	private void toggleEditMode() {
		if (mEditMode)
			setEditMode(false);
		else
			setEditMode(true);
	}
	
	/**
	 * Enables or disables the title's right button rather than hiding it; the update methods
	 * disable it for an empty list, so edit mode cannot start with nothing to delete.
	 */
	private void setEditButtonVisible(boolean enabled) {
		mTitleView.setButtonEnabled(TitleView.TITLE_BTN_OHTER_RIGHT, enabled);
	}
	
	
	private void updateRecentReadToonList() {
		DebugMsg.v(TAG, "updateRecentReadToonList()");
		mRecentReadList.clear();
		
		// Rows come from the read-history store; every row is added whether or not getByToonId
		// finds a matching item.
		ArrayList<MyToonReadDBHelper.Item> items = DataController.getInstance().getReadToonListId(null);
		
		if (items != null && items.size() > 0) {
			DebugMsg.v(TAG, "items.size:" + items.size());
			for (MyToonReadDBHelper.Item item : items) {
				ToonListItem toonItem = ToonListManager.getInstance().getByToonId(item.id);
				DebugMsg.v(TAG, "toonItem:" + toonItem);
				
				RecentReadItem rrItem = new RecentReadItem(toonItem, item.sequence, item.readDate);
				mRecentReadList.add(rrItem);
			}
			NotExistLayout.setVisibility(View.GONE);
			setEditButtonVisible(true);
		} else {
			DebugMsg.d(TAG, "items is null.");
			// The empty-state texts are set on each update, because the one layout is shared by
			// all three tabs.
			mNoExistList1.setText(getResources().getText(R.string.read_not_exist_msg1));
			mNoExistList2.setText(getResources().getText(R.string.read_not_exist_msg2));
			NotExistLayout.setVisibility(View.VISIBLE);
			setEditButtonVisible(false);
		}
		
		// The adapter is notified in both branches so it drops the cleared rows when nothing was
		// found.
		mRecentReadAdapter.notifyDataSetChanged();
	}

	
	private void updateSubscribeList() {
		DebugMsg.v(TAG, "updateSubscribeList()");
		
		mSubscribeList.clear();

		ArrayList<MyToonSubscriptionDBHelper.Item> items = DataController.getInstance().getSubscriptionToonList();
		
		if (items != null && items.size() > 0) {
			for (MyToonSubscriptionDBHelper.Item item : items) {
				ToonListItem toonItem = ToonListManager.getInstance().getByToonId(item.id);
				// Subscriptions with no entry in ToonListManager are logged and left out of the
				// list.
				if (toonItem == null) {
					DebugMsg.e(TAG, "GlobalToonList.getByTitleId(" + item.id + ") is null");
				} else {
					DebugMsg.d(TAG, "item.modifyDate=" + item.modifyDate);
					DebugMsg.d(TAG, "toonItem.getModifyDate()=" + toonItem.getModifyDate());
					
					// When the stored modify date differs from the current item's date, the stored
					// date is updated to the current one.
					if (item.modifyDate.compareTo(toonItem.getModifyDate()) != 0)
						DataController.getInstance().updateSubscriptionToonList(item.id, toonItem.getModifyDate());
					
					MyWebtoonListItem subscribeItem = new MyWebtoonListItem(toonItem);
					mSubscribeList.add(subscribeItem);
				}
			}
			// The empty-state check counts the stored rows, not the rows added, so the layout
			// stays hidden even when none of the rows matched.
			NotExistLayout.setVisibility(View.GONE);
			setEditButtonVisible(true);
		} else {
			mNoExistList1.setText(getResources().getText(R.string.subscript_not_exist_msg1));
			mNoExistList2.setText(getResources().getText(R.string.subscript_not_exist_msg2));
			NotExistLayout.setVisibility(View.VISIBLE);
			setEditButtonVisible(false);
		}
		
		mSubscribeAdapter.notifyDataSetChanged();
	}
	
	private void updateTempSaveList() {
		mTempSaveList.clear();
		
		ArrayList<String> tempSaveToonIdList = DataController.getInstance().getTemporaryToonIdList();
		
		if (tempSaveToonIdList != null && tempSaveToonIdList.size() > 0) {
			// Ids with no entry in ToonListManager are skipped; the empty-state check again counts
			// ids, not rows added.
			for (String toonId : tempSaveToonIdList) {
				ToonListItem toonItem = ToonListManager.getInstance().getByToonId(toonId);
				if (toonItem != null) {
					MyWebtoonListItem tempSaveItem = new MyWebtoonListItem(toonItem);
					mTempSaveList.add(tempSaveItem);
				}
			}
			NotExistLayout.setVisibility(View.GONE);
			setEditButtonVisible(true);
		} else {
			mNoExistList1.setText(getResources().getText(R.string.temp_not_exist_msg1));
			mNoExistList2.setText(getResources().getText(R.string.temp_not_exist_msg2));
			NotExistLayout.setVisibility(View.VISIBLE);
			setEditButtonVisible(false);
		}

		mTempSaveListAdapter.notifyDataSetChanged();
	}


	private void notifyDataSetChangedForAdapters() {
		// Only the visible tab's adapter is notified; the other tabs are reloaded when they are
		// selected.
		switch (mCurrentTabIndex) {
		case TABIDX_RECENT_READ:
			mRecentReadAdapter.notifyDataSetChanged();
			break;
		case TABIDX_SUBSCRIBE:
			mSubscribeAdapter.notifyDataSetChanged();
			break;
		case TABIDX_TEMP_SAVE:
			mTempSaveListAdapter.notifyDataSetChanged();
			break;
		}
	}


	/**
	 * Reloads the data for the current tab; setWebtoonAdapter, onResume, postUpdate and the delete
	 * paths all go through this.
	 */
	private void updateMyWebtoonList() {
		switch (mCurrentTabIndex) {
		case TABIDX_RECENT_READ:
			updateRecentReadToonList();
			break;
		case TABIDX_SUBSCRIBE:
			updateSubscribeList();
			break;
		case TABIDX_TEMP_SAVE:
			updateTempSaveList();
			break;
		}
	}
	
	
	/**
	 * A null request or null bitmap is ignored, and the result goes to the adapter of the tab that
	 * is current when it arrives.
	 */
	public void thumbnailDownloaded(ThumbnailRequest request) {
		if (request == null) {
			DebugMsg.e(TAG, "thumbnailDownloaded(). request is null");
		} else {
			DebugMsg.d(TAG, "thumbnailDownloaded(). pos=" + request.getPosition());
			
			Bitmap bm = request.getBitmap();
			
			if (bm != null) {
				final int pos = request.getPosition();
				final String id = request.getId();
				
				final int first = mListView.getFirstVisiblePosition();
				final int last = mListView.getLastVisiblePosition();
				final int total = mListView.getCount();
				
				switch (mCurrentTabIndex) {
				case TABIDX_RECENT_READ:
					// When the cache rejects the bitmap, entries outside the visible rows first to
					// last of total are removed and the add is tried once more, then the row's
					// image is updated.
					if (!mRecentReadAdapter.addThubmnailCache(id, pos, bm)) {
						mRecentReadAdapter.removeThubmnailCache(first, last, total);
						mRecentReadAdapter.addThubmnailCache(id, pos, bm);
					}
					mRecentReadAdapter.updateThumbnail(id, pos, bm);
					break;
				case TABIDX_SUBSCRIBE:
					if (!mSubscribeAdapter.addThubmnailCache(id, pos, bm)) {
						mSubscribeAdapter.removeThubmnailCache(first, last, total);
						mSubscribeAdapter.addThubmnailCache(id, pos, bm);
					}
					mSubscribeAdapter.updateThumbnail(id, pos, bm);
					break;
				case TABIDX_TEMP_SAVE:
					if (!mTempSaveListAdapter.addThubmnailCache(id, pos, bm)) {
						mTempSaveListAdapter.removeThubmnailCache(first, last, total);
						mTempSaveListAdapter.addThubmnailCache(id, pos, bm);
					}
					mTempSaveListAdapter.updateThumbnail(id, pos, bm);
					break;
				}
			}
		}
	}

	public void thumbnailDownloadFailed(ThumbnailRequest request) {
		// Nothing
	}

	private void requestToonList() {
		ToonListManager list = ToonListManager.getInstance();
		list.setToonListListener(this);
		list.requestToonList();
	}


	public void onFailedResponse(Request request) {
		// Nothing
	}


	/**
	 * Listener callback after the toon list arrives; reloads the current tab so ids stored before
	 * the list loaded can now be matched.
	 */
	public void postUpdate() {
		updateMyWebtoonList();
	}
	
	
	/**
	 * An inner class, so run calls requestThumbnail on this activity with the range last given to
	 * setRequestIndex.
	 */
	class RequestThumbnailRunnable implements Runnable {
		private int firstIndex;
		private int lastIndex;
		
		public void setRequestIndex(int first, int last) {
			firstIndex = first;
			lastIndex = last;
		}
		
		public void run() {
			requestThumbnail(firstIndex, lastIndex);
		}
	}
}
