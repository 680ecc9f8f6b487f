/*
 * Shows one episode of a toon, the one selected in ContentListManager, on top of
 * ToonViewerActivity, and moves to the neighbouring episodes in that list. Between onResume and
 * onPause it is the StarScoreManager listener: it requests the episode's star score and shows the
 * returned vote and average. When the image service is already downloading this same episode, it
 * also attaches as a download listener. Before changing episode it checks whether a still-valid
 * temporarily saved copy needs the SD card. The temp-save button leads through storage and network
 * checks to ToonDownloadActivity.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.text.DecimalFormat;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.I3gDialogListener;
import jp.quatenex.webtoon.android.data.IStarScoreListener;
import jp.quatenex.webtoon.android.data.ITempImageListener;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.ui.data.StarScoreItem;
import jp.quatenex.webtoon.android.ui.data.StarScoreManager;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class ContentViewerActivity extends ToonViewerActivity implements ITempImageListener, I3gDialogListener, IStarScoreListener{

	private static String TAG = "ContentToonViewerActivity";
	/**
	 * The episode on screen; the sequence and number getters return -1 while it is null.
	 */
	private ToonContentListItem mContentListItem;

	/**
	 * Set once the download activity has been launched, so changeDisplay starts it only once;
	 * onResume clears it again.
	 */
	private boolean isStartTempSaveFlag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugMsg.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// Null when nothing is selected in the list manager, and then the activity finishes at
		// once.
		mContentListItem = getContentListItem();
		if (mContentListItem == null) {
			finish();
		} else {
			// "0.#" keeps at most one decimal and drops a trailing zero, e.g. 3.0 shows as "3" and
			// 3.46 as "3.5".
			DecimalFormat form = new DecimalFormat("0.#");
			final String starScore = form.format(mContentListItem.getStarScore());
			mToonViewerBar.setStarScore(starScore);

			// This list position drives the moves below: index + 1 is the previous episode and
			// index - 1 the next.
			mContetnListItemIndex = ContentListManager.getInstance().getIndexBySequence(mContentListItem.getSequence());

			updateToonImages();
		}
	}

	private void removeDownloadListener() {
		// Add and remove run while holding the listener object's lock, so they do not interleave
		// with other code locking the same object.
		ToonImageService.DownloadListenerSync listener = ToonImageService.getDownloadListener();
		if (listener != null) {
			synchronized (listener) {
				listener.removeImageDownloadListener(this);
			}
		}
	}

	private void addDownloadListener() {
		DebugMsg.i(TAG, "addDownloadListener()");
		ToonImageService.DownloadListenerSync listener = ToonImageService.getDownloadListener();
		DebugMsg.i(TAG, "listener:" + listener);
		if (listener != null) {
			synchronized (listener) {
				listener.addImageDownloadListener(this);
			}
		}
	}		

	@Override
	public void onPause() {

        // Score state and the manager are torn down on every pause; onResume registers the
        // listener again before asking for the score.
        StarScoreItem.clearItems();

		StarScoreManager.getInstance().setStarScoreListener(null);
		StarScoreManager.destroy();
		DebugMsg.v(TAG, "onPause()");
		removeDownloadListener();	
		super.onPause();
	}

	@Override
	public void onDestroy() {
		DebugMsg.v(TAG, "onDestroy()");
		// Removal repeats here as well as in onPause.
		removeDownloadListener();
		super.onDestroy();
	}	

	@Override
	public void onResume() {
		DebugMsg.d(TAG, "onResume()");
		if(mContentListItem == null) {
			finish();
		} else {

			// The listener is set before the request, so the response reaches this activity
			// through onSucceedResponse or onFailedResponse.
			StarScoreManager.getInstance().setStarScoreListener(this);
			StarScoreManager.getInstance().requestGetStarScore(mToonId, getCurrentNo());
			// Re-arms changeDisplay so the temp-save flow can start again after coming back, for
			// example from ToonDownloadActivity.
			isStartTempSaveFlag = false;

			DebugMsg.i(TAG, "ToonImageService.getImageDownloadStatus:" + ToonImageService.getImageDownloadStatus());
			// The viewer attaches to the running download only at DOWNLOAD_STATUS_PROCESSED, and only when the
			// service is working on this very toon id and episode sequence.
			if ( ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
				ToonImageService service = ToonImageService.getInstance();
				DebugMsg.i(TAG, "service:" + service);
				if (service != null) {
					String id = service.getCurrentId();
					int seq = service.getCurrentSequence();
					DebugMsg.i(TAG, id + ":" + mToonId);
					DebugMsg.i(TAG, seq + ":" + mContentListItem.getSequence());
					if (id.equals(mToonId) && seq == mContentListItem.getSequence()) {
						addDownloadListener();
					} 
				}
			}
			// Passes the index of the last entry in the content list.
			setEnabledPreviousNextButtons(ContentListManager.getInstance().size() - 1);
			updateTempSaveButtonText(mContentListItem.getSequence());

			super.onResume();
		}
	}

	private void setHiLightSequenceOfContentList(int sequence) {
		ContentListActivity fActivity = ContentListActivity.getInstance();
		if (fActivity != null) {
			fActivity.requestHiLightSequence(sequence);
		}
	}

	protected void updateToonImages() {
		DebugMsg.d(TAG, "ToonId=" + mToonId + ", sequence=" + mContentListItem.getSequence());

		// Highlights the episode in ContentListActivity only when an instance of it exists.
		setHiLightSequenceOfContentList(mContentListItem.getSequence());
		setEnabledPreviousNextButtons(ContentListManager.getInstance().size() - 1);
		updateTempSaveButtonText(mContentListItem.getSequence());
		// The current item's sequence, title and image list are handed to the base viewer.
		super.updateToonImages(mContentListItem.getSequence(), mContentListItem.getItemTitle(), mContentListItem.getImages());  
	}

	private ToonContentListItem getContentListItem() {
		return ContentListManager.getInstance().getSelectContentListItem();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_INSERT_SDCARD:
			// Unlike the base dialog, confirming here dismisses the dialog and also finishes the
			// viewer.
			dialog = PopupManager.getInsertSdCardDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}, dlgKeyListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showInsertSDCardPopup() {
		showDialog(DIALOG_ID_INSERT_SDCARD);
	}

	@Override
	protected void updatePreviousSequence() {
		DebugMsg.v(TAG, "updatePreviousSequence()");
		// The previous episode sits one position higher in the list; when the lookup gives null,
		// nothing changes.
		ToonContentListItem previousItem = ContentListManager.getInstance().get(mContetnListItemIndex + 1);
		if (previousItem == null) {
			DebugMsg.e(TAG, "previousItem is null");
			return;
		}

		int previousItemSequence = previousItem.getSequence();
		// A negative index means no temporarily saved copy exists, and the move goes ahead without
		// storage checks.
		int tempSaveIndex = TempSaveContentListManager.getInstance().getIndexBySequence(previousItemSequence);

		if(tempSaveIndex >= 0) {
			TempSaveContentItem tempSaveItem = TempSaveContentListManager.getInstance().get(tempSaveIndex);
			if(tempSaveItem == null) {
				DebugMsg.e(TAG, "savedItem is null");                            
				return;
			}

			// temporarily saved content is kept for seven days
			final long TEMP_SAVE_CONTENT_MIN = 7L * 24 * 60 * 60 * 1000;
			// E.g. an item saved eight days ago gives 691,200,000 ms, which is at least the
			// 604,800,000 ms limit, so it counts as expired.
			final long lapseOfTime = System.currentTimeMillis() - tempSaveItem.getSaveTime();
			final boolean expiredTerm = TEMP_SAVE_CONTENT_MIN <= lapseOfTime;
			final boolean deleted = tempSaveItem.getDeleted() == 1;

			// An expired or deleted saved copy is ignored and the move proceeds as for unsaved
			// content; only a valid one needs the SD card.
			if(expiredTerm || deleted) {
				
			} else {
				// With the card mounted, the move stops when showFileNotFoundInSdCard returns
				// true; without it, the insert-card dialog appears and the move stops.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
					if(showFileNotFoundInSdCard(mToonId, previousItemSequence))
						return;
				} else {
					showInsertSDCardPopup(); 
					return;
				}
			}
		}

		// Index and item change before the score request and updateToonImages, since getCurrentNo
		// and the neighbour lookups read them.
		mContetnListItemIndex++;

		mContentListItem = previousItem;
		// The star score button is disabled while the new episode's score is requested.
		mToonViewerBar.setEnableStarScoreButton(false);
		StarScoreManager.getInstance().requestGetStarScore(mToonId, getCurrentNo());
		updateToonImages();

		requestAllofToonImages();
	}

	@Override
	protected void updateNextSequence() {
		DebugMsg.v(TAG, "updateNextSequence()");
		// Mirrors updatePreviousSequence: the next episode is one position lower in the list, and
		// the same saved-copy checks apply.
		ToonContentListItem nextItem = ContentListManager.getInstance().get(mContetnListItemIndex - 1);
		if (nextItem == null) {
			DebugMsg.e(TAG, "nextItem is null");
			return;
		}

		int nextSequence = nextItem.getSequence();
		int tempSaveIndex = TempSaveContentListManager.getInstance().getIndexBySequence(nextSequence);

		if(tempSaveIndex >= 0) {
			DebugMsg.v(TAG, "tempedNextItem.getSequence:" + nextSequence);
			TempSaveContentItem tempSaveItem = TempSaveContentListManager.getInstance().get(tempSaveIndex);
			if(tempSaveItem == null) {
				DebugMsg.v(TAG, "savedItem is null.");
				return;
			}


			// temporarily saved content is kept for seven days
			final long TEMP_SAVE_CONTENT_MIN = 7L * 24 * 60 * 60 * 1000;
			final long lapseOfTime = System.currentTimeMillis() - tempSaveItem.getSaveTime();
			final boolean expiredTerm = TEMP_SAVE_CONTENT_MIN <= lapseOfTime;
			final boolean deleted = tempSaveItem.getDeleted() == 1;

			if(expiredTerm || deleted) {

			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) ) {
					if(showFileNotFoundInSdCard(mToonId, nextSequence))
						return;
				} else {
					showInsertSDCardPopup();
					return;
				}
			}
		}

		// The index moves down to match the next item before that item becomes current.
		mContetnListItemIndex--;
		mContentListItem = nextItem;
		mToonViewerBar.setEnableStarScoreButton(false);
		StarScoreManager.getInstance().requestGetStarScore(mToonId, getCurrentNo());
		updateToonImages();

		requestAllofToonImages();
	}
	
	@Override
	protected void onTempSaveButtonClick() {

		// While the guard is set, further taps do nothing until a dialog button or
		// onClickPositiveButton clears it.
		if (!isSetClickedFlag()) {			
			setClickedFlag(true);

			ToonImageService toonImageService = ToonImageService.getInstance();

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {

				// Without the service, or when the status is not DOWNLOAD_STATUS_PROCESSED, the download flow starts
				// (network permitting). Otherwise the temp-saving dialog is shown.
				if(toonImageService == null || 
						ToonImageService.getImageDownloadStatus() != ToonImageService.DOWNLOAD_STATUS_PROCESSED)
					checkRunNextActivity(null, R.id.TempSaveBtn);
				else showDialog(DIALOG_ID_TEMP_SAVING);

			} else {
				// This id resolves to this class's own dialog, whose button finishes the viewer.
				showDialog(DIALOG_ID_INSERT_SDCARD); 
			}

		}		
	}

	@Override
	public void onImageScroll(int firstVisibleItem, int visibleItemCount,
			int topLimit, int bottomLimit, int scrollState) {
		super.onImageScroll(firstVisibleItem, visibleItemCount, topLimit, bottomLimit, scrollState);	

	}



	@Override
	protected int getCurrentSequence() {
		// -1 marks that no episode is loaded.
		return mContentListItem == null ? -1 : mContentListItem.getSequence();
	}

	@Override
	protected int getCurrentNo() {
		return mContentListItem == null ? -1 : mContentListItem.getNo();
	}

	@Override
	protected int getNextSequence() {				
		// Next is index - 1; -1 when no such item exists.
		ToonContentListItem nextItem = ContentListManager.getInstance().get(mContetnListItemIndex - 1);
		return nextItem == null ? -1 : nextItem.getSequence();
	}

	@Override
	protected int getPreviousSequence() {
		ToonContentListItem previousItem = ContentListManager.getInstance().get(mContetnListItemIndex + 1);
		return previousItem == null ? -1 : previousItem.getSequence();
	}

	@Override
	public void imageDownloaded(ImageRequest imageRequest) {
		super.imageDownloaded(imageRequest);
	}	

	@Override
	public void tempImageDownloaded(ImageRequest imageRequest) {
	}

	@Override
	public void tempImageDownloadComplete(ImageRequest imageRequest) {
		// The button text is refreshed from the current sequence both when the temp download
		// completes and when it fails.
		updateTempSaveButtonText(mContentListItem.getSequence());
	}

	@Override
	public void tempImageDownloadFailed(ImageRequest imageRequest) {
		updateTempSaveButtonText(mContentListItem.getSequence());
	}



	@Override
	public void changeDisplay(Object data, int changeView) {

		// Only the temp-save button is handled here; other views go to the base class.
		if (changeView == R.id.TempSaveBtn) {

			if(!isStartTempSaveFlag) {
				// The download list is reduced to this single episode before ToonDownloadActivity
				// starts.
				GlobalDownloadContentList.clear();
				GlobalDownloadContentList.add(mContentListItem); 

				// Resetting to DOWNLOAD_STATUS_UNKNOWN means that, until the status changes,
				// onResume does not attach to the service and the temp-save button takes the
				// download path again.
				ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_UNKNOWN);
				Intent intent = new Intent(this, ToonDownloadActivity.class);
				// "notConfirm" is passed as true, and the URL-scheme launch flag is forwarded to
				// the download screen.
				intent.putExtra("notConfirm", true);
				intent.putExtra("fromUrlScheme", fromUrlScheme);
				startActivity(intent);
				isStartTempSaveFlag = true;
			}
		} else {
			super.changeDisplay(data, changeView);
		}
	}

	@Override
	public void checkRunNextActivity(Object data, int changeView) {
		DebugMsg.i(TAG, "checkRunNextActivity:"+changeView);

		if (changeView == R.id.TempSaveBtn) {

			// Without a connection nothing happens here. On mobile data with the 3G popup enabled,
			// this activity becomes the dialog listener, and the positive button leads to
			// changeDisplay through onClickPositiveButton; otherwise changeDisplay runs directly.
			if(isNetworkConnection()) {
				if (!ToonApplication.getInstance().isWifiConnected() && DataController.getInstance().isShow3gPopup())
					ToonApplication.getInstance().showNetworkCheckDialog(this, this, null, changeView);
				else
					changeDisplay(null, changeView);
			}

		} else {
			super.checkRunNextActivity(data, changeView);
		}
	}

	@Override
	public void onClickPositiveButton(Object data, int changeView) {
		DebugMsg.v(TAG, "onClickPositiveButton()");
		// Clears the guard before forwarding, so the temp-save button responds again.
		setClickedFlag(false);
		if (changeView == R.id.TempSaveBtn) {
			changeDisplay(data, changeView);
		} else {
			super.onClickPositiveButton(data, changeView);
		}

	}

	@Override
	public void onClickNegativeButton(Object data, int changeView) {
		DebugMsg.v(TAG, "onClickNegativeButton()");
		super.onClickNegativeButton(data, changeView);

	}

	@Override
	public void onSucceedResponse(Request request) {
		
        DebugMsg.d(TAG, "onSucceedResponse StarScoreItem.getInstance().getVote() == " + StarScoreItem.getInstance().getVote());	
        DebugMsg.d(TAG, "onSucceedResponse StarScoreItem.getInstance().getCnt() == " + StarScoreItem.getInstance().getCnt());	
        DebugMsg.d(TAG, "onSucceedResponse StarScoreItem.getInstance().getAvg() == " + StarScoreItem.getInstance().getAvg());	
		// Vote and average are read from the shared StarScoreItem, not from the request.
		mToonViewerBar.setVoteButton(StarScoreItem.getInstance().getVote());
		mToonViewerBar.setStarScore(StarScoreItem.getInstance().getAvg());
	}

	@Override
	public void onFailedResponse(Request request) {
		
        // A failure only logs the code; the bar keeps its previous values.
        DebugMsg.d(TAG, "onFailedResponse StarScoreItem.getInstance().getCode() == " + StarScoreItem.getInstance().getCode());	
        		
	}

}
