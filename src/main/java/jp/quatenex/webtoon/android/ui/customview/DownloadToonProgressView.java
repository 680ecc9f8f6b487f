/*
 * Inflated panel that reports download progress. It shows a thumbnail and title for the current
 * item, an overall bar with "label, episode count, suffix" text, a per-item bar with integer
 * percent text, and a cancel button. Maxima should be set before progress, because ProgressBar
 * clamps to its max and the percent is divided by that max. saveProgressBarInfo copies both bars
 * into static fields shared by every instance. A later loadProgressBarInfo, on this or any other
 * instance, then restores those values.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;

/**
 * 다운로드 진행과 관련된 뷰 설정 클래스
 */
public class DownloadToonProgressView extends LinearLayout
{
    /**
     * Equals the cancel button's id, which is the view passed to the listener given to
     * setOnClickListener.
     */
    public static final int BTNID_DOWNLOAD_CANCEL = R.id.DownloadCancelBtn;

    /**
     * These snapshot fields are static, so one instance's save is visible to all instances. They
     * stay 0 until the first save.
     */
    private static int                  cTotalMax;                                      ///< 전체진행도 최대값 
    private static int                  cTotalValue;                                    ///< 전체진행도 현재값 
    private static int                  cContentMax;                                    ///< 개별진행도 최대값 
    private static int                  cContentValue;                                  ///< 개별진행도 현재값 
    
    private ContentThumbnailView        mContentThumb;                                  ///< 컨텐츠 썸네일 뷰     // 컨텐츠 섬네일 이미지.
    private TextView                    mContentTitle;                                  ///< 컨텐츠 제목 텍스트뷰
    private ProgressBar                 mTotalProgressBar;                              ///< 전체 진행도 뷰   // 전체 진행에 대한 영역.
    private TextView                    mTotalProgressText;                             ///< 전체 진행도 표시 텍스트뷰
    private TextView                    mTotalProgressMaxText;                          ///< 전체 진행도 최대값 표시 텍스트뷰
    private ProgressBar                 mContentProgressBar;                            ///< 개별항목 진행도 뷰 // 각각의 내부적인 컨텐츠 진행에 대한 영역.
    private TextView                    mContentProgressText;                           ///< 개별항목 진행도 표시 텍스트뷰
    private Button                      mDownloadCancelBtn;                             ///< 다운로드 취소 버튼
    
    public DownloadToonProgressView(Context a_oContext, AttributeSet a_oAttrs)
    {
        super(a_oContext, a_oAttrs);
        init();
    }

    public DownloadToonProgressView(Context a_oContext)
    {
        super(a_oContext);
        init();
    }

    private void init()
    {
        // 인플레이터 설정.
        LayoutInflater oInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View oDownloadToonProgress = oInflater.inflate(R.layout.download_toon_progress, this, false);
        addView(oDownloadToonProgress);
        
        // 컨텐츠 섬네일 이미지.
        mContentThumb = (ContentThumbnailView)findViewById(R.id.ContentThumbnailView);
        mContentTitle = (TextView)findViewById(R.id.ContentTitleTextView);

        // 전체 진행에 대한 영역.
        mTotalProgressBar = (ProgressBar)findViewById(R.id.TotalProgressBar);
        mTotalProgressText = (TextView)findViewById(R.id.TotalProgressTextView);
        mTotalProgressMaxText = (TextView)findViewById(R.id.TotalProgressMaxTextView);

        // 각각의 내부적인 컨텐츠 진행에 대한 영역.
        mContentProgressBar = (ProgressBar)findViewById(R.id.ContentProgressBar);
        mContentProgressText = (TextView)findViewById(R.id.ContentProgressTextView);

        mDownloadCancelBtn = (Button)findViewById(R.id.DownloadCancelBtn);
        mDownloadCancelBtn.setFocusable(false);


        // The initial total text shows an episode count of zero before any progress is reported.
        mTotalProgressText.setText( 
        		new StringBuilder()
        		.append(getResources().getString(R.string.jae))
        		.append(0)
        		.append(getResources().getString(R.string.hwa))
        		.append(" ")
        		.toString()
        		);
     
    }

    public void setEnableDownloadCancelBtn()
    {
        mDownloadCancelBtn.setEnabled(true);
    }

    public void setDisableDownloadCancelBtn()
    {
        mDownloadCancelBtn.setEnabled(false);
    }
    
    public void setContentThumbnail(Bitmap a_bmThumbnail)
    {
        mContentThumb.setThumbnail(a_bmThumbnail);
    }

    
    public void setContentTitle(CharSequence a_sTitle)
    {
        mContentTitle.setText(a_sTitle);
    }
    
    public void resetTotalProgress()
    {
        mTotalProgressBar.setProgress(0);

        mTotalProgressText.setText(
        		new StringBuilder()
        		.append(getResources().getString(R.string.jae))
        		.append(0)
        		.append(getResources().getString(R.string.hwa))
        		.append(" ")
        		.toString()
        		);
    }
    
    public void setTotalProgressMax(int iMax)
    {
        mTotalProgressBar.setMax(iMax);
        // total_max_fmt receives iMax as its only format argument. Later setProgress values above
        // this max are clamped by ProgressBar.
        mTotalProgressMaxText.setText(String.format(getResources().getString(R.string.total_max_fmt), iMax));
    }

    public void setTotalProgress(int iProgress)
    {
        // The text is built from iProgress itself, not read back from the bar.
        mTotalProgressBar.setProgress(iProgress);
        
        mTotalProgressText.setText(
        		new StringBuilder()
        		.append(getResources().getString(R.string.jae))
        		.append(String.valueOf(iProgress))
        		.append(getResources().getString(R.string.hwa))
        		.append(" ")
        		.toString()
        		);
    }
    
    public void incrementTotalProgress(int iDiff)
    {       
        mTotalProgressBar.incrementProgressBy(iDiff);
        
        // The text reads the bar back after the increment, so clamping shows up. For example, with
        // max 10, progress 9 and diff 3, the text shows 10.
        mTotalProgressText.setText(
        		new StringBuilder()
        		.append(getResources().getString(R.string.jae))
        		.append(String.valueOf(mTotalProgressBar.getProgress()) )
        		.append(getResources().getString(R.string.hwa))
                .toString()
        		);
    }
    

    public void resetContentProgress()
    {
        // 프로그래스 바.
        mContentProgressBar.setProgress(0);
        // Resets only the position and the percent text; the max stays as it was.
        mContentProgressText.setText("0");
    }

    public void setContentProgressMax(int iMax)
    {
        mContentProgressBar.setMax(iMax);
    }

    public void setContentProgress(int iProgress)
    {
        mContentProgressBar.setProgress(iProgress);
        int nMax = mContentProgressBar.getMax();
        // Uses the passed value and truncates. For example, 1 of max 3 gives 33. A max of 0 set
        // through setContentProgressMax would make this division throw.
        int nPercent = ((iProgress * 100) / nMax); 
        mContentProgressText.setText(String.valueOf(nPercent));
    }

    public void incrementContentProgress(int iDiff)
    {
        mContentProgressBar.incrementProgressBy(iDiff);
        // Uses the clamped bar position. For example, with max 200, progress 150 and diff 10, the
        // result is 160*100/200 = 80.
        int nPercent = ((mContentProgressBar.getProgress() * 100) / mContentProgressBar.getMax());  
        mContentProgressText.setText(String.valueOf(nPercent));
    }
    
    @Override
    public void setOnClickListener(OnClickListener a_oListener)
    {
        mDownloadCancelBtn.setOnClickListener(a_oListener);
    }
    
    public void saveProgressBarInfo()
    {
        // Only the four bar values are kept. The title, thumbnail and texts are not saved.
        cTotalMax       = mTotalProgressBar.getMax();
        cTotalValue     = mTotalProgressBar.getProgress();
        cContentMax     = mContentProgressBar.getMax();
        cContentValue   = mContentProgressBar.getProgress();
    }
    
    /**
     * Restores both maxima, both bar positions, the total progress text and the content percentage
     * text.
     */
    public void loadProgressBarInfo()
    {
        // setTotalProgressMax also refreshes the max text from the saved value.
        setTotalProgressMax(cTotalMax);
        mTotalProgressBar.setProgress(cTotalValue);
        mTotalProgressText.setText(getResources().getString(R.string.jae)+String.valueOf(cTotalValue)+getResources().getString(R.string.hwa));
        
        setContentProgressMax(cContentMax);
        mContentProgressBar.setProgress(cContentValue);
        // A saved max of 0, as when loading before any save, leaves the percent text unchanged
        // instead of dividing by zero.
        if (mContentProgressBar.getMax() != 0)
        {
            mContentProgressText.setText(String.valueOf((mContentProgressBar.getProgress() * 100) / mContentProgressBar.getMax()));
        }
    }
}
