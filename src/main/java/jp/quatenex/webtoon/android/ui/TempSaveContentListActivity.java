/*
 * Lists the temporarily saved episodes of one toon under a header with its title, painter and
 * thumbnail. The user can open an episode in the viewer or switch to edit mode to delete checked,
 * all or expired episodes. The toon's details come from four required intent extras, without which
 * the screen finishes. The rows come from the TempSaveContentListManager singleton, reloaded on
 * each onResume and after every deletion, and the screen finishes when that list is empty. Row
 * thumbnails are fetched lazily: onScroll posts a delayed runnable that requests only the visible
 * range, thumbnailDownloaded stores results in the adapter's cache, and onPause drops both the
 * pending runnable and the cache. The base activity's clicked flag blocks repeated deletes and
 * back presses while an action is pending.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.ContentThumbnail;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.ToonImageBackground;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.net.ContentThumbnailRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.adapter.TempSaveContentListAdapter;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.DeleteListItemWrapper;
import jp.quatenex.webtoon.android.ui.customview.NavigationView;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

/*----------------------------------------------------------
 * 임의 저장 컨텐츠 리스트 화면
------------------------------------------------------------*/
public class TempSaveContentListActivity extends BaseActivity implements TitleView.IOnTitleButtonClickListener,
NavigationView.IOnNavigationListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, IThumbnailListener 
{
	private static final String TAG = "TempSaveContentListActivity";
	
	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_ID_TEMPSAVE_EXPIRED 	= 1001;
	private static final int DIALOG_ID_DELETE_ALL			= 1002;
	private static final int DIALOG_ID_NOT_EXIST_DELETE_ITEM= 1003;
	private static final int DIALOG_ID_SDCARD_FILE_NOT_FOUND= 1004;
	
	/**
	 * Delay in milliseconds between the latest scroll event and the thumbnail request. Each new
	 * scroll event reposts the runnable, so requests go out only after scrolling has paused this
	 * long.
	 */
	private final long REQTHUMB_ONSCROLL_INTERVAL = 500;
	private final int BTNID_DELETE_EXPIRE	= R.id.DeleteExpireBtn;
	private final int BTNID_DELETE			= R.id.DeleteBtn;
	private final int BTNID_DELETE_ALL		= R.id.DeleteAllBtn;
	
	// view
	private TitleView 		mTitleView;
	private ToonThumbnailView mToonThumbnailView;
	private TextView 		mPainterTextView;
	private ListView 		mContentListView;
	private NavigationView 	mNaviView;
	private View 			mDeleteBtnLayout;
	private Button 			mDeleteExpireItemBtn;
	private Button 			mDeleteBtn;
	private Button 			mDeleteAllBtn;
	
	/**
	 * Created on the first onScroll call and reused after that, so removeCallbacks always targets
	 * the one instance that may be queued.
	 */
	private RequestThumbnailRunnable mRequestThumbRunnable;
	private TempSaveContentListAdapter mContentAdpater;
	
	private boolean mIsEditMode 					= false;
	/**
	 * Bounds of the last visible range requested. -1 means nothing has been requested yet, so the
	 * next range is never treated as a repeat.
	 */
	private int mBeforeThumbReqFirst				= -1;
	private int mBeforeThumbReqLast					= -1;
	/**
	 * Checked by requestThumbnail so that a runnable that is already running cannot start
	 * downloads after onPause or onDestroy.
	 */
	private boolean mIsPause 						= false;
	private boolean mIsDestroy 						= false;
	private String mToonId;
	private String mItemTitle;
	private String mPainter;
	private String mThumbnailUrl;
	/**
	 * Thumbnail file cache shared with the adapter and with every ContentThumbnailRequest.
	 * requestThumbnail checks it before going to the network.
	 */
	private ContentThumbnail mContentThumbnail;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)	
	{
		DebugMsg.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_save_content_list);
		
		init();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		DebugMsg.v(TAG, "onPause()");
		
		mIsPause = true;
		
		// Cancels any queued range request and frees the row bitmaps while the screen is hidden.
		// onResume clears the cache again and reloads the list.
		if( mContentListView != null ) mContentListView.removeCallbacks(mRequestThumbRunnable);
		clearThumbnailCache();
		mContentAdpater.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		DebugMsg.v(TAG, "onResume()");
		
		mIsPause = false;
		
		// Resets the clicked flag on return, so a guard left set before leaving the screen does
		// not keep blocking the buttons.
		setClickedFlag(false);
		updateTempSaveContentList();
	}
	@Override
	protected void onDestroy()
	{
		DebugMsg.v(TAG, "onDestroy()");
		mIsDestroy = true;
		
		if( mContentListView != null ) mContentListView.removeCallbacks(mRequestThumbRunnable);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		DebugMsg.v(TAG, "onBackPressed()");
		if (isSetClickedFlag()) {
			DebugMsg.w(TAG, "aleady clicked!!! do not onBackPressed()");
			return;
		}
		
		// In edit mode, back only leaves edit mode and redraws the rows without the checkboxes;
		// the screen stays open.
		if(mIsEditMode == true) {
			toggleEditMode();
			mContentAdpater.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Reads the four required extras in order and returns false at the first missing one, which
	 * leaves the later fields null. init then finishes the activity.
	 */
	private boolean getIntentInfo()
	{
		boolean retValue = false;
		Intent intent = getIntent();
		
		mToonId = intent.getStringExtra("ToonId");
		if( mToonId == null){ 
			DebugMsg.e(TAG, "mToonId is null");
			return retValue;
		}
		
		mItemTitle = intent.getStringExtra("ItemTitle");
		if( mItemTitle == null ) {
			DebugMsg.e(TAG, "mItemTitle is null");
			return retValue;
		}
		
		mPainter = intent.getStringExtra("Painter");
		if( mPainter == null ) {
			DebugMsg.e(TAG, "mPainter is null");
			return retValue;
		}
		
		mThumbnailUrl = intent.getStringExtra("ThumbnailUrl");
		if( mThumbnailUrl == null ) {
			DebugMsg.e(TAG, "mThumbnailUrl is null");
			return retValue;
		}
		
		retValue = true;
		
		return retValue;
	}
	
	private void init()
	{
		// Returns before any view is bound, so none of the fields used below are set on this path.
		if (getIntentInfo() == false) {
			finish();
			return;
		}
		
		mTitleView = (TitleView)findViewById(R.id.TitleView);
		mTitleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, false);
		// The right title button starts with the edit label; toggleEditMode swaps it between edit
		// and cancel.
		mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.edit), R.drawable.btn1_normal);
		mTitleView.setOnTitleButtonClickListener(this);
	
		mToonThumbnailView = (ToonThumbnailView)findViewById(R.id.ToonThumbnailView);
		mPainterTextView = (TextView)findViewById(R.id.PainterTextView);

		mDeleteExpireItemBtn = (Button)findViewById(R.id.DeleteExpireBtn);
		mDeleteExpireItemBtn.setOnClickListener(this);
		
		mContentListView = (ListView)findViewById(R.id.ContentListview);
		mContentListView.setFocusable(false);
		mContentListView.setOnItemClickListener(this);
		
		mNaviView = (NavigationView)findViewById(R.id.NaviView);
		mNaviView.setOnNavigationListener(this);
		
		mDeleteBtn = (Button)findViewById(R.id.DeleteBtn);
		mDeleteBtn.setOnClickListener(this);
		
		mDeleteAllBtn = (Button)findViewById(R.id.DeleteAllBtn);
		mDeleteAllBtn.setOnClickListener(this);
		
		mDeleteBtnLayout = findViewById(R.id.DeleteBtnLayout);
		
		mContentThumbnail = new ContentThumbnail();
		ArrayList<TempSaveContentItem> listContentTmpList = TempSaveContentListManager.getInstance().getContentList();
		
		mContentAdpater = new TempSaveContentListAdapter(this, mToonId, mContentThumbnail, listContentTmpList);
		mContentListView.setAdapter(mContentAdpater);
		
		mContentListView.setOnScrollListener(this);
		
		fillToonInfo();
	}
	
	private void fillToonInfo()
	{
		mTitleView.setTitleText(mItemTitle);		
		// Uses the cached header bitmap if there is one. Otherwise it requests the image with
		// position -1, which thumbnailDownloaded treats as the header, and meanwhile sets a null
		// thumbnail.
		Bitmap thumbnail = ToonListManager.getToonThumbnailBitmap(mToonId);
		if (thumbnail == null) {
			ToonListManager.requestToonThumbnail(mToonId, mThumbnailUrl, -1, this);
		}
		mToonThumbnailView.setThumbnail(thumbnail);
		mPainterTextView.setText(mPainter);
	}
	
	/**
	 * Enables the expire button as soon as one item was saved at least 604800000 ms ago (7 × 24 ×
	 * 60 × 60 × 1000). For example, an item saved 8 days ago has a pastTime of 691200000 and
	 * enables it. A null item stops the scan without changing the button.
	 */
	private void setEnabledOfDeleteExpiredItemBtn()
	{
		for(int i=0; i<TempSaveContentListManager.getInstance().size(); i++){
			TempSaveContentItem item = TempSaveContentListManager.getInstance().get(i);
			
			if( item == null ) return;
			long pastTime = System.currentTimeMillis() - item.getSaveTime();
			
			// expired after 7 days
			if( 604800000L <= pastTime ) {
				mDeleteExpireItemBtn.setEnabled(true);
				return;
			}
		}
		mDeleteExpireItemBtn.setEnabled(false);
	}
	
	private void updateTempSaveContentList()
	{
		TempSaveContentListManager.getInstance().updateTempSaveContentList(mToonId, false);
		
		// An empty list finishes the screen, so deleting the last episode closes it. Otherwise the
		// cached row thumbnails are dropped, because the rows they belonged to may have changed.
		if( TempSaveContentListManager.getInstance().size() > 0 ){
			clearThumbnailCache();
			mContentAdpater.notifyDataSetChanged();
			
			setEnabledOfDeleteExpiredItemBtn();
		} else {
			finish();
		}
	}
		
	/**
	 * Switches the title button label, swaps the navigation bar for the delete button bar and sets
	 * the adapter's mode. Callers then call notifyDataSetChanged so the rows redraw.
	 */
	private void toggleEditMode()
	{
		if (mIsEditMode) {
			mIsEditMode = false;
			mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.edit), R.drawable.btn1_normal);
			mDeleteBtnLayout.setVisibility(View.GONE);
			mNaviView.setVisibility(View.VISIBLE);
			mContentAdpater.setEditMode(false);
		} else {
			mIsEditMode = true;
			mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.cancel), R.drawable.btn1_normal);
			mNaviView.setVisibility(View.GONE);
			mDeleteBtnLayout.setVisibility(View.VISIBLE);
			mContentAdpater.setEditMode(true);
		}
	}
	
	public void onTitleButtonClick(int index)
	{
		switch(index){
		case TitleView.TITLE_BTN_OHTER_RIGHT:
			{
				ToonImageService service = ToonImageService.getInstance();
				
				if(service != null) {
					// While a save download is in progress, edit mode is refused with a toast; the
					// break skips the toggle.
					if (ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
						// 마이툰 저장중에는 편집모드로 들어가지 않음
						Toast.makeText(this, R.string.temp_saving_toast_text, Toast.LENGTH_SHORT).show();
						break;
					} 
				}
				toggleEditMode();
				mContentAdpater.notifyDataSetChanged();
				break;
			}
		default: break;
		}
	}		
	
	public void onNavigation(int navi)
	{		
		finish();
	}

	private void onDeleteExpireButton()
	{
		// The list is reloaded after expired items are deleted, which also recomputes the expire
		// button state or finishes the screen if nothing is left.
		DataController.getInstance().deleteTemporaryToonListExpire(mToonId);
		updateTempSaveContentList();
	}
	
	private Dialog getNotExistDeleteItemDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.title_info));
		dialog.setMessage(getResources().getString(R.string.notExist_delItem_dlg_msg));
		dialog.setPositiveButton(R.string.OK, dlgClickListener);
		dialog.setOnKeyListener(dlgKeyListener);
		return dialog.create();		
	}
	
	private void onDeleteButton()
	{
		// Sets the guard before any work. With no rows checked, the flag stays set while the
		// no-selection dialog is shown.
		if( isSetClickedFlag() ) return;
		setClickedFlag(true);
		
		ArrayList<Integer> deleteList = mContentAdpater.getDeleteList();
		if( deleteList != null && deleteList.size() > 0 ){
			for(Integer item:deleteList){
				// Deletes one stored episode for each entry in the adapter's delete list.
				DataController.getInstance().deleteTemporaryContentList(mToonId, item, false);
			}
			// Leaves edit mode, reloads the list (finishing the screen if it is empty) and
			// releases the guard.
			toggleEditMode();
			updateTempSaveContentList();
			setClickedFlag(false);
		} else {
			showDialog(DIALOG_ID_NOT_EXIST_DELETE_ITEM);
		}
	}
	
	private void onDeleteAllButton()
	{
		if( isSetClickedFlag() ) return;
		setClickedFlag(true);
		
		// The guard is released in the dialog's yes handler after deletion.
		showDialog(DIALOG_ID_DELETE_ALL);
	}
	
	private Dialog getDeleteAllDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.title_confirm));
		dialog.setMessage(getResources().getString(R.string.deleteAll_msg_tempsave));
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				DataController.getInstance().deleteTemporaryToonList(mToonId);
				toggleEditMode();
				updateTempSaveContentList();
				setClickedFlag(false);
			}
		});
		dialog.setNegativeButton(R.string.no, dlgClickListener);
		dialog.setOnKeyListener(dlgKeyListener);
		return dialog.create();		
	}

	public void onClick(View view)
	{
		switch(view.getId()) {
		case R.id.DeleteBtn:
			onDeleteButton();
			break;
		case R.id.DeleteAllBtn:
			onDeleteAllButton();
			break;
		case R.id.DeleteExpireBtn:
			onDeleteExpireButton();
			break;
		default: break;
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id) {
		case DIALOG_ID_TEMPSAVE_EXPIRED:
			// Confirming the expired-item dialog marks the expiry popup as shown and opens the
			// viewer with expired set to true, which skips the missing-file check.
			dialog = PopupManager.getTempSaveExpiredDialog(this, new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
						ToonApplication.getInstance().setShowOnceExpirePopup(true);
						
						//뷰어로 이동
						runTempSaveContentViewer(true);
					}
				},dlgClickListener, dlgKeyListener);
			break;
		case DIALOG_ID_DELETE_ALL:
			dialog = getDeleteAllDialog();
			break;
		case DIALOG_ID_NOT_EXIST_DELETE_ITEM:
			dialog = getNotExistDeleteItemDialog();
			break;
		case DIALOG_ID_SDCARD_FILE_NOT_FOUND:
			dialog = getSdcardFileNotFoundDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;			
		}
		
		return dialog;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DebugMsg.v(TAG, "onItemClick(" + position + ")");
		if (mIsEditMode == true) {
			// In edit mode, a tap toggles the row's checkbox through the wrapper stored in the
			// row's tag instead of opening the episode.
			DeleteListItemWrapper wrapper = (DeleteListItemWrapper)view.getTag();
			wrapper.toogleChecked();
		} else {
			// The selection is stored in the manager before the checks because
			// runTempSaveContentViewer reads it back with getSelectContentListItem.
			TempSaveContentListManager.getInstance().setSelectContent(position);					
			TempSaveContentItem item = TempSaveContentListManager.getInstance().get(position);			
			if( item != null ){
				long pastTime = System.currentTimeMillis() - item.getSaveTime();				
				// Uses the same 7-day threshold as setEnabledOfDeleteExpiredItemBtn.
				if( 604800000L <= pastTime ){
					showDialog(DIALOG_ID_TEMPSAVE_EXPIRED);
				} else {
					// 외부 저장소에 접근할 수 없으면 감상하러 갈 수 없다.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						runTempSaveContentViewer(false);
					} else {
						showDialog(DIALOG_ID_INSERT_SDCARD);
					}
				}
			}						
		}
	}
	
	/**
	 * Before launching the viewer, checks that every image of the selected episode has a cached
	 * file. For example, with 3 images and the second missing, the loop stops at i=1 and, unless
	 * expired is true, the file-not-found dialog is shown instead. Only the toon id is passed to
	 * the viewer.
	 */
	private void runTempSaveContentViewer(boolean expired)
	{
		boolean isNullPath = false;
		TempSaveContentItem item = TempSaveContentListManager.getInstance().getSelectContentListItem();
		if( item == null ) return;

		ArrayList<MyToonTemporaryDBHelper.ImageItem> imageItems = DataController.getInstance().getTemporaryToonImage(mToonId, item.getSequence());
		if( imageItems == null ) return;
		DebugMsg.e(TAG, "imageItems.size:"+imageItems.size());
		
		for(int i=0; i<imageItems.size(); i++){
			String savePath = ToonImageBackground.getInstance().findCachedBitmap(mToonId, item.getSequence(), i);	
			if(savePath==null){
				isNullPath = true;
				break;
			}
		}
	
		if(isNullPath && expired==false) {
			showDialog(DIALOG_ID_SDCARD_FILE_NOT_FOUND);
			return;
		}		
		Intent intent = new Intent(this, TempSaveContentViewerActivity.class);
		intent.putExtra("ToonId", mToonId);
		startActivity(intent);
	}
	
	private Dialog getSdcardFileNotFoundDialog()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		
		ab.setTitle(R.string.title_info);
		ab.setMessage(R.string.sdcard_file_notfound);
		// The OK button does nothing beyond the dialog's default dismissal.
		ab.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		ab.setOnKeyListener(dlgKeyListener);
		
		return ab.create();
	}
	
	public void thumbnailDownloadFailed(ThumbnailRequest req)
	{
	}
	
	/**
	 * Position -1 marks the header thumbnail requested by fillToonInfo. Any other position is a
	 * row, whose bitmap is cached under that item's sequence number.
	 */
	public void thumbnailDownloaded(ThumbnailRequest req)
	{
		if (req.getPosition() == -1) {
			mToonThumbnailView.setThumbnail(req.getBitmap());
		} else {
			Bitmap bm = req.getBitmap();
			int pos = req.getPosition();
			TempSaveContentItem item = TempSaveContentListManager.getInstance().get(pos);
			if( item != null ){
				int sequence = item.getSequence();
				boolean ret = mContentAdpater.addThubmnailCache(String.valueOf(sequence), pos, bm);
				// A false return means the cache has no free slot. Entries outside the visible
				// first..last range are removed using the list's total count, and the add is
				// retried once with its result ignored.
				if (ret == false) {
					// 빈공간이 없으면 기존 캐시를 날리고 다시 시도해 본다.
					int first = mContentListView.getFirstVisiblePosition();
					int last = mContentListView.getLastVisiblePosition();
					int total = mContentListView.getCount();
					mContentAdpater.removeThubmnailCache(first, last, total);
					mContentAdpater.addThubmnailCache(String.valueOf(sequence), pos, bm);
				}
				mContentAdpater.notifyDataSetChanged();
			}
		}
	}
	
	private void requestThumbnail(String imageUrl, int pos, int sequence, IThumbnailListener listener)
	{
		DebugMsg.v(TAG, "requestThumbnail("+imageUrl+")");
		
		// A thumbnail already cached for this toon and sequence is not requested again. An
		// exception, such as a malformed URL, is printed and the row simply gets no request.
		String filePath = mContentThumbnail.findCachedBitmap(mToonId, sequence);
		if (filePath == null) {
			try {
				DebugMsg.d(TAG, "request thumb. pos=" + pos + ", url=" + imageUrl);
				ContentThumbnailRequest req = new ContentThumbnailRequest(mToonId, pos, 
																		  sequence, 
						                                                  new URL(imageUrl), 
						                                                  mContentThumbnail, 
						                                                  listener);
				DataController.getInstance().getToonContentsListThumbnail(req, ReqType.PRIORITY_NORMAL);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			DebugMsg.d(TAG, "not request thumb. pos=" + pos + ", filePath=" + filePath);
		}
	}
	
	private void requestThumbnail(int first, int last)
	{
		DebugMsg.v(TAG, "requestThumbnail("+first+", "+last+")");
		if( mIsPause || mIsDestroy ) return;
		
		// onScroll can fire many times with an unchanged visible range; repeating the same range
		// sends nothing new.
		if( mBeforeThumbReqFirst == first && mBeforeThumbReqLast == last ){
			DebugMsg.v(TAG, "same request");
			return;
		}
		
		DataController.getInstance().cancelThumbnailRequest();
		
		if( TempSaveContentListManager.getInstance().size() > 0 ){
			
			for(int i=first; i<=last; i++){
				TempSaveContentItem item = TempSaveContentListManager.getInstance().get(i);
				if( item != null ){
					String url = item.getThumbnailUrl();
					int sequence = item.getSequence();
					requestThumbnail(url, i, sequence, this);	
				}				
			}
		}
		
		// The range is recorded even when the list is empty, so the same range is not retried
		// until clearThumbnailCache resets it.
		mBeforeThumbReqFirst = first;
		mBeforeThumbReqLast = last;
	}
	
	//OnScrollListener
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		DebugMsg.d(TAG, "onScroll()");
		// visibleItemCount can be 0 before the list is laid out, and then nothing is scheduled.
		// For example, firstVisibleItem 4 with 6 visible rows gives the range 4..9.
		if (visibleItemCount > 0) {
			int firstIndex = firstVisibleItem;
			int lastIndex = firstIndex + visibleItemCount - 1;
			
			if (mRequestThumbRunnable == null) {
				mRequestThumbRunnable = new RequestThumbnailRunnable();
			}
			// Removing the earlier post before reposting means only the latest range is requested
			// once the delay passes.
			mContentListView.removeCallbacks(mRequestThumbRunnable);
			
			mRequestThumbRunnable.setRequestIndex(firstIndex, lastIndex);
			mContentListView.postDelayed(mRequestThumbRunnable, REQTHUMB_ONSCROLL_INTERVAL);
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		//nothing to do
	}

	
	/**
	 * Holds the range to request when the delayed post runs; setRequestIndex overwrites it on each
	 * scroll event.
	 */
	class RequestThumbnailRunnable implements Runnable
	{
		private int firstIndex;
		private int lastIndex;

		public void setRequestIndex(int first, int last)
		{
			firstIndex = first;
			lastIndex = last;
		}

		public void run()
		{
			requestThumbnail(firstIndex, lastIndex);
		}
	}
	
	private void clearThumbnailCache()
	{
		// Resets the remembered range so the next scroll request is not skipped as a repeat after
		// the cache has been emptied.
		mBeforeThumbReqFirst = -1;
		mBeforeThumbReqLast = -1;
		
		mContentAdpater.clearThumbnailCache();
	}
}
