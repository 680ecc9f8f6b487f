/*
 * Abstract base screen for viewing a chapter as a vertical strip of images, where subclasses
 * supply the chapter order and move between chapters. A chapter is loaded through
 * updateToonImages, which takes images either from the temporary-save database (with cached file
 * paths while the save is still valid) or from the given content list, and hands them to the
 * scroll view. Image requests start in onResume and are cancelled in onPause, and scroll callbacks
 * request single images as they come into view. The previous/next buttons go through showPopup and
 * checkRunNextActivity, which may show a network or mobile-data dialog before calling
 * updatePreviousSequence or updateNextSequence. SNS buttons open a dialog activity whose result
 * leads to the Twitter or Facebook login or posting screens.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import java.util.ArrayList;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.I3gDialogListener;
import jp.quatenex.webtoon.android.data.IImageListener;
import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.data.ToonImageBackground;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.sns.FacebookDefine;
import jp.quatenex.webtoon.android.sns.FacebookUtil;
import jp.quatenex.webtoon.android.sns.TwitterUtil;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.customview.ToonViewerBar;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.ui.toonview.ToonImageItem;
import jp.quatenex.webtoon.android.ui.toonview.ToonImageList;
import jp.quatenex.webtoon.android.ui.toonview.ToonImagesScrollView;
import jp.quatenex.webtoon.android.ui.toonview.ToonImagesView;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * 画像ビューア画面の基底クラスです。
 */
public abstract class ToonViewerActivity extends BaseActivity 
			implements	
			View.OnClickListener, 
			ToonImagesView.IOnImageScrollListener,
			CompoundButton.OnCheckedChangeListener,
			IImageListener,
			I3gDialogListener {
	private static String TAG = ToonViewerActivity.class.getSimpleName();
	
	protected ToonViewerBar 			mToonViewerBar;
	protected ToonImagesScrollView     	mToonImagesScrollView;
	protected ToonImageList				mToonImageList;
	private Handler						mHandler;
	
	/**
	 * Id handled by onCreateDialog; imageDownloadFailed shows it when the image at position 0
	 * fails after all retries, and its button closes this screen.
	 */
	private final static int DIALOG_ID_FIRST_TOON_FAILED = 14;
	
	protected String 		mToonId;
	
	/**
	 * Request code for SnsDialogActivity; onActivityResult reads its result to choose Twitter or
	 * Facebook.
	 */
	private final int REQUEST_CODE_SNS_DIALOG	= 2000;
	protected ProgressBar	mProgressBar;
	
	/**
	 * Compared with 0 and with the last index in setEnabledPreviousNextButtons; subclasses are
	 * expected to keep it in step with the shown chapter.
	 */
	protected int 			mContetnListItemIndex;	// (リスト内の位置)
	/**
	 * Temporary-save record for the current sequence, or null; set by updateToonImages and read in
	 * onImageScroll to decide whether scrolling to the top marks the chapter as read.
	 */
	protected MyToonTemporaryDBHelper.ContentItem mTempSaveContent;
	/**
	 * Reused for every chapter: it is cleared and refilled by updateTempSaveToonImages, and the
	 * same list is handed to mToonImageList.
	 */
	private ArrayList<ToonImageItem> mTempSaveToonImageItems;
	
	/**
	 * Set only by onBackPressed and cleared by requestAllofToonImages; cancelRequest uses it to
	 * choose the paused state over the canceled one.
	 */
	private boolean 		mIsCancelRequest                   	= false;
    /**
     * Start at -1, so the first scroll callback at index 0 never matches them and always counts as
     * a new position.
     */
    private int    			mBeforeRequestTopIndex             	= -1;
    private int    			mBeforeRequestBottomIndex          	= -1;
	
    /**
     * Guards setReadToon so the read list is written at most once per chapter; updateToonImages
     * resets it.
     */
    private boolean 		isFirstSavedReadToon				= false;
    /**
     * Set in onPause and cleared at the end of onResume.
     */
    private boolean 		onPause								= false;
    
    public boolean isOnPause() 
    {
		return onPause;
	}

	public void setOnPause(boolean onPause) 
	{
		this.onPause = onPause;
	}
    
    
    /***************************************************************************
	 * Abstract Function
	 **************************************************************************/
	/** 前チャプターへ移動 */
	protected abstract void
	updatePreviousSequence();
	
	/** 次チャプターへ移動 */
	protected abstract void
	updateNextSequence();
	
	/** 仮保存 */
	protected abstract void
	onTempSaveButtonClick();
	
	/** 現在のチャプタ番号 **/
	protected abstract int
	getCurrentNo();
	/** 現在のチャプター情報(連番) */
	protected abstract int getCurrentSequence();
	protected abstract int getPreviousSequence();
	protected abstract int getNextSequence();
	
    
    /***************************************************************************
	 * Override function
	 **************************************************************************/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        DebugMsg.v(TAG, "onCreate()");
        
        setContentView(R.layout.toon_viewer);
        mHandler = new Handler();

        Intent intent = getIntent();
        mToonId = intent.getStringExtra("ToonId");
        
        mProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
        mProgressBar.setVisibility(View.GONE); // 最初だけ表示されるのを抑制する
        
        // トゥーンビューアーバーの初期化
        mToonViewerBar = (ToonViewerBar)findViewById(R.id.ToonViewerBar);
        mToonViewerBar.setOnClickListener(this);
        mToonViewerBar.setOnCheckedChangeListener(this);
        // Returning true consumes the key, so only the back key travels on to the activity while
        // the bar has focus.
        mToonViewerBar.setOnKeyListener(new View.OnKeyListener()
        {
        	@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
        	{	
        		DebugMsg.v(TAG, "onKey(), keyCode=" + keyCode + ", event=" + event);
        		// 戻るキー以外はここで消費する
        		if (keyCode == KeyEvent.KEYCODE_BACK)
        			return false;
        		return true;
        	}
        });
        
        mToonImagesScrollView = (ToonImagesScrollView)findViewById(R.id.ToonImagesScrollView);
        mToonImagesScrollView.setOnClickListener(this);
        mToonImagesScrollView.setOnImageScrollListener(this);
        mToonImagesScrollView.setImageListener(this);
        
        mToonImageList = new ToonImageList();
        mTempSaveToonImageItems = new ArrayList<ToonImageItem>();
    }

	/**
	 * 画面の表示が回転した場合
	 * 
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	
    	DebugMsg.v(TAG, "onConfigurationChanged()");
    	DebugMsg.v(TAG, "newConfig.orientation=" + newConfig.orientation );
    	if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) 
    	{
    		DebugMsg.i(TAG, "=== Configuration.ORIENTATION_PORTRAIT !!! ===");
    	} 
    	else if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) 
    	{
    		DebugMsg.i(TAG, "=== Configuration.ORIENTATION_LANDSCAPE !!! ===");
    	}
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// fromUrlScheme is inherited; when set, both list managers are switched into URL-scheme
		// mode on each resume.
		if(fromUrlScheme)
		{
			ToonListManager.setUrlScheme(true);
			ContentListManager.setUrlScheme(true);
		}
		DebugMsg.v("TEST", "TOONVIEWERonResume()=" +isOnPause());
	
		setClickedFlag(false);
		// Pairs with cancelRequest in onPause: requests are dropped when the screen leaves the
		// foreground and issued again here.
		requestAllofToonImages();
		
		mToonViewerBar.initShowHideToonViewBar();
		setOnPause(false);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();		
		DebugMsg.v(TAG, "onPause()");	
		DebugMsg.v("TEST", "TOONVIEWEonPause");		
		cancelRequest();
		setOnPause(true);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		DebugMsg.v(TAG, "+onDestroy()");	
		
		// Releases the scroll view's resources first, then clears the image cache that
		// updateToonImages also clears on each chapter change.
		mToonImagesScrollView.destroyResources();		
		ToonImage.getInstance().cleanCachedData();
		
		DebugMsg.v(TAG, "-onDestroy()");
	}

	private void cancelRequest()
	{
		DebugMsg.v(TAG, "cancelRequest()");
		// After a back press the pending requests get STATE_PAUSED, and in every other case
		// STATE_CANCELED; cancelRequestAll applies that state to all pending requests.
		int cancelState = mIsCancelRequest ? ReqType.STATE_PAUSED : ReqType.STATE_CANCELED;
		DebugMsg.v(TAG, "cancelRequest.ReqType:" + cancelState);
		DataController.getInstance().cancelRequestAll(cancelState);
	}
	
	protected void
	requestAllofToonImages() 
	{
		DebugMsg.v(TAG, "requestAllofToonImages()");
		// Clears the back-press mark, so a later pause cancels requests again instead of pausing
		// them.
		mIsCancelRequest = false;
		
		// SDカードがマウントされている場合のみ、トゥーンイメージをリクエストします
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		    mToonImagesScrollView.requestAllOfToonImages();
	}
	
	/**
	 * Loads one chapter into the viewer. A valid temporary save sets the list into temp-save mode
	 * and hides the progress bar; an expired one still takes its images from the database, but
	 * without file paths and with the progress bar shown. With no save, the given
	 * contentToonImages are used. In every case the bar texts, toon id and sequence are updated
	 * and the list is handed to the scroll view.
	 */
	protected void
	updateToonImages(int sequence, String title, ArrayList<ToonImage> contentToonImages) 
	{
		// Resets the once-per-chapter guard so the new chapter can be marked as read again.
		isFirstSavedReadToon = false;
		ToonImage.getInstance().cleanCachedData();

		mTempSaveContent = getTempSavedItem(sequence);
		if (mTempSaveContent != null) 
		{
			boolean isExpired = isExpiredContent(mTempSaveContent);
			if (isExpired) 
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mToonImageList.setTempSaveContent(false);
			} 
			else 
			{
				mProgressBar.setVisibility(View.GONE);
				mToonImageList.setTempSaveContent(true); // 仮保存コンテンツ
			}
			
			updateTempSaveToonImages(sequence, isExpired);
		} 
		else 
		{
			mProgressBar.setVisibility(View.VISIBLE);
			mToonImageList.setTempSaveContent(false);
			mToonImageList.setToonImages(contentToonImages);
		}
		mToonViewerBar.setSequenceText(sequence);
		mToonViewerBar.setTitleText(title);
		
		mToonImageList.setToonId(mToonId);
		mToonImageList.setSequence(sequence);
		mToonImagesScrollView.setToonImages(mToonImageList);
		DebugMsg.d(TAG, "setViewerBarsetViewerBar");
	}

	/**
	 * Lays the saved images out top to bottom: each rectangle starts at x 0, is as wide as its
	 * image and begins where the one before ended. With heights 100 and 200, the rectangles are
	 * (0,0,w1,100) and (0,100,w2,300). When the database returns null, mToonImageList keeps
	 * whatever items it already had.
	 */
	private void updateTempSaveToonImages(int sequence, boolean isExpired)
	{
		ArrayList<MyToonTemporaryDBHelper.ImageItem> imageItems = DataController.getInstance().getTemporaryToonImage(mToonId, sequence);
		if (imageItems != null) 
		{
			DebugMsg.i(TAG, "ToonId=" + mToonId + ", seq=" + sequence + ", getTemporaryToonImage().size()=" + imageItems.size());
			mTempSaveToonImageItems.clear();
			
			int left = 0;
			int top = 0;
			int right;
			int bottom = 0;
			for (int i = 0; i < imageItems.size(); i++) 
			{
				MyToonTemporaryDBHelper.ImageItem imageItem = imageItems.get(i);
				right = imageItem.imageWidth;
				top = bottom;
				bottom += imageItem.imageHeight;
				ToonImageItem toonImageItem = new ToonImageItem(null, new Rect(left, top, right, bottom));
				toonImageItem.setUrl(imageItem.imageUrl);
				// Cached file paths are looked up by image index only while the save is valid;
				// expired items carry just their URL.
				if (!isExpired) 
				{
					String filePath = ToonImageBackground.getInstance().findCachedBitmap(mToonId, sequence, i);
					toonImageItem.setFilePath(filePath);
				}
				mTempSaveToonImageItems.add(toonImageItem);
			}

			mToonImageList.setToonImageItems(mTempSaveToonImageItems);
		}
	}


	/**
	 * Linear search of the saved-content list for this toon; returns the first entry with a
	 * matching sequence, or null when the list is null or has no match.
	 */
	private MyToonTemporaryDBHelper.ContentItem getTempSavedItem(int sequence) 
	{
		ArrayList<MyToonTemporaryDBHelper.ContentItem> tempSaveList = DataController.getInstance().getTemporaryToonContentList(mToonId);
		if (tempSaveList != null) 
		{
			for (MyToonTemporaryDBHelper.ContentItem item : tempSaveList) 
			{
				if (item.sequence == sequence) 
				{
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 604800000 ms is 7 × 24 × 3600 × 1000, that is seven days; reaching exactly seven days
	 * already counts as expired.
	 */
	protected boolean isExpiredContent(MyToonTemporaryDBHelper.ContentItem item) 
	{
		long curTime = System.currentTimeMillis();
		// 保存から7日経過、または削除済みなら期限切れ
		return ((curTime - item.savedDate) >= 604800000L) || item.deleted != 0;
	}

	/**
	 * Same seven-day test as isExpiredContent, but it reads TempSaveContentListManager rather than
	 * the database and treats only deleted == 1 as deleted.
	 */
	protected boolean isTempSaveContent(int sequence)
	{
		boolean isSaved = false;
		int tempSaveIndex = TempSaveContentListManager.getInstance().getIndexBySequence(sequence);
		if (tempSaveIndex >= 0) 
		{
			TempSaveContentItem savedItem = TempSaveContentListManager.getInstance().get(tempSaveIndex);
			if (savedItem != null) 
			{
				long lapseOfTime = System.currentTimeMillis() - savedItem.getSaveTime();
				if ((savedItem.getDeleted() != 1) && (lapseOfTime < 604800000L))
					isSaved = true;
			}
		}
		
		return isSaved;
	}
	
	/**
	 * Previous is disabled when the index equals lastItemIndex and Next when it is 0, so the list
	 * runs from the newest chapter at 0 to the oldest at lastItemIndex. With a single chapter
	 * (lastItemIndex 0) both buttons are disabled.
	 */
	protected void
	setEnabledPreviousNextButtons(int lastItemIndex)
	{
		if(mContetnListItemIndex == lastItemIndex) 
		{
			mToonViewerBar.setButtonEnabled(R.id.PreviousBtn, false);
			mToonViewerBar.setFirstSequence(true);
		}
		else 
		{
			mToonViewerBar.setButtonEnabled(R.id.PreviousBtn, true);
			mToonViewerBar.setFirstSequence(false);
		}
		if(mContetnListItemIndex == 0) 
		{
			mToonViewerBar.setButtonEnabled(R.id.NextBtn, false);
			mToonViewerBar.setLastSequence(true);
		}
		else 
		{
			mToonViewerBar.setButtonEnabled(R.id.NextBtn, true);
			mToonViewerBar.setLastSequence(false);
		}
	}
	
	/**
	 * A saved chapter hides the save button and shows an expired or saved label in its place; an
	 * unsaved one shows the button again.
	 */
	public void updateTempSaveButtonText(int sequence) 
	{
		DebugMsg.i(TAG, "updateTempSaveButtonText:" + sequence);
		MyToonTemporaryDBHelper.ContentItem item = getTempSavedItem(sequence);
		if (item != null) 
		{
			mToonViewerBar.setVisibility(R.id.TempSaveBtn, View.GONE);
			if (isExpiredContent(item)) 
			{
				mToonViewerBar.setTempSaveText(R.string.expired_time_over);
			} 
			else 
			{
				mToonViewerBar.setTempSaveText(R.string.temp_saved);
			}
		} 
		else 
		{
			mToonViewerBar.setVisibility(R.id.TempSaveBtn, View.VISIBLE);
		}
	}

	/**
	 * チャプターの既読リストにセットします。
	 * @param sequence
	 */
	protected void setReadToon(int sequence)
	{
		if(!isFirstSavedReadToon)
		{
			DebugMsg.v(TAG, "setReadToon:" + mToonId + "," + sequence);
			DataController.getInstance().setReadToonList(mToonId, sequence);
			isFirstSavedReadToon = true;
		}
	}
	
	/**
	 * Chooses how to change chapter. A valid temporary save switches straight away with no network
	 * check. An expired or deleted save goes through checkRunNextActivity only in
	 * ContentViewerActivity, while other subclasses switch directly. An unsaved chapter always
	 * goes through checkRunNextActivity. If the index is found but get returns null, nothing
	 * happens.
	 */
	private void showPopup(int sequence, int btnId)
	{
		DebugMsg.i(TAG, "showPopup:" + sequence + "," + btnId);
		int tempSaveIndex = TempSaveContentListManager.getInstance().getIndexBySequence(sequence);
		DebugMsg.i(TAG, "tempSaveIndex:" + tempSaveIndex);

		if (tempSaveIndex >= 0) 
		{
			TempSaveContentItem savedItem = TempSaveContentListManager.getInstance().get(tempSaveIndex);
			if (savedItem != null) 
			{
				long lapseOfTime = System.currentTimeMillis() - savedItem.getSaveTime();
				if (savedItem.getDeleted() == 1 || lapseOfTime >= 604800000L)
				{
					DebugMsg.i(TAG, "this:" + this);
					if(this instanceof ContentViewerActivity) 
					{
						if(btnId == R.id.PreviousBtn)
						{
							checkRunNextActivity(null, R.id.PreviousBtn);
						}
						else if(btnId == R.id.NextBtn)
						{
							checkRunNextActivity(null, R.id.NextBtn);
						}
					}
					else
					{
						if(btnId == R.id.PreviousBtn)
						{
							updatePreviousSequence();
						}
						else if(btnId == R.id.NextBtn)
						{
							updateNextSequence();
						}						
					}
				}
				else 
				{
					if(btnId == R.id.PreviousBtn)
					{
						updatePreviousSequence();
					}
					else if(btnId == R.id.NextBtn)
					{
						updateNextSequence();
					}
				}
			}
		}
		else
		{
			if(btnId == R.id.PreviousBtn)
			{
				checkRunNextActivity(null, R.id.PreviousBtn);
			}
			else if(btnId == R.id.NextBtn)
			{
				checkRunNextActivity(null, R.id.NextBtn);
			}
		}
	}
	

	/**
	 * Cancels the current chapter's requests before switching; a previous sequence of 0 or less
	 * means there is none, so the click does nothing more.
	 */
	private void onPreviousButtonClick() 
	{
		DebugMsg.v(TAG, "onPreviousButtonClick()");
		cancelRequest();
		int previousSequence = getPreviousSequence();
		if (previousSequence > 0) 
		{
			showPopup(previousSequence, R.id.PreviousBtn);
		}
	}

	private void onNextButtonClick() 
	{
		DebugMsg.v(TAG, "onNextButtonClick()");
		cancelRequest();
		int nextSequence = getNextSequence();
		if (nextSequence > 0) 
		{
			showPopup(nextSequence, R.id.NextBtn);
		}
	}
	

	/**************************************
	 * Implements View.OnClickListener
	 **************************************/
    @Override
	public void 
	onClick(View v)
	{
		DebugMsg.v(TAG, "onClick()");
		switch(v.getId())
    	{
		// The bar's show/hide state is reset before the subclass performs the save.
		case R.id.TempSaveBtn:			
			// 仮保存処理
			mToonViewerBar.initShowHideToonViewBar();
        	onTempSaveButtonClick();
			break;
        
        case R.id.CommentActivityStarScoreSubmitBtn:
        	Intent intent = new Intent(this, MarkBoxActivity.class);
        	intent.putExtra("ToonId", mToonId);
        	intent.putExtra("currentNo", getCurrentNo()); // 基準面
        	
        	startActivity(intent);
        	break;
        	
        case R.id.CommentActivitySnsBtn:
			Intent snsIntent = new Intent(this, SnsDialogActivity.class);
			// CLEAR_TOP keeps a single SNS dialog on the stack; its choice comes back through
			// onActivityResult.
			snsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(snsIntent, REQUEST_CODE_SNS_DIALOG);
			break;
		
		case R.id.ToonImagesScrollView:
			mToonViewerBar.toggleShowAndHideBar();
			break;
			
		case R.id.PreviousBtn:
			onPreviousButtonClick();
			// Resetting the end state lets initShowHideToonViewBar show the bar again for the new
			// chapter.
			mToonViewerBar.setOnEnd(false);//状態をリセットして下の処理で表示させる
			mToonViewerBar.initShowHideToonViewBar();
			break;
			
		case R.id.NextBtn:
			onNextButtonClick();
			mToonViewerBar.setOnEnd(false);
			mToonViewerBar.initShowHideToonViewBar();
			break;
        }		
	}

	@Override
	public void onBackPressed() 
	{
		DebugMsg.i(TAG, "onBackPressed()");
    	// Makes the cancelRequest in the coming onPause pause requests rather than cancel them,
    	// and resets the show-once mobile-data flag so the next viewer asks again.
    	mIsCancelRequest = true;
		ToonApplication.getInstance().setShowOnce3gPopupViewer(false);
		super.onBackPressed();
	}
	
	
	/**************************************
	 * Implements ToonImagesScrollView.IOnImageScrollListener
	 **************************************/
	@Override
	public void 
	onImageScroll(int firstIndex, int visibleCount, int top, int bottom, int height)
	{
		DebugMsg.v(TAG, "onImageScroll(" + firstIndex + ", " + visibleCount + ")");
		
		// Validation -----------
		if ( firstIndex < 0 ) 
		{
			DebugMsg.e(TAG, "onImageScroll( firstIndex="+firstIndex+" )");
			return;
		}
		//---------------------
		
		if (mTempSaveContent != null && firstIndex == 0) 
		{
			boolean isExpired = isExpiredContent(mTempSaveContent);
			if (!isExpired) // 有効期限以内なら既読にする
			{
				setReadToon(getCurrentSequence());
			}
		}
		
		DebugMsg.d(TAG, "visibleCount="+visibleCount+", top="+firstIndex);
		if (visibleCount == 1 && firstIndex == 0 && mBeforeRequestTopIndex != firstIndex) 
		{
			// With the SD card mounted, requestAllofToonImages has already asked for every image,
			// so the single top image is requested here only when the card is not mounted.
			if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
				DebugMsg.v(TAG, "1, requestToonImage("+firstIndex+")" );
				mToonImagesScrollView.requestToonImage(firstIndex);
			}
		} 
		else if (visibleCount == 2 && mBeforeRequestTopIndex == firstIndex && mBeforeRequestBottomIndex != firstIndex + 1) 
		{
			DebugMsg.v(TAG, "2, requestToonImage("+(firstIndex+1)+")" );
			mToonImagesScrollView.requestToonImage(firstIndex + 1);
			
			mBeforeRequestBottomIndex = firstIndex + 1;
		} 
		else if (visibleCount == 2 && mBeforeRequestTopIndex != firstIndex) 
		{
			DebugMsg.v(TAG, "3, requestToonImage("+firstIndex+")" );
			mToonImagesScrollView.requestToonImage(firstIndex);
			mToonImagesScrollView.requestToonImage(firstIndex + 1);
			
			mBeforeRequestBottomIndex = firstIndex + 1;
		}
		
		// Updated on every valid callback, including ones that requested nothing, so the branch
		// tests above compare against the previous callback's top.
		mBeforeRequestTopIndex = firstIndex;
		
		// Reaching the very bottom while the info bar is hidden marks the end and toggles the bar
		// into view.
		if (bottom == height && !mToonViewerBar.isShowInfoBar()) 
		{
			mToonViewerBar.setOnEnd(true);
			mToonViewerBar.toggleShowAndHideBar();
		}		
	}

	
	/**************************************
	* Implements OnCheckedChangeListener
	**************************************/
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		DebugMsg.d(TAG, "onCheckedChanged isChecked == " + isChecked);
		
		// The state is stored only when it differs from the saved setting, so an unchanged value
		// is not written again.
		if (buttonView.getId() == R.id.AutoRotateBtn)
		{
			// Unchecked locks the screen to portrait, checked lets the system choose.
			// CompoundButton notifies only on a real change, so setting the same state does not
			// call this again. The choice is kept as the auto-rotate setting; the bar also hands
			// over the stored value when the viewer opens, which needs no writing back.
			if (isChecked != DataController.getInstance().getAutoRotate())
				DataController.getInstance().setAutoRotate(isChecked);
			if (isChecked == false) 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				buttonView.setChecked(false);				
			}
			else 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				buttonView.setChecked(true);
			}		
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{			
			case DIALOG_ID_FIRST_TOON_FAILED:
				dialog = PopupManager.getNetworkErrorDialog(this, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
                        // Resets the click guard and cancels outstanding requests before closing,
                        // because without the first image the chapter cannot be shown.
                        setClickedFlag(false);
                        cancelRequest();
                        finish();
					}
	
				}, null
				);
				break;
			default:
				// Other ids, such as DIALOG_ID_NETWORK_ERROR, are built by the base class.
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	@Override
	public void imageDownloadComplete(ImageRequest request) 
	{
	}

	/**
	 * After the last retry, a failed first image closes the screen through its dialog; later
	 * images show the network dialog only when the device is offline and otherwise fail without a
	 * message.
	 */
	@Override
	public void imageDownloadFailed(ImageRequest request) 
	{
		// Each retry uses up one count, resets the state to ReqType.STATE_NONE and queues the request
		// again; only when no retries are left is the failure shown.
		if (request.getRetryCount() > 0) 
		{
			request.useRetryCount();
			request.setState(ReqType.STATE_NONE);
			DataController.getInstance().getToonImage(request, ReqType.PRIORITY_HIGH);
		} 
		else
		{
			mProgressBar.setVisibility(View.GONE);
			if (request.getPosition() == 0) 
			{
				showDialog(DIALOG_ID_FIRST_TOON_FAILED);
			} 
			else 
			{
				if (!ToonApplication.getInstance().isNetworkConnected()) 
				{
					showDialog(DIALOG_ID_NETWORK_ERROR);
				}
			}
		}
	}

	@Override
	public void imageDownloaded(ImageRequest request) 
	{
		DebugMsg.v(TAG, "imageDownloaded(), pos = " + request.getPosition());
		// Only the first image matters here: it ends the loading indicator and marks the chapter
		// as read, at most once because of setReadToon's guard.
		if (request.getPosition() == 0) 
		{
			mProgressBar.setVisibility(View.GONE);
			setReadToon(getCurrentSequence());
		}
	}

	
	/**
	 * ネットワークをチェックします。
	 * 
	 * ネットワークが接続していない場合はダイアログで通知します。
	 * 
	 * @result true: 接続している場合、false: ネットワークが接続していない場合
	 */
	protected boolean isNetworkConnection()
	{
		DebugMsg.i(TAG, "isNetworkConnection()");
		boolean isConnected = true;
		ToonApplication app = ToonApplication.getInstance();
		
		if( !app.isNetworkConnected() ) 
		{
			isConnected = false;
			
			showDialog(DIALOG_ID_NETWORK_ERROR);
		}
		else 
		{
			isConnected = true;
		}
		return isConnected;
	}

	/**
	 * Here position carries a button id, not a list position, and only the Previous and Next ids
	 * change the chapter.
	 */
	@Override
	public void changeDisplay(Object obj, int position) 
	{
		if(position == R.id.PreviousBtn)
		{
			updatePreviousSequence();
		}
		else if(position == R.id.NextBtn)
		{
			updateNextSequence();
		}	
	}

	/**
	 * Offline ends here, after isNetworkConnection has shown its dialog. On Wi-Fi, with the
	 * mobile-data popup turned off, or once it was accepted in this viewer, the chapter changes at
	 * once; otherwise the popup is shown and its answer arrives in onClickPositiveButton or
	 * onClickNegativeButton.
	 */
	@Override
	public void checkRunNextActivity(Object obj, int position) 
	{
		DebugMsg.i(TAG, "checkRunNextActivity:" + position);
		if (isNetworkConnection())
		{
			ToonApplication app = ToonApplication.getInstance();
			if (!app.isWifiConnected() && DataController.getInstance().isShow3gPopup() && !app.isShowOnce3gPopupViewer())
				app.showNetworkCheckDialog(this, this, obj, position);
			else
				changeDisplay(obj, position);
		}
	}

	@Override
	public void onClickPositiveButton(Object obj, int position) 
	{
		DebugMsg.i(TAG, "onClickPositiveButton:" + position);
		// Remembers the acceptance so later chapter changes skip the popup until onBackPressed
		// resets it.
		ToonApplication.getInstance().setShowOnce3gPopupViewer(true);
		changeDisplay(obj, position);
	}

	@Override
	public void onClickNegativeButton(Object obj, int position) 
	{
		DebugMsg.v(TAG, "onClickNegativeButton()");
		// Declining leaves the chapter unchanged and only releases the click guard so buttons
		// respond again.
		setClickedFlag(false);
	}	
	

	/**
	 * mHandler is created in onCreate, so a runnable posted before that is dropped silently.
	 */
	public void post(Runnable r) 
	{
		if (mHandler != null) 
		{
			mHandler.post(r); 
		}
	}

	/**
	 * Returns true and shows an information dialog when at least one saved image of the chapter
	 * has no cached file; returns false when the database has no images or every file is present.
	 */
	protected boolean showFileNotFoundInSdCard(String id, int sequence) 
	{
		boolean found = false;
		boolean isNullPath = false;

		ArrayList<MyToonTemporaryDBHelper.ImageItem> imageItems = DataController.getInstance().getTemporaryToonImage(id, sequence);
		if (imageItems != null) 
		{
			DebugMsg.e(TAG, "imageItems.size:" + imageItems.size());
			for (int i=0; i < imageItems.size(); i++) 
			{
				String path = ToonImageBackground.getInstance().findCachedBitmap(id, sequence, i);
				if (path == null) 
				{
					isNullPath = true;
					break;
				}
			}
			
			DebugMsg.i(TAG, "isNullPath:" + isNullPath);

			if (isNullPath) 
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(R.string.title_info);
				ab.setMessage(R.string.sdcard_file_notfound);
				ab.setPositiveButton(R.string.OK, new Dialog.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						//Do nothing
					}
				});
				ab.setOnKeyListener(dlgKeyListener);
				ab.show();
				found = true;
			}
		}
		
		return found;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
		// Result from TwitterLoginActivity: code 1 opens the write screen, while codes 3 and 4
		// each show their own message dialog.
		case SnsDialogActivity.REQUEST_CODE_TWITTER: // Twitterログイン
			if(resultCode == 3)
			{
				Dialog dialog = PopupManager.getSnsDialog(this, "\u30b5\u30fc\u30d0\u30fc\u306b\u63a5\u7d9a\u3067\u304d\u307e\u305b\u3093", null);
				if( dialog != null ) 
				{
					dialog.show();
				}
			}
			else if(resultCode == 4)
			{
				Dialog dialog = PopupManager.getSnsDialog(this, "\u30ed\u30b0\u30a4\u30f3\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", null);
				if( dialog != null ) 
				{
					dialog.show();
				}
			}
			else if(resultCode == 1)
			{
				Intent intent = new Intent(this, TwitterWriteActivity.class);
				intent.putExtra("ToonId", mToonId);
				startActivityForResult(intent, SnsDialogActivity.REQUEST_CODE_TWITTER_WRITE);
			}
			break;
			
		case REQUEST_CODE_SNS_DIALOG:
			switch (resultCode)
			{
			// Any other result code from the SNS dialog is ignored.
			case SnsDialogActivity.RESULT_CODE_RUN_TWITTER: // Twitter
				runTwitterBtn();
				break;
				
			case SnsDialogActivity.RESULT_CODE_RUN_FACEBOOK: // Facebook
				runFacebookBtn();
				break;
			} // end of switch (resultCode)				
			break; // REQUEST_CODE_SNS_DIALOG
		}
	}

	/**
	 * Without a valid token, the stored token and secret are removed and the login screen opens;
	 * its result comes back under REQUEST_CODE_TWITTER.
	 */
	private void runTwitterBtn()
	{
		// Twitterの認証情報不備で投稿できない場合はログイン画面に遷移
		if( !TwitterUtil.checkToken() ) 
		{
			TwitterUtil.removeAccessToken();
			TwitterUtil.removeTokenSecret();
			
			Intent login = new Intent(this, TwitterLoginActivity.class);
			startActivityForResult(login, SnsDialogActivity.REQUEST_CODE_TWITTER);
			overridePendingTransition(R.anim.enterani, R.anim.holdani) ;
		}
		// Twitterに投稿
		else
		{
			Intent twitter = new Intent(this, TwitterWriteActivity.class);
			twitter.putExtra("ToonId", mToonId);
			startActivityForResult(twitter, SnsDialogActivity.REQUEST_CODE_TWITTER_WRITE);
			overridePendingTransition(R.anim.enterani, R.anim.holdani) ;
		}
	}
	
	/**
	 * An invalid session clears both the stored token and expiry and the Facebook object's own
	 * copies before authorize starts a fresh login, whose outcome reaches FacebookLoginListener.
	 */
	private void runFacebookBtn()
	{
		// Facebookの認証情報不備で投稿できない場合は保存済みの認証情報を破棄して再認証
		Facebook facebook = FacebookUtil.getInstance().getFacebook();
		if( !facebook.isSessionValid() ) 
		{
			FacebookUtil.getInstance().removeAccessToken();
			FacebookUtil.getInstance().removeExpiresIn();
			
			facebook.setAccessExpires(-1L);
			facebook.setAccessToken(null);

			facebook.authorize(this, FacebookDefine.PERMISSION, new FacebookLoginListener());
		}
		// Facebookに投稿
		else
		{
			Intent fb = new Intent(this, FacebookWriteActivity.class);
			fb.putExtra("ToonId", mToonId);
			startActivityForResult(fb, SnsDialogActivity.REQUEST_CODE_FACEBOOK);
			overridePendingTransition(R.anim.enterani, R.anim.holdani) ;
		}		
	}
	
	/***************************************************************************
	 * 
	 * 
	 * DialogListeners
	 * 
	 * 
	 **************************************************************************/
	private class FacebookLoginListener implements Facebook.DialogListener
	{
        /**
         * Stores the token and expiry of the newly authorised session, then opens the same posting
         * screen that runFacebookBtn uses for an already valid session.
         */
        public void onComplete(Bundle values)
        {
    		Facebook facebook = FacebookUtil.getInstance().getFacebook();
    		
    		// Facebookオブジェクトの内容を保存
    		FacebookUtil.getInstance().setAccessToken(facebook.getAccessToken());
    		FacebookUtil.getInstance().setExpiresIn(facebook.getAccessExpires());
    		
			Intent fb = new Intent(ToonViewerActivity.this, FacebookWriteActivity.class);
			fb.putExtra("ToonId", mToonId);
			startActivityForResult(fb, SnsDialogActivity.REQUEST_CODE_FACEBOOK);
			overridePendingTransition(R.anim.enterani, R.anim.holdani) ;
        }
      
        public void onFacebookError(FacebookError error)
        {
        	Dialog dialog = PopupManager.getSnsDialog(ToonViewerActivity.this, getString(R.string.facebook_service_error), null);
			if( dialog != null ) 
			{
				dialog.show();
			}
        }
      
        public void onError(DialogError e)
        {
        	Dialog dialog = PopupManager.getSnsDialog(ToonViewerActivity.this, getString(R.string.facebook_service_error), null);
			if( dialog != null ) 
			{
				dialog.show();
			}
        }
      
        /**
         * Cancelling the login leaves the viewer as it was, with no message.
         */
        public void onCancel()
        {
        }
	}
}
