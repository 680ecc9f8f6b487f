/*
 * Shows a temporarily saved toon episode taken from the list in TempSaveContentListManager and
 * lets the user step to the saved items next to it. onCreate reads the selected item and its
 * index, finishes at once if nothing is selected, and otherwise refreshes the buttons and images
 * through the inherited viewer. Moving to the next item lowers the index by one and moving to the
 * previous item raises it by one. Before each move the code checks whether the target is deleted
 * or expired, then whether external storage is mounted and holds the file. A receiver that lives
 * from onCreate to onDestroy closes the screen after a dialog when the storage is unmounted.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class TempSaveContentViewerActivity extends ToonViewerActivity {
	private static final String TAG = "TempSaveContentViewerActivity";
	/**
	 * 다음/이전 항목 만료 팝업 ID
	 */
	static private final int DIALOG_ID_NEXT_ITEM_EXPIRED = 1001;
	/**
	 * Both IDs are mapped to their expired-item dialogs in onCreateDialog; any other ID goes to
	 * the parent class.
	 */
	static private final int DIALOG_ID_PREV_ITEM_EXPIRED = 1002;	
	
	/**
	 * Holds the item on screen; while it is null, getCurrentSequence and getCurrentNo return -1.
	 */
	private TempSaveContentItem mContentListItem = null;
	/**
	 * Keeps the move target between updateNextSequence and the expired dialog's confirm click,
	 * because that listener reads this field instead of fetching the item again.
	 */
	protected TempSaveContentItem nextItem;

	BroadcastReceiver mReceiver = null;

	protected TempSaveContentItem previousItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugMsg.v(TAG, "onCreate()");
		
		/**
		 * sd카드 shutdown 관련 처리
		 */
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		// Unmount broadcasts carry a file URI as their data, so the filter has to name the file
		// scheme to match them.
		intentFilter.addDataScheme("file");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null && action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					DebugMsg.d(TAG, "onReceive() ACTION_MEDIA_UNMOUNTED");
					AlertDialog.Builder ab = new AlertDialog.Builder(TempSaveContentViewerActivity.this);
					ab.setTitle(R.string.title_info);
					ab.setMessage(R.string.sdcard_file_notfound);
					
					// 팝업창이 취소되면 화면을 종료한다.
					ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							TempSaveContentViewerActivity.this.finish();
						}	
					});
					
					ab.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							TempSaveContentViewerActivity.this.finish();
						}
					});
					
					// 팝업창의 키 입력을 막기 위한 리스너
					ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							DebugMsg.i(TAG, "onKey:"+keyCode);
							
							boolean keyUsed = false;
							// Returning true consumes the keys that isNotActionKeyCode accepts, so
							// the dialog ignores them; other keys get the dialog's default
							// handling, and a cancel that way finishes the activity through the
							// cancel listener.
							if(isNotActionKeyCode(keyCode)) {
								DebugMsg.d(TAG, "onKeyDown() !!");
								keyUsed = true;
							} else {
								DebugMsg.i(TAG, "return false");
                            }
                            return keyUsed;
						}
					});
					ab.show();
				}
			}
		};
		registerReceiver(mReceiver, intentFilter);
		
			// The selection has to be set in the manager before this activity starts; with no
			// selection the screen closes without loading anything.
			mContentListItem = TempSaveContentListManager.getInstance().getSelectContentListItem();
			 if (mContentListItem == null) {
				this.finish();			
			} else {
				mContetnListItemIndex = TempSaveContentListManager.getInstance().getSelectContentListItemIndex();
				updateToonImages();
				// Hides the tail view at the end of the image list for saved content.
				mToonViewerBar.toonImagesTailViewSetVisible(false);
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		DebugMsg.v(TAG, "onResume()");
		
		mToonViewerBar.initShowHideToonViewBar();
	}
	
	@Override
	public void onDestroy() {
		DebugMsg.v(TAG, "onDestroy()");
		
		/**
		 * sd카드 shutdown 관련 처리
		 */
		unregisterReceiver(mReceiver);
		
		super.onDestroy();
	}	
    
    @Override
    public void onBackPressed() {
    	// Clears the show-once flag on leaving, so the expired-item dialog asks again the next
    	// time a viewer steps onto an expired item.
    	ToonApplication.getInstance().setShowOnceExpirePopup(false);
    	super.onBackPressed();
    }
    
	/**
	 * 현재 항목으로 버튼 상태와 툰 이미지를 갱신한다.
     */
	private void updateToonImages() {
		// Passes the last valid index, for example 4 for a list of five items, so the parent can
		// enable or disable the previous and next buttons against mContetnListItemIndex.
		setEnabledPreviousNextButtons(TempSaveContentListManager.getInstance().size() - 1);
		updateTempSaveButtonText(mContentListItem.getSequence());
		super.updateToonImages(mContentListItem.getSequence(), mContentListItem.getTitle(), null);
    }
    
    /**
     * The temp-save button does nothing on this screen because the content is already saved.
     */
    @Override
    protected void onTempSaveButtonClick() {
    	// NOP
    }
    
	@Override
	public void imageDownloaded(ImageRequest request) {
        super.imageDownloaded(request);
	}
	
	@Override
	public void onImageScroll(int firstIndex, int visibleCount, int top, int bottom, int height)
	{
		super.onImageScroll(firstIndex, visibleCount, top, bottom, height);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ID_NEXT_ITEM_EXPIRED:
				dialog = getNextItemExpiredDialog();
				break;
			case DIALOG_ID_PREV_ITEM_EXPIRED:
				dialog = getPreviousItemExpiredDialog();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void updateNextSequence() {
		DebugMsg.v(TAG, "updateNextSequence()");
		
			// Next is one index lower; at index 3 the target is index 2. A null result means there
			// is no further item, and the position stays the same.
			nextItem = TempSaveContentListManager.getInstance().get(mContetnListItemIndex - 1);
			if (nextItem == null) {
				// 더 이상 다음 항목이 없음.
				DebugMsg.e(TAG, "nextItem is null");
			} else {
				long lapseOfTime = System.currentTimeMillis() - nextItem.getSaveTime();
				
				// 삭제되었거나 저장 후 7일이 지난 항목
				if ((nextItem.getDeleted() == 1 ) || lapseOfTime >= 604800000L) {
					// Once the user has confirmed the expired dialog, later expired items are
					// shown without asking, and every image is requested again.
					if (ToonApplication.getInstance().isShowOnceExpirePopup()) {
						mContetnListItemIndex--;
						mContentListItem = nextItem;
						
						updateToonImages();
						requestAllofToonImages();
					} else {
						showDialog(DIALOG_ID_NEXT_ITEM_EXPIRED);
					}
					
				} else {
					// 일단, sdcard 문제 부터 처리.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// A true result means the file is missing and a notice has been shown, so
						// the index and the current item are left unchanged.
						if(showFileNotFoundInSdCard(mToonId, nextItem.getSequence())){
							// sd카드에 파일이 없으면 이동하지 않음.
							
						} else {
							 mContetnListItemIndex--;
							 
							 mContentListItem = nextItem;
							 
							 updateToonImages();
						}
					} else {
						showInsertSDCardPopup();
					}
				}
		}
	}
	
	private Dialog getNextItemExpiredDialog() {
		return PopupManager.getTempSaveExpiredDialog(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Setting the flag here makes later expired moves skip this dialog until
				// onBackPressed clears it.
				ToonApplication.getInstance().setShowOnceExpirePopup(true);
				mContetnListItemIndex--;
				mContentListItem = nextItem;
				updateToonImages();
				requestAllofToonImages();
				
			}
		}, dlgClickListener, dlgKeyListener);
	}

	@Override
	protected void updatePreviousSequence() {
		DebugMsg.v(TAG, "updatePreviousSequence()");
		
			// Previous is one index higher, the opposite direction to updateNextSequence; the same
			// expiry and storage checks follow.
			previousItem = TempSaveContentListManager.getInstance().get(mContetnListItemIndex + 1);
			if (previousItem == null) {
				// 더 이상 이전 항목이 없음.
				DebugMsg.e(TAG, "previousItem is null");
			} else {
				long lapseOfTime = System.currentTimeMillis() - previousItem.getSaveTime();
				// 삭제되었거나 저장 후 7일이 지난 항목
				if ((previousItem.getDeleted() == 1 ) || lapseOfTime >= 604800000L) {
					if (ToonApplication.getInstance().isShowOnceExpirePopup()) {
						mContetnListItemIndex++;
						mContentListItem = previousItem;
						
						updateToonImages();
						requestAllofToonImages();
					} else {
						showDialog(DIALOG_ID_PREV_ITEM_EXPIRED);
					}
				} else {
					// 일단, sdcard 문제 부터 처리.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Same rule as for the next item: a missing file keeps the current
						// position.
						if(showFileNotFoundInSdCard(mToonId, previousItem.getSequence())){
							// sd카드에 파일이 없으면 이동하지 않음.
							
						} else {
							 mContetnListItemIndex++;
							 
							 mContentListItem = previousItem;
							 
							 updateToonImages();
						}
					} else {
						showInsertSDCardPopup();
					}
				}
		}
	}
	
	private Dialog getPreviousItemExpiredDialog() {
		return PopupManager.getTempSaveExpiredDialog(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Mirrors the next-item dialog but moves the index up and takes previousItem as
				// the current item.
				ToonApplication.getInstance().setShowOnceExpirePopup(true);
				mContetnListItemIndex++;
				mContentListItem = previousItem;
				updateToonImages();
				requestAllofToonImages();
			}
		}, dlgClickListener, dlgKeyListener);
	}

	/**
	 * SD카드가 없음을 알리는 팝업을 표시한다.
	 */
	private void showInsertSDCardPopup() {
		showDialog(DIALOG_ID_INSERT_SDCARD);
	}

	@Override
	protected int getCurrentSequence() {
		// getCurrentNo returns the same sequence value; both give -1 before an item is loaded.
		return (mContentListItem == null) ? -1 : mContentListItem.getSequence();
	}
	
	@Override
	protected  int getCurrentNo() {
		return (mContentListItem == null) ? -1 : mContentListItem.getSequence();
	}

	@Override
	protected int getNextSequence() {
		// Only looks at the neighbour to report its sequence, or -1 at the end, without moving the
		// index; the local variable hides the field of the same name.
		TempSaveContentItem nextItem = TempSaveContentListManager.getInstance().get(mContetnListItemIndex - 1);
		return (nextItem == null) ? -1 : nextItem.getSequence();
	}

	@Override
	protected int getPreviousSequence() {
		// Looks at index + 1 without moving and returns -1 when there is no earlier item.
		TempSaveContentItem previousItem = TempSaveContentListManager.getInstance().get(mContetnListItemIndex + 1);
		return (previousItem == null) ? -1 : previousItem.getSequence();
	}
}
