/*
 * Shows one title's episode list, with a header (thumbnail, painter, intro, update weekdays and a
 * subscription toggle) above a ListView backed by ContentListAdapter. The list is fetched through
 * ContentListManager. The progress bar stays up until postUpdate or onFailedResponse hides it, and
 * postUpdate also enables the temp-save and first-episode buttons. Scrolling schedules a delayed
 * thumbnail request for the visible rows, and each downloaded bitmap goes into the adapter's
 * cache. Tapping an episode opens the viewer straight from local storage for a recent temp save,
 * and otherwise only after a network check. mIsPause and mIsDestroy gate dialogs and requests, and
 * the base class's clicked flag blocks repeated taps until a dialog or onResume clears it.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.ContentThumbnail;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.I3gDialogListener;
import jp.quatenex.webtoon.android.data.ITempImageListener;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonImageBackground;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.db.MyToonSubscriptionDBHelper;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.net.ContentThumbnailRequest;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.adapter.ContentListAdapter;
import jp.quatenex.webtoon.android.ui.customview.NavigationView;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.ui.data.WebToonIntentExtraName;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * The activity is itself the listener for every callback it uses: navigation, clicks, title
 * buttons, thumbnail and content-list responses, scrolling, item taps, temp-image downloads and
 * the 3G dialog.
 */
public class ContentListActivity extends BaseActivity implements 
	NavigationView.IOnNavigationListener,
	View.OnClickListener,
	TitleView.IOnTitleButtonClickListener,
	IThumbnailListener,
	IToonListListener,
	AbsListView.OnScrollListener,
	AdapterView.OnItemClickListener,
	ITempImageListener,
	I3gDialogListener
{
	/**
	 * Returns the instance stored by the latest onCreate, or null before any onCreate and after
	 * onDestroy.
	 */
	public static ContentListActivity getInstance() { return sContentListActivity; }

	private static ContentListActivity sContentListActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugMsg.v(TAG, "+onCreate() " + this.toString());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		// The static field is set before initialisation, so getInstance already returns this
		// activity while the views are being built.
		sContentListActivity = this;
		initContentListActivity();
		DebugMsg.v(TAG, "-onCreate() " + this.toString());
	}
	
	/**
	 * With no selected title the activity finishes at once and none of the view fields are
	 * assigned.
	 */
	private void initContentListActivity() {
		mToonListItem = getToonListItem();
		if (mToonListItem == null) {
			DebugMsg.e(TAG, "mToonListItem is null");
			finish();
		} else {
			// The Handler is created on the UI thread, and postDelayed uses it to run work there.
			if (handler == null) handler = new Handler();
			
			mTitleView = (TitleView)findViewById(R.id.TitleView);
			mTitleView.setTitleText(mToonListItem.getItemTitle());
			mTitleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, false);
			mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.temp_save),
					R.drawable.btn1_normal);
			// Temp-save (TITLE_BTN_OHTER_RIGHT) and the first-episode button stay disabled until
			// postUpdate runs after the content list arrives.
			mTitleView.setButtonEnabled(TitleView.TITLE_BTN_OHTER_RIGHT, false);
			mTitleView.setOnTitleButtonClickListener(this);
			
			mToonThumbView = (ToonThumbnailView)findViewById(R.id.ToonThumbnailView);
			Bitmap toonThumb = ToonListManager.getToonThumbnailBitmap(mToonListItem.getTitleId());
			// A missing header thumbnail is requested with position -1, which thumbnailDownloaded
			// uses to route the bitmap to mToonThumbView rather than to a list row. Until then
			// setThumbnail receives null.
			if (toonThumb == null) {
				ToonListManager.requestToonThumbnail(mToonListItem.getTitleId(), 
						mToonListItem.getThumbnailURL(), -1, this);
			}
			mToonThumbView.setThumbnail(toonThumb);
			
			mFirstToonViewBtn = (Button)findViewById(R.id.FirstToonViewBtn);
			mFirstToonViewBtn.setEnabled(false);
			mFirstToonViewBtn.setOnClickListener(this);

			mSubscriptionBtn = (Button)findViewById(R.id.SubscriptionBtn);
			mSubscriptionBtn.setOnClickListener(this);
			
			mUpdateWeekdayTextView = (TextView)findViewById(R.id.UpdateWeekdayTextView);
			TextView painterTextView = (TextView)findViewById(R.id.PainterTextView);
			painterTextView.setText(mToonListItem.getPainter());
			
			TextView introTextView = (TextView)findViewById(R.id.IntroTextView);
			introTextView.setText(mToonListItem.getSubTitle());

			// A title with zero update weekdays gets no subscription button, and
			// setUpdateWeekdayString shows the finished text for it instead of a weekday list.
			if (mToonListItem.getWeekdayCount() == 0)
				mSubscriptionBtn.setVisibility(View.GONE);

			// At this point mIsRegSubscribe still holds its default false, so the button first
			// shows the register label. The second call, after the database lookup, corrects it.
			changeSubscribeBtnText();
			setUpdateWeekdayString();

			// -1 means nothing to highlight. The value is applied and then reset in
			// setHiLightListItem once the content list is non-empty.
			mHiLightSequence = getIntent().getIntExtra("HiLightSequence", -1);

			mContentListView = (ListView)findViewById(R.id.ContentListview);
			mContentListView.setFocusable(false);
			mContentListView.setOnItemClickListener(this);
			mThumbnails = new ContentThumbnail();		
			
			// Reads the stored subscriptions once here; after that, onClickSubscriptionButton
			// keeps the flag in step with its own changes.
			mIsRegSubscribe = isRegSubscribe(mToonListItem.getTitleId()); 
			
			changeSubscribeBtnText();

			// The shared list is cleared in place before it is handed to the adapter, so a
			// previous title's episodes do not show while the new list loads.
			ArrayList<ToonContentListItem> contentList = ContentListManager.getInstance().getContentList();
			if (contentList != null)
				contentList.clear();
			mContentListAdapter = new ContentListAdapter(this,
					contentList, mThumbnails, mToonListItem);
			mContentListView.setAdapter(mContentListAdapter);
			mContentListAdapter.setListView(mContentListView);
			mProgressBar = (ProgressBar)findViewById(R.id.LoadingProgressBar);
		}
	}

	/**
	 * The order of steps matters. The flags are reset first so requestThumbnail and
	 * showNetworkErrorDialog are no longer blocked. The download listener is then re-registered,
	 * and the list is requested and refreshed before scroll events are enabled again.
	 */
	public void onResume() {
		super.onResume();
		DebugMsg.v(TAG, "+onResume(), " + this.toString());
		mIsPause = false;
		mIsDestroy = false;
		setClickedFlag(false);

		DebugMsg.i(TAG, "ToonImageService.getImageDownloadStatus:" + ToonImageService.getImageDownloadStatus());
		// The viewer registers for download events only while the service reports status
		// DOWNLOAD_STATUS_PROCESSED and its current id matches this title. The listener is removed
		// again in onPause and onDestroy.
		if (ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
			ToonImageService service = ToonImageService.getInstance();
			DebugMsg.i(TAG, "service:"+service);
			if (service != null) {
				String id = service.getCurrentId();
				DebugMsg.i(TAG, id + ":" + mToonListItem.getTitleId());
				if (id.equals(mToonListItem.getTitleId())) {
					addDownloadListener();
				}
			}
		}

		// requestContentList only fetches when the manager holds nothing. updateContentList runs
		// either way, so a list that is already loaded still gets its temp-save state and any
		// pending highlight.
		requestContentList();
		clearThumbnailCache();
		updateContentList();
		
		if (mContentListView != null)
			mContentListView.setOnScrollListener(this);
		DebugMsg.v(TAG, "-onResume(), " + this.toString());
	}
	
	/**
	 * Resetting the last range to -1 makes sure the next requestThumbnail call never takes its
	 * "same request" early exit, even for the range that was last requested.
	 */
	private void clearThumbnailCache() {
		mBeforeThumbReqFirst = -1;
		mBeforeThumbReqLast = -1;
		if (mContentListAdapter != null) {
			mContentListAdapter.clearThumbnailCache();
		}
	}

	/**
	 * Both removal and registration lock the listener holder, so they do not interleave with other
	 * code that synchronizes on that same object.
	 */
	private void removeDownloadListener() {
		ToonImageService.DownloadListenerSync listener = ToonImageService.getDownloadListener();
		if (listener != null) {
			synchronized(listener) {
				listener.removeImageDownloadListener(this);
			}
		}
	}
	
	private void addDownloadListener(){
		DebugMsg.i(TAG, "addDownloadListener()");
		ToonImageService.DownloadListenerSync listener = ToonImageService.getDownloadListener();
		DebugMsg.i(TAG, "listener:" + listener);
		if (listener != null) {
			synchronized (listener) {
				listener.addImageDownloadListener(this);
			}
		}
	}
	
	/**
	 * Pausing stops every path that could call back into a paused screen: the pending scroll
	 * runnable, scroll events, the content-list listener and all queued requests.
	 */
	public void onPause()
	{
		super.onPause();
		DebugMsg.v(TAG, "+onPause(). " + this.toString());
		mIsPause = true;
		
		removeDownloadListener();

		if (mContentListView != null) {
			mContentListView.removeCallbacks(mRequestThumbRunnable);
			mContentListView.setOnScrollListener(null);
		}
		ContentListManager.getInstance().setToonListListener(null);
		// Cancels every queued request; the one already downloading ends as ReqType.STATE_PAUSED.
		DataController.getInstance().cancelRequestAll(ReqType.STATE_PAUSED);
		clearThumbnailCache();
		// After the cache is cleared, the adapter is told to redraw, so its rows no longer show
		// the discarded thumbnails.
		if (mContentListView != null)
			mContentListAdapter.notifyDataSetChanged();
		DebugMsg.v(TAG, "-onPause(). " + this.toString());
	}

	@Override
	public void onBackPressed() {
		DebugMsg.v(TAG, "onBackPressed()");
		// A second back press is ignored while the clicked flag is set. onResume and the dialog
		// listeners clear the flag again.
		if (isSetClickedFlag()) {
			DebugMsg.w(TAG, "aleady clicked!!! do not onBackPressed()");
			return;
		}
		setClickedFlag(true);
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy()
	{
		DebugMsg.v(TAG, "onDestroy() " + this.toString());
		mIsDestroy = true;
		// Clearing the static reference stops getInstance from handing out a destroyed activity.
		sContentListActivity = null;
		removeDownloadListener();
		if (mContentListView != null) {
			mContentListView.removeCallbacks(mRequestThumbRunnable);
			// Detaching the adapter drops the list view's hold on it and on its thumbnail cache.
			mContentListView.setAdapter(null);
		}
		super.onDestroy();
	}

	/**
	 * Only stores the sequence. It takes effect the next time updateContentList runs with a loaded
	 * list.
	 */
	public void requestHiLightSequence(int sequence) {
		mHiLightSequence = sequence;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the viewer carries a sequence. Cancelled results leave the current
		// highlight alone.
		if (resultCode == RESULT_OK) {
			if (requestCode == WebToonIntentExtraName.REQCODE_HILIGHT_SEQUENCE) {
				// This request code matches runToonViewerActivity. The viewer returns the sequence
				// to highlight when it closes.
				mHiLightSequence = data.getIntExtra("HiLightSequence", -1);
				DebugMsg.v(TAG, "onActivityResult. mHiLightSequence="+mHiLightSequence);
				setHiLightListItem();
			}
		}
	}
	
	private void changeSubscribeBtnText() {
		if (mIsRegSubscribe) {
			mSubscriptionBtn.setText(getResources().getString(R.string.dereg_subscribe));
		} else {
			mSubscriptionBtn.setText(getResources().getString(R.string.reg_subscribe));
		}
	}	
	
	private ToonListItem getToonListItem() {
		return ToonListManager.getInstance().getSelectedItem();
	}
	
	// 연재요일 문자열 생성  ex)월,수,금
	private String getUpdateWeekdayString(int[] weekDayNum) {
		// The order array only sets the display order, Monday first and Sunday last. The
		// weekdayNames array must list names in that same order, because both use index i.
		int[] order = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			 	        Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
			 	        Calendar.SUNDAY };
		String[] weekdayNames = { 
			 getResources().getString(R.string.Monday), getResources().getString(R.string.Tuesday),
			 getResources().getString(R.string.Wednesday), getResources().getString(R.string.Thursday), 
			 getResources().getString(R.string.Friday), getResources().getString(R.string.Saturday),
			 getResources().getString(R.string.Sunday) };
		String weekday = new String();
		int count = 0;
		for (int i=0; i<order.length; i++) {
			if (weekDayNum[order[i]] == 1) {	// exist weekday
				if (count == 0) {
					weekday += weekdayNames[i];
				} else {
					weekday += ("," + weekdayNames[i]);  // ex) 월,수,금
				}
				count++;
			}
		}
		return weekday;
	}
	
	/**
	 * Chooses the finished text or the formatted weekday list, using the same getWeekdayCount()
	 * test that hides the subscription button.
	 */
	private void setUpdateWeekdayString() {
		String updateWeekdayStr;
		if (mToonListItem.getWeekdayCount() == 0) {
			updateWeekdayStr = getResources().getString(R.string.update_finish);
		} else {
			String weekday = getUpdateWeekdayString(mToonListItem.getWeekday());
			updateWeekdayStr = String.format(getResources().getString(R.string.update_weekday_fmt), weekday);
		}
		mUpdateWeekdayTextView.setText(updateWeekdayStr);
	}

	/**
	 * Sets RESULT_OK with ActivityFinish=true on the result before finishing, so the launching
	 * screen receives the flag in its result.
	 */
	public void onNavigation(int navi) {
		requestBeforeActivityFinish();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.FirstToonViewBtn:
			onClickFirstToonViewButton();
			break;
		case R.id.SubscriptionBtn:
			onClickSubscriptionButton();
			break;
		}
	}

	/**
	 * The checks run in a fixed order: storage must be mounted first; then a temp save already
	 * running shows the busy dialog; only otherwise does RangeSettingActivity open. The clicked
	 * flag stays set on the navigation path until onResume clears it.
	 */
	private void onTempSaveButtonClick() {
		if (isSetClickedFlag()) return;
		setClickedFlag(true);
		final ToonImageService toonImageService = ToonImageService.getInstance();
		
		//CHECK SDCARD
		// 외부스토리지(SD카드) 마운트 체크
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if(toonImageService != null && (ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_PROCESSED) )
			{
				// 현재 임시저장이 진행중일 때 분기처리
				showDialog(DIALOG_ID_TEMP_SAVING);

			} else {
				// 범위 설정 페이지로 이동
				Intent intent = new Intent(ContentListActivity.this, RangeSettingActivity.class);
				intent.putExtra("ToonId", mToonListItem.getTitleId());
				intent.putExtra("fromUrlScheme", fromUrlScheme);
				startActivity(intent);
			}
		} else {
			showDialog(DIALOG_ID_INSERT_SDCARD);
		}
	}

	@Override
	public void onTitleButtonClick(int index) {
		switch(index) {
		case TitleView.TITLE_BTN_OHTER_RIGHT:
			onTempSaveButtonClick();
			break;
		}
	}

	/**
	 * Position -1 marks the header thumbnail requested in initContentListActivity. Any other
	 * position is a list row whose bitmap is cached under its sequence number.
	 */
	public void thumbnailDownloaded(ThumbnailRequest request) {
		DebugMsg.v(TAG, "thumbnailDownloaded(). pos="+request.getPosition());
		if (request.getPosition() == -1) {
			mToonThumbView.setThumbnail(request.getBitmap());
		} else {
			Bitmap bm = request.getBitmap();
			DebugMsg.i(TAG, "bm:"+bm);
			if (bm != null) {
				int pos = request.getPosition();
				ToonContentListItem item = ContentListManager.getInstance().get(pos);
				if (item != null) {
					int sequence = item.getSequence();
					// If the first add returns false, cached entries are trimmed using the current
					// visible range and total count, and the add is retried once. The result of
					// the retry is not checked.
					if (!mContentListAdapter.addThubmnailCache(String.valueOf(sequence), pos, bm)) {
						int first = mContentListView.getFirstVisiblePosition();
						int last = mContentListView.getLastVisiblePosition();
						int total = mContentListView.getCount();
						mContentListAdapter.removeThubmnailCache(first, last, total);
						mContentListAdapter.addThubmnailCache(String.valueOf(sequence), pos, bm);
					}
					mContentListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void thumbnailDownloadFailed(ThumbnailRequest request) {}
	
	/**
	 * The progress bar is shown only when a fetch actually starts. The listener is registered
	 * before the request so the response can reach this activity.
	 */
	private void requestContentList() {
		ContentListManager contentListMgr = ContentListManager.getInstance();
		if (contentListMgr.size() <= 0) {
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			contentListMgr.setToonListListener(this);
			if (mToonListItem != null) {
				contentListMgr.requestContentList(mToonListItem.getTitleId());
			}
		}
	}

	/**
	 * No request is made when mThumbnails already has a file for this title and sequence. A bad
	 * URL throws inside the try block, so that row simply gets no request.
	 */
	private void requestThumbnail(String url, int pos, int sequence, IThumbnailListener listener)
	{
		String filePath = mThumbnails.findCachedBitmap(mToonListItem.getTitleId(), sequence);
		if (filePath == null) {
			try {
				DebugMsg.d(TAG, "request thumb. pos="+pos+", url="+url);
				ContentThumbnailRequest req = new ContentThumbnailRequest(mToonListItem.getTitleId(),
						pos, sequence, new URL(url), mThumbnails, listener);
				DataController.getInstance().getToonContentsListThumbnail(req, ReqType.PRIORITY_NORMAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DebugMsg.d(TAG, "not request thumb. pos="+pos+", filePath="+filePath);
		}
	}

	/**
	 * The selection is stored in ContentListManager before the viewer starts. The result code ties
	 * the viewer's reply to the highlight handling in onActivityResult.
	 */
	private void runToonViewerActivity(int position) {
		ContentListManager.getInstance().setSelectContent(position);
		Intent intent = new Intent(ContentListActivity.this, ContentViewerActivity.class);
		intent.putExtra("ToonId", mToonListItem.getTitleId());
		intent.putExtra("fromUrlScheme", fromUrlScheme);
		startActivityForResult(intent, WebToonIntentExtraName.REQCODE_HILIGHT_SEQUENCE);
	}

	/**
	 * Uses the same decision as onItemClick, but for the first-sequence episode. A temp save that
	 * is not deleted and is younger than 604800000 ms opens from storage if storage is mounted and
	 * every page file is present; anything else goes through the network check.
	 */
	private void onClickFirstToonViewButton()
	{
		int firstIndex = ContentListManager.getInstance().getFirstSequenceItemIndex();
		if (firstIndex >= 0) {
			ToonContentListItem item = ContentListManager.getInstance().getFirstSequenceItem(); 
			if (item != null) {
				int tempSaveIndex = 
					TempSaveContentListManager.getInstance().getIndexBySequence(item.getSequence());
				if (tempSaveIndex >= 0) {
					TempSaveContentItem savedItem = 
						TempSaveContentListManager.getInstance().get(tempSaveIndex);
					if (savedItem != null) {
						long lapseOfTime = System.currentTimeMillis() - savedItem.getSaveTime();
						if ( (savedItem.getDeleted()!=1) && (lapseOfTime < 604800000L) ) {
							// CHECK SDCARD
							// 외부스토리지(SD카드) 마운트 체크
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								// showFileNotFoundInSdCard returns true after it has shown the
								// missing-file dialog, and in that case the viewer is not opened.
								if (!showFileNotFoundInSdCard(mToonListItem.getTitleId(), item.getSequence()))
									runToonViewerActivity(firstIndex);
							} else {
								showDialog(DIALOG_ID_INSERT_SDCARD);
							}

						} else {
							checkRunNextActivity(null, firstIndex);
						}
					}
				} else {
					checkRunNextActivity(null, firstIndex);
				}
			}
		}		
	}

	/**
	 * These ids must not collide with the dialog ids defined in BaseActivity, because both sets
	 * are handled by the same onCreateDialog switch.
	 */
	private static final int DIALOG_ID_REG_SUBSCRIBE = 1001;
	private static final int DIALOG_ID_UNREG_SUBSCRIBE = 1002;	
	private static final int DIALOG_ID_SDCARD_FILE_NOT_FOUND = 1003;	
	
	/**
	 * Through showDialog, Android builds each managed dialog once per activity and reuses it, so
	 * the listeners passed here stay the same for that activity's life.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ID_REG_SUBSCRIBE:
			dialog = PopupManager.getRegSubscribe(this, dlgClickListener, dlgKeyListener);
			break;
		case DIALOG_ID_UNREG_SUBSCRIBE:
			dialog = PopupManager.getUnregSubscribe(this, dlgClickListener, dlgKeyListener);
			break;
		case DIALOG_ID_NETWORK_ERROR:
			// In the network error dialog, both OK and releasing back clear the clicked flag and
			// close this screen. Other keys that isNotActionKeyCode matches are consumed.
			dialog = PopupManager.getNetworkErrorDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setClickedFlag(false);
					finish();
				}
			}, new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ( keyCode==KeyEvent.KEYCODE_BACK ) {
						if (event.getAction()==KeyEvent.ACTION_UP) {
							setClickedFlag(false);
							finish();
						}
					}
					else if ( isNotActionKeyCode(keyCode) )
						return true;
					return false;
				}
			});
			break;
		case DIALOG_ID_SDCARD_FILE_NOT_FOUND:
			dialog = getSdcardFileNotFoundDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}	
	
	/**
	 * The stored subscription is changed first and the flag flipped to match, then the label is
	 * updated and a confirmation shown. That dialog's listeners clear the clicked flag.
	 */
	private void onClickSubscriptionButton() {
		if (isSetClickedFlag()) return;
		setClickedFlag(true);

		if (mIsRegSubscribe)
		{
			DataController.getInstance().deleteSubscriptionToon(mToonListItem.getTitleId());
			mIsRegSubscribe = false; 
		} else 
		{
			DataController.getInstance().setSubscriptionToonList(mToonListItem.getTitleId(), mToonListItem.getModifyDate());
			mIsRegSubscribe = true;
		}

		changeSubscribeBtnText();
		if (mIsRegSubscribe)
			showDialog(DIALOG_ID_REG_SUBSCRIBE);
		else
			showDialog(DIALOG_ID_UNREG_SUBSCRIBE);		
	}
	
	/**
	 * Linear scan comparing ids with compareTo, where 0 means the strings are equal. A null list
	 * counts as not subscribed.
	 */
	private boolean isRegSubscribe(String id) {
		ArrayList<MyToonSubscriptionDBHelper.Item> subscribeList = DataController.getInstance().getSubscriptionToonList();
		if (subscribeList != null) {
			for (MyToonSubscriptionDBHelper.Item item : subscribeList) {
				if (id.compareTo(item.id) == 0)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Requests are skipped while paused or destroyed, or when the range is unchanged. Otherwise
	 * pending thumbnail requests are cancelled before the new ones are issued. For example,
	 * scrolling from rows 0–5 to 3–8 cancels the pending ones and issues rows 3 to 8, and any row
	 * already on file is skipped by the per-row overload.
	 */
	private void requestThumbnail(int first, int last) {
		DebugMsg.v(TAG, "requestThumbnail(" + first + ", " + last + ")");
		if (mIsPause || mIsDestroy) return;
		if (mBeforeThumbReqFirst == first && mBeforeThumbReqLast == last) {
			DebugMsg.v(TAG, "same request");
			return;
		}

		DataController.getInstance().cancelThumbnailRequest();
		if (ContentListManager.getInstance().size() > 0) {
			for(int i=first; i<=last; i++) {
				ToonContentListItem item = ContentListManager.getInstance().get(i);
				if (item != null) {
					String url = item.getThumbnailURL();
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
	
	/**
	 * Prevents showDialog from being called while the activity is paused or destroyed.
	 */
	private void showNetworkErrorDialog() {
		if (!mIsPause && !mIsDestroy)
			showDialog(DIALOG_ID_NETWORK_ERROR);
	}
	
	/**
	 * The error dialog appears only when the device is offline or no content is loaded. A failure
	 * while episodes are already shown and the network is up only hides the progress bar.
	 */
	public void onFailedResponse(Request request) {
		DebugMsg.e(TAG, "onFailedResponse()");
		mProgressBar.setVisibility(ProgressBar.GONE);
		ToonApplication app = ToonApplication.getInstance();
		int contentCount = ContentListManager.getInstance().size();
		if (!app.isNetworkConnected() || contentCount<=0)
			showNetworkErrorDialog();
	}
	
	
	/**
	 * The temp-save list is reloaded first so the adapter's saved markers are current. The
	 * highlight waits until the list is non-empty so the sequence can be found.
	 */
	private void updateContentList() {
		if (mToonListItem != null) {
			TempSaveContentListManager.getInstance().updateTempSaveContentList(mToonListItem.getTitleId(), true);
		}
		
		if (ContentListManager.getInstance().size() > 0) {
			if (mHiLightSequence >= 0) {
				setHiLightListItem();
			}
		}
		
		clearThumbnailCache();
		mContentListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs r on the UI thread after the delay, through the handler created in
	 * initContentListActivity.
	 */
	public void postDelayed(Runnable r, int delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	/**
	 * Setting the adapter again before setSelectionFromTop puts the highlighted row at the top.
	 * Resetting the sequence to -1 means it is applied only once.
	 */
	private void setHiLightListItem() {
		int itemIndex = ContentListManager.getInstance().getIndexBySequence(mHiLightSequence);
		mContentListAdapter.setHiLightItem(itemIndex);
		mContentListView.setAdapter(mContentListAdapter);
		mContentListView.setSelectionFromTop(itemIndex, 0);
		mHiLightSequence = -1;
	}

	/**
	 * The temp-save and first-episode buttons are enabled only here, after the list has arrived,
	 * since both depend on its contents.
	 */
	public void postUpdate()
	{
		DebugMsg.d(TAG, "postUpdate()");
		mProgressBar.setVisibility(ProgressBar.GONE);
		updateContentList();
		
		mTitleView.setButtonEnabled(TitleView.TITLE_BTN_OHTER_RIGHT, true);
		mFirstToonViewBtn.setEnabled(true);
	}

	/**
	 * Every scroll event cancels the pending request and posts it again with the newest range.
	 * Only the range still visible 300 ms after the last event is requested. For example,
	 * firstVisibleItem=4 and visibleItemCount=6 give rows 4 to 9.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (visibleItemCount > 0)
		{
			final int firstIndex = firstVisibleItem; 
			final int lastIndex = firstIndex+visibleItemCount-1;
			if (mRequestThumbRunnable == null)
				mRequestThumbRunnable = new RequestThumbnailRunnable();
			mContentListView.removeCallbacks(mRequestThumbRunnable);
			mRequestThumbRunnable.setRequestIndex(firstIndex, lastIndex);
			mContentListView.postDelayed(mRequestThumbRunnable, REQTHUMB_ONSCROLL_INTERVAL);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * A single instance is reused. Each scroll event overwrites its indexes before reposting it,
	 * so run always uses the latest range.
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

	/**
	 * Returns true and shows the missing-file dialog as soon as any page index from 0 to size-1
	 * has no cached bitmap. It returns false when the database has no image list, the list is
	 * empty, or every page is present.
	 */
	protected boolean showFileNotFoundInSdCard(String id, int sequence)
	{
		boolean found = false;
		boolean isNullPath = false;
		ArrayList<MyToonTemporaryDBHelper.ImageItem> imageItems = DataController.getInstance().getTemporaryToonImage(id, sequence);
		if(imageItems != null)
		{
			DebugMsg.e(TAG, "imageItems.size:"+imageItems.size());
			for(int i =0; i< imageItems.size() ; i++)
			{
				if(ToonImageBackground.getInstance().findCachedBitmap(mToonListItem.getTitleId(), sequence, i) == null)
				{
					isNullPath = true;
					break;
				}
			}

			if(isNullPath)
			{
				// SDCARD_FILE_NOT_FOUND
				showDialog(DIALOG_ID_SDCARD_FILE_NOT_FOUND);
				found = true;
			}
		}
		return found;
	}

	/**
	 * OK does nothing beyond the default dismiss. The shared key listener clears the clicked flag
	 * on back.
	 */
	private Dialog getSdcardFileNotFoundDialog()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.title_info);
		ab.setMessage(R.string.sdcard_file_notfound);
		ab.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.setOnKeyListener(dlgKeyListener);
		return ab.create();		
	}

	/**
	 * Chooses between opening a recent, undeleted temp save from storage and the network check.
	 * Taps on a position with no item are ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ToonContentListItem item = ContentListManager.getInstance().get(position); 
		if (item != null) {
			int sequence = item.getSequence();
			int tempSaveIndex = 
				TempSaveContentListManager.getInstance().getIndexBySequence(sequence);
			if (tempSaveIndex >= 0) {
				TempSaveContentItem savedItem = 
					TempSaveContentListManager.getInstance().get(tempSaveIndex);
				if (savedItem != null) {
					long lapseOfTime = System.currentTimeMillis() - savedItem.getSaveTime(); 
					if ( (savedItem.getDeleted() != 1) && (lapseOfTime < 604800000L) ) {
						// CHECK SDCARD
						// 외부스토리지(SD카드) 마운트 체크
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							if (!showFileNotFoundInSdCard(mToonListItem.getTitleId(), 
									savedItem.getSequence()))
								runToonViewerActivity(position);
						} else {
							showDialog(DIALOG_ID_INSERT_SDCARD);
						}
					} else {
						checkRunNextActivity(null, position);
					}
				}
			} else {
				checkRunNextActivity(null, position);
			}
		}
	}

	public void changeDisplay(Object obj, int position) {
		runToonViewerActivity(position);
	}

	/**
	 * Offline shows the error dialog, and Wi-Fi opens the viewer at once. On mobile 3G the viewer
	 * opens directly only when isShow3gPopup() is false; otherwise a confirmation is shown first.
	 * A connection that is neither of these does nothing.
	 */
	public void checkRunNextActivity(Object obj, int position) {
		DebugMsg.i(TAG, "checkRunNextActivity:"+position);
		ToonApplication app = ToonApplication.getInstance();
		if (!app.isNetworkConnected()) {
			showNetworkErrorDialog();
		} else {
			if (app.isWifiConnected()) {
				changeDisplay(null, position);
			} else if (app.isMobile3G()) {
				if( DataController.getInstance().isShow3gPopup() ) {
					showNetworkCheckDialog(position);
				} else {
					changeDisplay(null, position);
				}
			}
		}
	}

	/**
	 * This dialog is built fresh each time rather than managed, so the tapped position is captured
	 * for the OK button.
	 */
	private void showNetworkCheckDialog(final int position) {
		DebugMsg.i(TAG, "showNetworkCheckDialog()");
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getResources().getString(R.string.network_3g_connect_title));
		ab.setMessage(getResources().getString(R.string.network_wifi_not_available));
		ab.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				changeDisplay(null, position);
				dialog.dismiss();
			}
		});
		ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Records that the 3G popup was accepted before opening the viewer.
	 */
	public void onClickPositiveButton(Object obj, int position) {
		DebugMsg.i(TAG, "onClickPositiveButton:"+position);
        ToonApplication.getInstance().setShowOnce3gPopupViewer(true);
		changeDisplay(null, position);
	}

	public void onClickNegativeButton(Object obj, int position)	 {}
	
	/**
	 * The launching intent itself is reused as the result data, with the ActivityFinish flag
	 * added.
	 */
	private void requestBeforeActivityFinish() {
		Intent data = getIntent();
		data.putExtra("ActivityFinish", true);
		setResult(RESULT_OK, data);
	}
	
	/**
	 * Clears the clicked flag when a dialog button is tapped, so the subscription and temp-save
	 * buttons respond again.
	 */
	private DialogInterface.OnClickListener dlgClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setClickedFlag(false);
		}
	};

	/**
	 * Releasing back clears the clicked flag and lets the dialog close. Keys that
	 * isNotActionKeyCode matches return true, so the dialog ignores them.
	 */
	private DialogInterface.OnKeyListener dlgKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ( keyCode==KeyEvent.KEYCODE_BACK ) {
				if (event.getAction()==KeyEvent.ACTION_UP) {
					setClickedFlag(false);
				}
			} else if ( isNotActionKeyCode(keyCode) )
				return true;
			return false;
		}
	};

	public void tempImageDownloaded(ImageRequest request) {}

	/**
	 * Reloads this title's temp-save list when a save finishes, so rows show their saved state
	 * without leaving the screen.
	 */
	public void tempImageDownloadComplete(ImageRequest request) {
		if (mToonListItem != null) {
			TempSaveContentListManager.getInstance().updateTempSaveContentList(mToonListItem.getTitleId(), true);
			mContentListAdapter.notifyDataSetChanged();
		}
	}

	public void tempImageDownloadFailed(ImageRequest request) {
	}

	private TitleView mTitleView;
	private ToonThumbnailView mToonThumbView;
	private Button mFirstToonViewBtn;
	private Button mSubscriptionBtn;
	private ListView mContentListView;
	private ProgressBar mProgressBar;
	/**
	 * Created only in initContentListActivity. postDelayed needs it to be set.
	 */
	private Handler handler;
	private ToonListItem mToonListItem;
	/**
	 * This field is never assigned; the intro text is set on a local TextView in
	 * initContentListActivity.
	 */
	private TextView mIntroTextView;
	private TextView mUpdateWeekdayTextView;
	private ContentThumbnail mThumbnails;
	private ContentListAdapter mContentListAdapter;
	
	/**
	 * Set in onPause and onDestroy and cleared in onResume. These flags block thumbnail requests
	 * and error dialogs while the screen is not active.
	 */
	private boolean mIsPause = false;
	private boolean mIsDestroy = false;
	private boolean mIsRegSubscribe = false;
	/**
	 * The last requested thumbnail range, with -1 meaning none. clearThumbnailCache resets it so
	 * the next range is always fetched.
	 */
	private int mBeforeThumbReqFirst = -1;
	private int mBeforeThumbReqLast = -1;
	private RequestThumbnailRunnable mRequestThumbRunnable;
	/**
	 * The episode sequence to highlight, or -1 for none.
	 */
	private int mHiLightSequence = -1;
	final private static String TAG = "ContentListActivity";
	/**
	 * Delay in milliseconds between the last scroll event and the thumbnail request.
	 */
	private final static int REQTHUMB_ONSCROLL_INTERVAL = 300;

}
