/*
 * Lets the user confirm saving a range of episodes for one title, then shows progress while
 * ToonImageService downloads their images. init picks the title, either from a service whose
 * status is DOWNLOAD_STATUS_PROCESSED or from the list selection. It then drops already-saved
 * episodes from GlobalDownloadContentList and derives the begin and end sequences from what
 * remains. The save button runs network checks, which may show a mobile-data dialog, before
 * runDownloadToonImages starts the service or sends the request. Service callbacks update the
 * progress view, the static last-completed sequence and the final dialogs. onResume registers the
 * listener and, from the shared download status, restores the progress view, finishes, or shows
 * the failure dialog. onPause removes the listener.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.net.URL;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.ContentThumbnail;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.I3gDialogListener;
import jp.quatenex.webtoon.android.data.ITempImageListener;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonImageServiceListener;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.net.ContentThumbnailRequest;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.customview.DownloadToonConfirmView;
import jp.quatenex.webtoon.android.ui.customview.DownloadToonProgressView;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class ToonDownloadActivity extends BaseActivity implements View.OnClickListener,
                IThumbnailListener, IToonImageServiceListener, ITempImageListener, I3gDialogListener {

    // ======================================
    // Constants
    // ======================================
    private static final String TAG = "ToonDownloadActivity";
    // ======================================
    // Member variables.
    // ======================================
    private TitleView mTitleView;
    /**
     * Title whose episodes are saved; when it stays null, init finishes the activity.
     */
    private ToonListItem mSelectedToonItem;
    private TextView mRangeText;
    /**
     * Holds the confirm and progress views at the child indices VIEWID_CONFIRM and
     * VIEWID_PROGRESS; init adds them in that order, so the indices match.
     */
    private ViewSwitcher mViewSwitcher;
    private final int VIEWID_CONFIRM = 0;
    private final int VIEWID_PROGRESS = 1;

    private ToonThumbnailView mToonThumbView;
    private TextView mToonTitle;
    private DownloadToonConfirmView mConfirmView;
    private DownloadToonProgressView mProgressView;
    /** 화면에 보여주는 Thumbnail */
    private ContentThumbnail mThumbnails;
    
    /**
     * Sequence numbers of the first and last entries of GlobalDownloadContentList, refreshed after
     * already-saved episodes are removed.
     */
    private int mBeginSequence;
    private int mEndSequence;
    /**
     * Sequence of the last episode whose final image arrived, or -1 when none has; the failure
     * dialogs compare it with mBeginSequence to report a partly saved range.
     */
    private static int cDownloadedSequence;
    /**
     * Set when at least one requested episode was already saved; downloadFinish then shows a
     * completion dialog instead of finishing at once.
     */
    private boolean mIsExistSaveFlag = false;
    // 마지막으로 다운로드된 회차
    private int mLastDownloadedSequence = -1;
    
    /**
     * Intent extra key; when a value is present, init skips verifyDownloadContentList and keeps
     * the download list as it is.
     */
    public static final String ID = "toonId";
    /**
     * Boolean intent extra that, together with status DOWNLOAD_STATUS_UNKNOWN, makes onResume
     * start the download without the confirm step.
     */
    public static final String INTENT_EXTRANAME_NOT_CONFIRM = "notConfirm";
    private ToonImageService mToonImageService;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugMsg.v("ToonDownloadActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_toon);        
        
        // init may call finish() when there is no title or no episode to save; the activity then
        // closes after this returns.
        init();
    }

    @Override
    protected void onPause() {
        DebugMsg.v(TAG, "onPause()");
        super.onPause();
        // 감춰질때는 리스너 삭제
        saveDownloadInfo();     
        // The progress bar state is saved before the listener goes, so updateDownloadInfo can
        // restore it through loadProgressBarInfo on the next resume.
        removeDownloadListener();
        // prevent thumbnail download hooking by background mode.
        if (mToonImageService != null) {
            mToonImageService.setThumbnailListener(null);
        }
    }

    @Override
    protected void onResume() {  
        DebugMsg.v(TAG, "-- onResume()");       
        super.onResume();      
        // 앞에 나와있을때만 다운로드 정보 변경 및 변경된 정보 받아온다.
        DataController.getInstance().cancelRequestAll(ReqType.STATE_CANCELED);
        addDownloadListener();
        
        final int downloadStatus = ToonImageService.getImageDownloadStatus();
        DebugMsg.i(TAG, "mToonImageService: " + mToonImageService);
        DebugMsg.i(TAG, "downloadStatus:" + downloadStatus);
        // With this extra and status DOWNLOAD_STATUS_UNKNOWN, the download starts at once and onResume returns early.
        // The thumbnail listener registration and setRangeTextMode below are then skipped.
        if (getIntent().getBooleanExtra(INTENT_EXTRANAME_NOT_CONFIRM, false) == true) {
              DebugMsg.v(TAG, "INTENT_EXTRANAME_NOT_CONFIRM");
              DebugMsg.i(TAG, "ToonImageService.getImageDownloadStatus:" + ToonImageService.getImageDownloadStatus());
              if (downloadStatus == ToonImageService.DOWNLOAD_STATUS_UNKNOWN) {  
                runDownloadToonImages();
                return;
            }
        }
        
        // When no service instance exists, the status switch is skipped and the displayed child
        // stays as it was.
        if (mToonImageService != null) {
            mToonImageService.setThumbnailListener(this);
            
            // After DOWNLOAD_STATUS_COMPLETE, the status is set to DOWNLOAD_STATUS_EXIT before
            // finishing. A failure code leads to handleDownloadFailed, which also sets
            // DOWNLOAD_STATUS_EXIT. Either way a later onResume lands in the
            // default branch, so the finish step or the failure dialog is not repeated.
            switch (downloadStatus) {
            case ToonImageService.DOWNLOAD_STATUS_PROCESSED :
                mViewSwitcher.setDisplayedChild(VIEWID_PROGRESS);
                updateDownloadInfo();
                break;
            case ToonImageService.DOWNLOAD_STATUS_COMPLETE :
                ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_EXIT);
                downloadFinish();
                break;
            case ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK :
            case ToonImageService.DOWNLOAD_STATUS_FAILED_STORAGE :
            case ToonImageService.DOWNLOAD_STATUS_FAILED_UNMOUNT_SD :
            case ToonImageService.DOWNLOAD_STATUS_FAILED_SCREEN_OFF :
            case ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK_3G_CHANGED :
                handleDownloadFailed();
                break;
            default :
                mViewSwitcher.setDisplayedChild(VIEWID_CONFIRM);
                break;
            }
        }        
        setRangeTextMode();
        DebugMsg.v(TAG, "++ onResume()");
    }

    @Override
    public void onBackPressed() {
           // From the progress view, RangeSettingActivity is asked to finish too. From the confirm
           // view, the temporary 3G flag set by onClickPositiveButton is cleared.
           if (mViewSwitcher.getDisplayedChild() == VIEWID_PROGRESS) {
               requestRangeSettingActivityFinish();         
           } else {
               ToonApplication.getInstance().setShowOnce3gPopupTemp(false);
           }
           super.onBackPressed();
    }
    
    private void requestRangeSettingActivityFinish() {
        // Does nothing when no RangeSettingActivity instance is registered.
        RangeSettingActivity rangeSettingActivity = RangeSettingActivity.getInstance();
        if (rangeSettingActivity != null) {
            rangeSettingActivity.setRequestFinish();
        }
    }

    private void init() {        
        // If the service exists with status DOWNLOAD_STATUS_PROCESSED, the title comes from the service's current id.
        // Otherwise it is the title selected in the list.
        mToonImageService = ToonImageService.getInstance();
        if (mToonImageService != null && 
                ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
            // 이전 다운로드 중인 데이터 얻음
            String id = mToonImageService.getCurrentId();
            if (id != null) {
                mSelectedToonItem = ToonListManager.getInstance().getByToonId(id);
            }
        }
        else {
            // 새로 리스트에 선택된 작품 데이터 얻음
            mSelectedToonItem = ToonListManager.getInstance().getSelectedItem();
            
            // 다운로드 알림 제거
            NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // The ongoing download notification is cancelled only when no download is being
            // resumed.
            mgr.cancel(ToonImageService.NOTI_ONGOING_ID);
        }
        
        if (mSelectedToonItem == null) {
            DebugMsg.e(TAG, "mSelectedToonItem is null");
            finish();
        }
        else if (GlobalDownloadContentList.size() <= 0) {
            DebugMsg.e(TAG, "GlobalContentList.size is " + GlobalDownloadContentList.size());
            finish();
        }
        else {
            // These bounds come from the unfiltered list; verifyDownloadContentList recomputes
            // them after removing saved episodes.
            setBeginToEndSequence();
            // Title View          
            mTitleView = (TitleView) findViewById(R.id.TitleView);
            mTitleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, false);
            mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.clolse), R.drawable.btn1_normal);
            
            mTitleView.setOnTitleButtonClickListener(new TitleView.IOnTitleButtonClickListener() {
                
                @Override
                public void onTitleButtonClick(int buttonId) {
                    switch (buttonId) {
                    case TitleView.TITLE_BTN_OHTER_RIGHT :
                        finish();
                        break;
                    default :
                        break;
                    }
                }
            });
            
            mToonThumbView = (ToonThumbnailView) findViewById(R.id.ToonThumbnailView);
            mToonTitle = (TextView) findViewById(R.id.ToonTitleTextView);
            
            mRangeText = (TextView) findViewById(R.id.ContentRangeTextView);
            
            mConfirmView = new DownloadToonConfirmView(this);
            mConfirmView.setOnClickListener(this);
            mProgressView = new DownloadToonProgressView(this);
            mProgressView.setOnClickListener(this);
            mViewSwitcher = (ViewSwitcher) findViewById(R.id.BodyViewSwitcher);
            mViewSwitcher.addView(mConfirmView, VIEWID_CONFIRM);
            mViewSwitcher.addView(mProgressView, VIEWID_PROGRESS);
        
            // Content Thumbnail
            mThumbnails = new ContentThumbnail();
            
            // Toon Thumbnail
            Bitmap toonThumb = ToonListManager.getToonThumbnailBitmap(mSelectedToonItem.getTitleId());
            // With no cached title thumbnail, the request uses position -1; thumbnailDownloaded
            // routes position -1 to mToonThumbView instead of the progress view.
            if (toonThumb == null) {
                ToonListManager.requestToonThumbnail(mSelectedToonItem.getTitleId(),
                        mSelectedToonItem.getThumbnailURL(), -1, this); 
            }
            // A null bitmap is passed too; the view is updated again when the requested thumbnail
            // arrives.
            mToonThumbView.setThumbnail(toonThumb);
            
            // Title Text
            mTitleView.setTitleText(getResources().getString(R.string.temp_save));
            mToonTitle.setText(mSelectedToonItem.getItemTitle());
            setRangeText();
            String id = null;
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                id = bundle.getString(ID);
            }
            if (id == null) {
                verifyDownloadContentList();
            }
            // Checked again because verifyDownloadContentList can empty the list when every chosen
            // episode is already saved.
            if (GlobalDownloadContentList.size() <= 0) {
                finish();
                return;
            }
            mConfirmView.setRangeText(GlobalDownloadContentList.get(0).getSequence(),
                                      GlobalDownloadContentList.get(
                                              (GlobalDownloadContentList.size() - 1)).getSequence());

            // Reset per activity instance because the field is static and would otherwise keep the
            // previous download's value.
            cDownloadedSequence = -1;
        }
    }
    
    /**
     * Callers check that the list is non-empty first. For example, entries with sequences 3, 4 and
     * 5 give begin 3 and end 5.
     */
    private void setBeginToEndSequence() {
           mBeginSequence = GlobalDownloadContentList.get(0).getSequence();
        mEndSequence = GlobalDownloadContentList.get((GlobalDownloadContentList.size() - 1)).getSequence();        
    }
    
    private void setRangeText() {
        String rangetxt = null;
        // The progress view shows the download range. The confirm view shows the full content list
        // range.
        if (mViewSwitcher.getDisplayedChild() == VIEWID_PROGRESS) {
            rangetxt = String.format(getResources().getString(R.string.download_range_fmt), 
                    mBeginSequence, mEndSequence);
        } else {
            // The range start is taken from the last index of ContentListManager and the end from
            // index 0. For example, with 10 items, item 9 gives the first number and item 0 the
            // second. If either is null, the text is set to null.
            ToonContentListItem itemFirst = ContentListManager.getInstance().get(ContentListManager.getInstance().size() - 1);
            ToonContentListItem itemLast = ContentListManager.getInstance().get(0);
            if (itemFirst != null && itemLast != null) {
               rangetxt = String.format(getResources().getString(R.string.total_content_range_fmt), 
                    itemFirst.getSequence(), itemLast.getSequence());
            }
        }
        mRangeText.setText(rangetxt);
        mRangeText.setText(rangetxt);
        setRangeTextMode();
    }
    private void setRangeTextMode() {
        TextView hoeInfo = (TextView)findViewById(R.id.hoeInfo);
        // The hoeInfo note is shown only on the confirm view and hidden during progress.
        if (mViewSwitcher.getDisplayedChild() == VIEWID_CONFIRM) {
            hoeInfo.setVisibility(View.VISIBLE);
        } else {
            hoeInfo.setVisibility(View.GONE);
        }      
    }
    /**
     * Runs only when the intent carries no ID extra. It drops episodes already saved for this
     * title from the download list and then, if any are left, recomputes the begin and end
     * sequences. A repeated sequence is harmless, because the second lookup finds nothing to
     * remove.
     */
    private void verifyDownloadContentList() {
        // 00. 다운로드한 회차 정보 데이터 얻음
        ArrayList<Integer> contentSequenceList = DataController.getInstance().getTemporaryToonContentSequenceList(
                mSelectedToonItem.getTitleId());
        // 01. 회차 리스트 순환하면서 다운로드된 회차와 매칭시켜 매칭되는 회차는 다운로드 리스트에서 제거
        if (contentSequenceList != null) {
            for (Integer item : contentSequenceList) {
                ToonContentListItem downloadItem = GlobalDownloadContentList.getBySequence(item);
                // 02. 매칭되면 다운로드 리스트에서 삭제
                if (downloadItem != null) {
                    GlobalDownloadContentList.remove(downloadItem);
                    mIsExistSaveFlag = true;
                }
            }
        }
        // 03. 갱신된 다운로드 회차 리스트에서 시작 회차와 마지막 회차를 읽어서 적용
        if (GlobalDownloadContentList.size() > 0) {
            // When the list is empty, the earlier bounds are kept; init then finishes because
            // nothing is left to save.
            setBeginToEndSequence();
        }
    }

    private void updateContentInfo(ToonContentListItem item) {
        // A null item, such as a missing next episode, leaves the current title unchanged.
        if (item != null) {
            mProgressView.setContentTitle(Utility.setTextConvertSpanable(this,
                    item.getSequence(), item.getItemTitle(), true));
        }
    }
    
    private void requestTemparoryToonImages() {
        if (mToonImageService != null) {
            // totalImageSize counts images over all episodes. For example, episodes with 20, 25
            // and 30 images give 75. The total bar maximum is the episode count, here 3.
            int totalImageSize = 0;
            for (int i = 0 ; i < GlobalDownloadContentList.size() ; ++i) {
                totalImageSize += GlobalDownloadContentList.get(i).getImageCount();
            }
            
            mProgressView.setTotalProgressMax(GlobalDownloadContentList.size());
            // The list is non-empty here because init finishes on an empty list. The first
            // episode's thumbnail and title are shown before the service starts.
            ToonContentListItem item = GlobalDownloadContentList.get(0);
            requestContentThumbnail(item.getThumbnailURL(), item.getSequence(),this);
            updateContentInfo(item);
            
            // This activity is passed as the image listener, and the status passed is
            // DOWNLOAD_STATUS_PROCESSED, which onResume and the cancel button check.
            mToonImageService.startRequestTemparoryToonImages(mSelectedToonItem.getTitleId(),
                    mSelectedToonItem.getItemTitle(), totalImageSize,
                    mBeginSequence, mEndSequence,
                    this, ToonImageService.DOWNLOAD_STATUS_PROCESSED,
                    ReqType.PRIORITY_NORMAL);
        }
        else {
            DebugMsg.i(TAG, "ToonImageService is NULL!!!");
        }
    }
    
    /**
     * 작품의 회차 이미지 썸네일을 요청한다.
     */
    public void requestContentThumbnail(String url, int pos, IThumbnailListener l) {
        DebugMsg.v(TAG, "requestContentThumbnail()");
         DebugMsg.i(TAG, "url:" + url);
         DebugMsg.i(TAG, "pos:" + pos);
        // 캐쉬 되어 있는 리소스가 있는지 먼저 확인
        String filePath = mThumbnails.findCachedBitmap(mSelectedToonItem.getTitleId(), pos);
         DebugMsg.i(TAG, "filePath:" + filePath);
        if (filePath == null) {
            // 썸네일 받아오는 요청 실행
            try {
                // 리스너에 넣어줄 요청 실행시 필요한 데이터들
                ContentThumbnailRequest thumbnailReq = new ContentThumbnailRequest(
                        mSelectedToonItem.getTitleId(), pos, pos, new URL(url), mThumbnails, l);
                DataController.getInstance().getToonContentsListThumbnail(thumbnailReq, ReqType.PRIORITY_NORMAL);
            }
            catch (Exception e) {
                // Any exception, including a malformed URL, is only printed, and no thumbnail is
                // shown for this episode.
                e.printStackTrace();
            }
        }
        else {
            // 있으면 캐쉬 파일 읽어 옴
            Bitmap bm = mThumbnails.loadCachedBitmap(filePath);
            DebugMsg.i(TAG, "loadCachedBitmap:" + bm);
                mProgressView.setContentThumbnail(bm);
        }
    }
    
    private void showDownloadCancelDialog() {
        // 현재까지 다운로드 되서 보여줄 내용이 있으면 다운로드된 내용 보이도록
        String msg = getResources().getString(R.string.temp_save_cancel_msg);
        // The episode before the one in progress is the last complete one. For example, begin 3
        // and current 6 give 5, and the message reports 3 to 5 as saved. With current 3, endSeq is
        // 2, so only the base message is shown.
        int endSeq = mToonImageService.getCurrentSequence() - 1;
        if (endSeq >= mBeginSequence) {
            msg += "\n" + String.format(getResources().getString(R.string.download_saved_range_fmt),
                mBeginSequence, endSeq,
                getResources().getString(R.string.complete_temp_save));
        }
        
        showAlertDialog(getResources().getString(R.string.title_info), msg);
    }
    
    private void runDownloadToonImages() {
        // The close button is hidden for the whole download, so leaving goes through back or the
        // dialogs.
        mTitleView.setButtonVisible(TitleView.TITLE_BTN_OHTER_RIGHT, false, false);
        // Without a service, this activity registers as the service listener and starts it;
        // serviceStarted then sends the request.
        if (mToonImageService == null) {
            // 서비스 실행
            ToonImageService.setServiceListener(this);
            Intent serviceIntent = new Intent(this, ToonImageService.class);
            startService(serviceIntent);
        }
        else {
            // 서비스 존재함, 다운로드 요청
            requestTemparoryToonImages();
        }
        // The progress view is shown before setRangeText, so the range text uses the download
        // range format.
        mViewSwitcher.setDisplayedChild(VIEWID_PROGRESS);
        setRangeText();
    }
    
    /**
     * Callers make sure mToonImageService is non-null; the cancel button checks it first.
     */
    private void requestFailedToService() {
        DebugMsg.i(TAG, "requestFailedToService()");
        // Status DOWNLOAD_STATUS_CANCEL is set before the service is told about the failure.
        ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_CANCEL);
        // The id and sequence are read after the status change and are passed to the service,
        // which handles the stop.
        String id = mToonImageService.getCurrentId();
        int currentSequence = mToonImageService.getCurrentSequence();
        DebugMsg.i(TAG, "cDownloadedSequence:" + cDownloadedSequence);
        DebugMsg.i(TAG, "mBeginSequence:" + mBeginSequence);
        DebugMsg.i(TAG, "id:" + id + ",sequence:" + currentSequence);
        DebugMsg.i(TAG, "mToonImageService.handleDownloadFailed() start!!");
        mToonImageService.handleDownloadFailed(id, currentSequence);
        DebugMsg.i(TAG, "mToonImageService.handleDownloadFailed() end!!");
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.RangeSetBtn :
            // Finishes this screen and returns to the range setting screen.
            finish();
            break;
        case R.id.TempSaveBtn :
            // Goes through the network and mobile-data checks before starting; null and -1 carry
            // no data through to changeDisplay.
            checkRunNextActivity(null, -1);
            break;
        case R.id.DownloadCancelBtn :
            if (mToonImageService != null) {
                int downloadStatus = ToonImageService.getImageDownloadStatus();

                // Cancel has an effect only while the status is DOWNLOAD_STATUS_PROCESSED.
                if (downloadStatus == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
                    // The order is: stop the service, report what was saved, then highlight the
                    // last finished episode in the content list.
                    requestFailedToService();
                    showDownloadCancelDialog();
                    requestContentListHiLight();
                }
            }
            break;
        }
    }
    
    /**
     * Fallback for a content thumbnail request that returned no bitmap. If nothing is cached
     * either, the current thumbnail stays.
     */
    private void setContentThumbnailBitmap(final String titleId, final int sequence) {
        String filePath = mThumbnails.findCachedBitmap(titleId, sequence);
        if (filePath != null) {
            Bitmap bm = mThumbnails.loadCachedBitmap(filePath);
            mProgressView.setContentThumbnail(bm);
        }
    }
    
    @Override
    public void thumbnailDownloaded(ThumbnailRequest request) {
        final int pos = request.getPosition();
        Bitmap bm = request.getBitmap();
        // Position -1 marks the title thumbnail requested in init. Any other position is treated
        // as an episode thumbnail and cast to ContentThumbnailRequest.
        if (pos == -1) {
            mToonThumbView.setThumbnail(bm);
        }
        else {
            if (bm == null) {
                ContentThumbnailRequest contentReq = (ContentThumbnailRequest) request;
                setContentThumbnailBitmap(contentReq.getId(), contentReq.getSequence());
            }
            else {
                mProgressView.setContentThumbnail(bm);
            }
        }
    }

    @Override
    public void serviceEnded() {
        DebugMsg.v(TAG, "serviceEnded()");
    }

    @Override
    public void serviceStarted() {
        DebugMsg.v(TAG, "serviceStarted()");
        // The instance is read here because it is null until the service started by
        // runDownloadToonImages is running.
        mToonImageService = ToonImageService.getInstance();
        requestTemparoryToonImages();
    }
    
    private void showDownloadFailDialog() {
        String msg = null;
        // True only after at least one episode finished, since cDownloadedSequence is -1 until
        // then. For example, begin 3 and last finished 4 give a message saying 3 to 4 were saved.
        if (mBeginSequence <= cDownloadedSequence) {
            msg = getResources().getString(R.string.network_error_msg1) + "\n" + 
                String.format(getResources().getString(R.string.download_saved_range_fmt),
                mBeginSequence, cDownloadedSequence,
                getResources().getString(R.string.complete_temp_save));           
        } else {
            msg = getResources().getString(R.string.network_error_msg2);
        }
        showAlertDialog(getResources().getString(R.string.title_info), msg);
    }
    
    private void showNoStorageDialog() {
        String msg = null;
        // Same partial-save rule as showDownloadFailDialog, with the missing storage texts.
        if (mBeginSequence <= cDownloadedSequence) {
        msg =  getResources().getString(R.string.no_sdcard_content1) + "\n" + 
                String.format(getResources().getString(R.string.download_saved_range_fmt),
                mBeginSequence, cDownloadedSequence,
                getResources().getString(R.string.complete_temp_save));
        } else {
        msg = getResources().getString(R.string.no_sdcard_content2);
        }
        showAlertDialog(getResources().getString(R.string.title_info), msg);
    }

    private void showNotEnoughStorageDialog() {
        String msg = null;
        // Same partial-save rule as showDownloadFailDialog, with the insufficient storage texts.
        if (mBeginSequence <= cDownloadedSequence) {
        msg =  getResources().getString(R.string.not_enough_storage_content1) + "\n" + 
                String.format(getResources().getString(R.string.download_saved_range_fmt),
                mBeginSequence, cDownloadedSequence,
                getResources().getString(R.string.complete_temp_save));
        } else {
        msg = getResources().getString(R.string.not_enough_storage_content2);
        }
        showAlertDialog(getResources().getString(R.string.title_info), msg);
    }
    
    private void removeDownloadListener() {
        // The listener holder is locked during the change. When the service has not created it,
        // nothing is removed.
        ToonImageService.DownloadListenerSync downloadListenerSync =
            ToonImageService.getDownloadListener();
        if (downloadListenerSync != null) {
            synchronized (downloadListenerSync) {
                downloadListenerSync.removeImageDownloadListener(this);
            }
        }
    }
    
    private void addDownloadListener() {
        ToonImageService.DownloadListenerSync downloadListenerSync =
                            ToonImageService.getDownloadListener();
        // Registration is skipped when the holder does not exist yet, such as before the service
        // starts.
        if (downloadListenerSync != null) {
            synchronized (downloadListenerSync) {
                downloadListenerSync.addImageDownloadListener(this);
            }
        }
    }
    
    // 다운로드 작업 종료
    private void downloadFinish() {
        // When saved episodes were skipped, the completion dialog's OK or back finishes both
        // screens; otherwise both finish directly.
        if (mIsExistSaveFlag) {
            showAlertDialog(getResources().getString(R.string.title_info),
                    getResources().getString(R.string.complete_temp_save_dlg_msg));
        }  else {
            requestRangeSettingActivityFinish();
            finish();
        }
    }
    
    @Override
    public void tempImageDownloadComplete(ImageRequest request) {
        DebugMsg.v(TAG, "imageDownloadComplete");
        // The last image of the run does not also arrive through tempImageDownloaded here, so both
        // bars are stepped by one to reach their ends.
        mProgressView.incrementContentProgress(1);
        mProgressView.incrementTotalProgress(1);
        
        mProgressView.setDisableDownloadCancelBtn();
        // The listener is removed before finishing, so no later callback reaches this closing
        // activity.
        removeDownloadListener();
        mLastDownloadedSequence = request.getSequence();
        
        requestContentListHiLight();
        downloadFinish();
    }
    
    @Override
    public void tempImageDownloadFailed(ImageRequest request) {
        DebugMsg.i(TAG, "tempImageDownloaded()");
        // The dialog shown is chosen from the service status, not from the request.
        handleDownloadFailed();
    }
    
    private void handleDownloadFailed() {
        DebugMsg.v(TAG, "handleDownloadFailed");
        // With no service instance, nothing is shown and the status is left unchanged.
        if (mToonImageService != null) {
            // DOWNLOAD_STATUS_FAILED_NETWORK_3G_CHANGED is handled like DOWNLOAD_STATUS_FAILED_NETWORK
            // and DOWNLOAD_STATUS_FAILED_SCREEN_OFF. The onResume switch also routes it to this method.
            int errorCode = ToonImageService.getImageDownloadStatus();
           DebugMsg.i(TAG, "status:" + errorCode);
            switch (errorCode) {
            case ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK :
            case ToonImageService.DOWNLOAD_STATUS_FAILED_SCREEN_OFF :
            case ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK_3G_CHANGED :
                showDownloadFailDialog();
                break;
            case ToonImageService.DOWNLOAD_STATUS_FAILED_STORAGE :
                showNotEnoughStorageDialog();
                break;
            case ToonImageService.DOWNLOAD_STATUS_FAILED_UNMOUNT_SD :
                showNoStorageDialog();
                break;
            // Other statuses show no dialog, but still mark the status DOWNLOAD_STATUS_EXIT and
            // remove the listener.
            default :
                break;
            }
            
            // DOWNLOAD_STATUS_EXIT keeps onResume from showing this failure again.
            ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_EXIT);
            removeDownloadListener();
        }
    }
    
    private void updateDownloadInfo() {
        if (mToonImageService != null) {   
            mTitleView.setButtonVisible(TitleView.TITLE_BTN_OHTER_RIGHT, false, false);
            
            // This is an index into GlobalDownloadContentList, not a sequence number.
            int currentSequence = mToonImageService.getCurrentSequenceIndex();
            DebugMsg.d(TAG, "currentSequence: " + currentSequence);
            ToonContentListItem item = GlobalDownloadContentList.get(currentSequence);
            if (item == null) {
                DebugMsg.e(TAG, "ToonContentListItem is null");
            }
            else {
                // 현재 진행중인 썸네일 요청
                mToonImageService.requestContentThumbnail(mSelectedToonItem.getTitleId(), item.getSequence());
                // 범위 & progress bar update
                setRangeText();
                updateContentInfo(item);
                // Restores the bar values stored by saveDownloadInfo in onPause.
                mProgressView.loadProgressBarInfo();
            }
        }
    }
    
    private void saveDownloadInfo() {
        if (mProgressView != null) {
            mProgressView.saveProgressBarInfo();
        }
    }
    
    @Override
    public void tempImageDownloaded(ImageRequest request) {
        DebugMsg.i(TAG, "tempImageDownloaded()");
        int sequence = request.getSequence();
        // position is the zero-based index of the image within its episode.
        int position = request.getPosition();
        int totalImageCount = request.getImageCount();
        mProgressView.setContentProgressMax(totalImageCount);
        // Content progress counts finished images. For example, position 5 of 20 shows 6 of 20.
        mProgressView.setContentProgress(position + 1);
       
        int index = GlobalDownloadContentList.getIndexBySequence(sequence);
        // The last image of an episode marks it complete. For example, with 20 images, position 19
        // stores the sequence and sets the total bar to index + 1. For earlier images, the total
        // bar shows only the episodes before this one.
        if (position == totalImageCount - 1) {
            // 한 회차 다운로드 받음
            cDownloadedSequence = sequence;
            onDownloadedContent(sequence);
            mProgressView.setTotalProgress(index + 1);
        }
        else {
            mProgressView.setTotalProgress(index);
        }
    }
    
    private void onDownloadedContent(int sequence) {
        mLastDownloadedSequence = sequence;                
        // The content bar restarts for the next episode. The next title comes from
        // getNextBySequence, and a null result leaves the title unchanged.
        mProgressView.resetContentProgress();
        // 다음 회 설정
        ToonContentListItem item = GlobalDownloadContentList.getNextBySequence(sequence);
        updateContentInfo(item);
    }
    
    @Override
    public void changeDisplay(Object obj, int param) {
        // obj and param are not used; every accepted path starts the download the same way.
        runDownloadToonImages();
    }
    @Override
    public void checkRunNextActivity(Object obj, int param) {
        ToonApplication toonApp = ToonApplication.getInstance();
        // With no network, an error dialog is shown, and its OK closes this screen. On mobile data
        // with the 3G popup enabled, a confirmation dialog is shown with this activity as its
        // listener. Otherwise the download starts directly.
        if (!toonApp.isNetworkConnected()) {
            showAlertDialog(getResources().getString(R.string.title_info),
                getResources().getString(R.string.service_error_msg));           
        }
        else if (!toonApp.isWifiConnected() && DataController.getInstance().isShow3gPopup()) {
            toonApp.showNetworkCheckDialog(this, this, obj, param);
        }
        else {
            changeDisplay(obj, param);
        }   
    }
    @Override
    public void onClickNegativeButton(Object obj, int param) {
        // do nothing...
    }
    @Override
    public void onClickPositiveButton(Object obj, int param) {
        // Records that the user accepted mobile data; onBackPressed clears this when leaving from
        // the confirm view.
        ToonApplication.getInstance().setShowOnce3gPopupTemp(true);
        changeDisplay(obj, param);
    }
    
    private void showAlertDialog(String title, String message) {
        // The clicked flag allows one dialog at a time; a call while one is open is ignored and
        // its message is not shown.
        if(isSetClickedFlag() == false) {
        setClickedFlag(true);
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(title);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            // OK clears the flag and closes this screen and RangeSettingActivity, so every alert
            // ends the download screen.
            setClickedFlag(false);
            dialog.dismiss();
            //RangeSettingActivity finish
            requestRangeSettingActivityFinish();
            ToonDownloadActivity.this.finish();
            }
         });
        ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                  boolean isConsumeEvt = true;
                  // Back is handled only on ACTION_UP, with the same result as OK. The back
                  // ACTION_DOWN event returns false and is not consumed.
                  if (keyCode == KeyEvent.KEYCODE_BACK)  {
                      if (event.getAction() == KeyEvent.ACTION_UP) {
                          setClickedFlag(false);
                          dialog.dismiss();
                          //RangeSettingActivity finish
                          requestRangeSettingActivityFinish();
                          ToonDownloadActivity.this.finish();
                          return isConsumeEvt;
                      }
                  } else {
                      // Keys that isNotActionKeyCode accepts are consumed while the dialog is
                      // open; other keys pass through.
                      if (isNotActionKeyCode(keyCode)) {
                          DebugMsg.d(TAG, "onKeyDown() !! isNotActionKeyCode() == true");
                          return isConsumeEvt;
                      }
                 }
                return !isConsumeEvt;
            }
         });
        ab.show();
        }
    }

    @Override
    public void thumbnailDownloadFailed(ThumbnailRequest request) {
        DebugMsg.v(TAG, "thumbnailDownloadFailed()");
        // The running download is stopped first, then the failure dialog reports any episodes
        // already saved, and then the content list is highlighted.
        requestFailedToService();
        showDownloadFailDialog();
        requestContentListHiLight();
    }
    
    private void requestContentListHiLight() {
        final ContentListActivity activity = ContentListActivity.getInstance();
        // Skipped when no ContentListActivity instance exists or no episode has finished, which
        // the value -1 marks.
        if (activity != null && mLastDownloadedSequence != -1) {
            activity.requestHiLightSequence(mLastDownloadedSequence);
        }
    }
}
