/*
 * Lets the user pick a first and last episode with two vertical galleries. On completion it either
 * shows a dialog when every episode in the range already has temporary images, or fills
 * GlobalDownloadContentList with the range and opens ToonDownloadActivity. Both galleries show one
 * reversed copy of ContentListManager's items, so a position in either gallery is an index into
 * mToonContentList. mDownloadBeginIndex and mDownloadEndIndex are kept by the selection listeners,
 * which move the other gallery whenever begin would pass end. A static reference to the live
 * instance lets other code call setRequestFinish so it closes on its next resume.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.adapter.RangeListAdapter;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandAdapterView;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandGalleryVertical;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class RangeSettingActivity extends BaseActivity implements TitleView.IOnTitleButtonClickListener {
    // == SUM_START == Contanst
    private static final String TAG = "RangeSettingActivity";
    /**
     * Id of the dialog shown when every item in the chosen range already has temporary images.
     */
    private static final int DIALOG_ID_TEMP_RETRY_RANGE = 1001;
    // == SUM_END ==
    private static RangeSettingActivity cRangeSettingActivity = null;
    
    public static RangeSettingActivity getInstance() {
        return cRangeSettingActivity;
    }

    // == Field SUM_START ==
    private String mToonId = null;
    private TitleView mTitleView;

    private TextView mBeginContentTitle, mEndContentTitle;

    private final int REQUEST_CODE = 1010;
    /**
     * Item spacing for both galleries. An unselected alpha of 1.0 leaves unselected items fully
     * opaque.
     */
    private final int VGALLERY_SPACING = 24;
    private final float VGALLERY_UNSELECTED_ALPHA = 1.0F;

    private ArrayList<ToonContentListItem> mToonContentList;
    private RangeListAdapter mRangeStartAdapter, mRangeEndAdapter;
    private ExpandGalleryVertical mRangeBeginVGallery, mRangeEndVGallery; // 시작과 끝을 정할 TV img

    /**
     * Inclusive bounds of the chosen range, as indexes into mToonContentList. Begin starts at 0
     * unless a temporarily saved episode moves it, and end starts at the last index.
     */
    private int mDownloadBeginIndex = 0, mDownloadEndIndex = 0;

    /**
     * Set by setRequestFinish and checked in onResume. It is never reset, so once set, every later
     * resume finishes the activity.
     */
    private boolean mRequestFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugMsg.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.range_setting);

        cRangeSettingActivity = this;
        initRangeSettingActivity();
    }

    @Override
    protected void onPause() {
        DebugMsg.v(TAG, "onPause()");

        super.onPause();

    }

    @Override
    protected void onResume() {
        DebugMsg.v(TAG, "onResume()");
        super.onResume();

        // Setting the flag while another activity is in front closes this one as soon as it
        // returns to the front.
        if (mRequestFinish) {
            finish();
        }

        // 포커스 안가게 함.
        mRangeBeginVGallery.setFocusable(false);
        mRangeEndVGallery.setFocusable(false);

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer reachable through
        // getInstance.
        cRangeSettingActivity = null;
    }

    private void initRangeSettingActivity() {

        mToonId = getIntent().getStringExtra("ToonId");
        // Without a ToonId the screen closes before any view is set up.
        if (mToonId == null) {
            DebugMsg.e(TAG, "mToonId is null");
            finish();
            return;
        }

        mTitleView = (TitleView)findViewById(R.id.TitleView);
        mTitleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, false);
        mTitleView.setButtonText(TitleView.TITLE_BTN_OHTER_RIGHT, getResources().getString(R.string.complete),
                R.drawable.btn1_normal);
        mTitleView.setTitleText(getResources().getString(R.string.RangeSetting));
        mTitleView.setOnTitleButtonClickListener(this);

        mBeginContentTitle = (TextView)findViewById(R.id.BeginContentTitle);
        mEndContentTitle = (TextView)findViewById(R.id.EndContentTitle);

        // 역순으로 새 리스트를 만들어 줌
        mToonContentList = new ArrayList<ToonContentListItem>();
        // Copies the manager's items from last to first. For example, [A, B, C] becomes [C, B, A],
        // so index 0 here is the manager's last item.
        for (int i = ContentListManager.getInstance().size() - 1; i >= 0; i--) {
            mToonContentList.add(ContentListManager.getInstance().get(i));
        }

        // 컨텐츠의 리스트가 없다면 이 화면은 볼 필요가 없다. 나간다.
        if (mToonContentList.size() == 0) {
            finish();
            return;
        }

        initVGallery();

    }

    private void initVGallery() {
        mRangeBeginVGallery = (ExpandGalleryVertical)findViewById(R.id.RangeBeginVGallery);
        mRangeBeginVGallery.setGravity(Gravity.RIGHT);
        mRangeBeginVGallery.setSpacing(VGALLERY_SPACING);
        mRangeBeginVGallery.setUnselectedAlpha(VGALLERY_UNSELECTED_ALPHA);
        setItemSelectedListenerForRangeBegin();

        mRangeEndVGallery = (ExpandGalleryVertical)findViewById(R.id.RangeEndVGallery);
        mRangeEndVGallery.setGravity(Gravity.RIGHT);
        mRangeEndVGallery.setSpacing(VGALLERY_SPACING);
        mRangeEndVGallery.setUnselectedAlpha(VGALLERY_UNSELECTED_ALPHA);
        setItemSelectedListenerForRangeEnd();

        // Each gallery gets its own adapter over the same list, so equal positions in both
        // galleries mean the same item.
        mRangeStartAdapter = new RangeListAdapter(this, mToonContentList);
        mRangeEndAdapter = new RangeListAdapter(this, mToonContentList);

        mRangeBeginVGallery.setAdapter(mRangeStartAdapter);
        mRangeEndVGallery.setAdapter(mRangeEndAdapter);

        // End defaults to the last item. The index is also set directly, so it holds even before
        // any selection callback runs.
        mRangeEndVGallery.setSelection(mToonContentList.size() - 1);
        mDownloadEndIndex = mToonContentList.size() - 1;

        TempSaveContentListManager tempSaveMgr = TempSaveContentListManager.getInstance();
        // Reloads this toon's temporarily saved items before they are counted.
        tempSaveMgr.updateTempSaveContentList(mToonId, true);
        int tempSaveCount = tempSaveMgr.size();

        if (tempSaveCount > 0) {
            TempSaveContentItem lastTempSaveItem = tempSaveMgr.getLastSequenceItem();
            for (int i = 0; i < mToonContentList.size(); i++) {
                ToonContentListItem item = mToonContentList.get(i);

                // Begin moves to the item after the one whose sequence matches
                // getLastSequenceItem. For example, with sequences [1, 2, 3, 4, 5] and a saved
                // sequence of 3 at index 2, begin becomes index 3. If the match is the final item,
                // begin stays on it, and with no match begin stays 0.
                if (item.getSequence() == lastTempSaveItem.getSequence()) {
                    if (i == mToonContentList.size() - 1) {
                        mRangeBeginVGallery.setSelection(i);
                        mDownloadBeginIndex = i;
                    } else {
                        mRangeBeginVGallery.setSelection(i + 1);
                        mDownloadBeginIndex = i + 1;
                    }
                    break;
                }
            }
        }

        TempSaveContentListManager.destroy();
    }

    private void setItemSelectedListenerForRangeBegin() {
        mRangeBeginVGallery.setOnItemSelectedListener(new ExpandAdapterView.OnItemSelectedListener() {
            public void onItemSelected(ExpandAdapterView<?> parent, View view, int position, long id) {
                ToonContentListItem item = mToonContentList.get(position);
                mBeginContentTitle.setText(Utility.setTextConvertSpanable(getApplicationContext(), item.getSequence(),
                        item.getItemTitle(), false));

                // Picking a begin past the current end pulls the end gallery to the same position.
                // When the end listener runs for that position, it sets mDownloadEndIndex and does
                // not move this gallery back, since the position is not below begin.
                mDownloadBeginIndex = position;
                if (mDownloadEndIndex < position) {
                    mRangeEndVGallery.setSelection(position, true);
                }
            }

            public void onNothingSelected(ExpandAdapterView<?> parent) {
            }
        });
    }

    private void setItemSelectedListenerForRangeEnd() {
        mRangeEndVGallery.setOnItemSelectedListener(new ExpandAdapterView.OnItemSelectedListener() {
            public void onItemSelected(ExpandAdapterView<?> parent, View view, int position, long id) {
                ToonContentListItem item = mToonContentList.get(position);
                mEndContentTitle.setText(Utility.setTextConvertSpanable(getApplicationContext(), item.getSequence(),
                        item.getItemTitle(), false));

                // The mirror rule: an end before begin pulls the begin gallery down to it. This
                // keeps begin at or below end for makeDownloadContentList and
                // isAllDownloadedRange.
                mDownloadEndIndex = position;
                if (position < mDownloadBeginIndex) {
                    mRangeBeginVGallery.setSelection(position, true);
                }
            }

            public void onNothingSelected(ExpandAdapterView<?> parent) {
            }

        });
    }

    // ///////////////////////////////////////
    private void makeDownloadContentList() {
        // Cleared first so only this range remains. The range is inclusive; for example, begin 1
        // and end 3 add three items.
        GlobalDownloadContentList.clear();
        DebugMsg.v(TAG, "mDownloadBeginIndex: " + mDownloadBeginIndex);
        for (int i = mDownloadBeginIndex; i <= mDownloadEndIndex; i++) {
            GlobalDownloadContentList.add(mToonContentList.get(i));
        }
    }

    private boolean isAllDownloadedRange() {
        ArrayList<MyToonTemporaryDBHelper.ImageItem> images;

        DebugMsg.i(TAG, "isAllDownloadedRange(" + mToonId + ")");
        DebugMsg.i(TAG, "begin : " + mDownloadBeginIndex);
        DebugMsg.i(TAG, "end : " + mDownloadEndIndex);

        // Returns false at the first item whose temporary image list is null or empty. It returns
        // true only when every item from begin to end has at least one image.
        for (int i = mDownloadBeginIndex; i <= mDownloadEndIndex; i++) {
            images = DataController.getInstance().getTemporaryToonImage(mToonId,
                    mToonContentList.get(i).getSequence());
            if (images == null || images.size() == 0) {
                DebugMsg.i(TAG,
                        "isAllDownloadedRange false.. id: " + mToonId + ", sequence: "
                                + mToonContentList.get(i).getSequence());
                return false;
            }

            DebugMsg.i(TAG, "sequence : " + mToonContentList.get(i).getSequence());
            DebugMsg.i(TAG, "images.size : " + images.size());
        }

        DebugMsg.i(TAG, "return true;");
        return true;
    }

    // ///////////////////////////////////////
    // Dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        

        Dialog dialog;
        switch (id) {
            // Android keeps the dialog built here for this id and reuses it on later showDialog
            // calls.
            case DIALOG_ID_TEMP_RETRY_RANGE:
                dialog = getTempRetryRangeDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
        
    }

    public void onTitleButtonClick(int index) {

        DebugMsg.i(TAG, "onTitleButtonClick(" + index + ")");

        switch (index) {
            case TitleView.TITLE_BTN_LEFT:
                break;
            case TitleView.TITLE_BTN_OHTER_RIGHT:
                // 전부 임시 보관일 때
                if (isAllDownloadedRange()) {
                    // When every item is already stored temporarily, only the dialog is shown and
                    // no download screen starts.
                    showDialog(DIALOG_ID_TEMP_RETRY_RANGE);
                } else {
                    // The global list must be filled before ToonDownloadActivity starts. Download
                    // status is reset to DOWNLOAD_STATUS_UNKNOWN at the same point.
                    makeDownloadContentList();

                    ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_UNKNOWN);
                    Intent dowIntent = new Intent(RangeSettingActivity.this, ToonDownloadActivity.class);
                    dowIntent.putExtra("fromUrlScheme", fromUrlScheme);
                    // The inherited fromUrlScheme value is passed on unchanged, and the result
                    // comes back tagged with REQUEST_CODE.
                    startActivityForResult(dowIntent, REQUEST_CODE);
                }
                break;
        }
    }

    private Dialog getTempRetryRangeDialog() {
        Dialog dialog = null;
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(getResources().getString(R.string.title_info));
            ab.setMessage(getResources().getString(R.string.temp_retry_range));
            ab.setPositiveButton(R.string.OK, dlgClickListener);
            ab.setOnKeyListener(dlgKeyListener);
            dialog = ab.create();
        } catch (Exception e) {
            DebugMsg.w(TAG, "getTempRetryRangeDialog() failed");
        }

        return dialog;
    }

    /**
     * 다음 onResume에서 화면을 닫도록 표시한다.
     */
    public void setRequestFinish() {
        // Only marks the request; nothing visible happens until this activity resumes.
        mRequestFinish = true;
    }
}
