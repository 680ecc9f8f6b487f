/*
 * Inflated panel that shows a download's start and end episode numbers, each prefixed with a label
 * string and coloured. It also holds a range-set button and a save button that share one click
 * listener. The two public id constants equal those buttons' ids, so the shared listener can tell
 * them apart by the clicked view's id.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;

/**
 * 다운로드 확인 창과 관련된 뷰 설정 클래스
 */
public class DownloadToonConfirmView extends LinearLayout
{
    public static final int BTNID_RANGE_SET = R.id.RangeSetBtn;                     ///< 범위설정 버튼 아이디
    public static final int BTNID_TEMP_SAVE = R.id.TempSaveBtn;                     ///< 설정 저장 버튼 아이디

    private TextView        mBeginRangeTextView;                                    ///< 시작회차 표시 텍스트뷰
    private TextView        mEndRangeTextView;                                      ///< 마지막회차 표시 텍스트 뷰
    private Button          mRangeSetBtn;                                           ///< 범위설정 버튼
    private Button          mTempSaveBtn;                                           ///< 설정 저장 버튼

    public DownloadToonConfirmView(Context a_oContext, AttributeSet a_oAttrs)
    {
        super(a_oContext, a_oAttrs);
        init();
    }

    public DownloadToonConfirmView(Context a_oContext)
    {
        super(a_oContext);
        init();
    }

    private void init()
    {
        // 인플레이터 설정.
        LayoutInflater oInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added, so the inflated root becomes this layout's only
        // child.
        View oDownloadToonConfirm = oInflater.inflate(R.layout.download_toon_confirm, this, false);
        addView(oDownloadToonConfirm);

        // These lookups search the child added just above, so they must come after addView.
        mBeginRangeTextView = (TextView)findViewById(R.id.BeginRangeTextView);
        mEndRangeTextView   = (TextView)findViewById(R.id.EndRangeTextView);

        mRangeSetBtn = (Button)findViewById(R.id.RangeSetBtn);
        mRangeSetBtn.setFocusable(false);

        
        mTempSaveBtn = (Button)findViewById(R.id.TempSaveBtn);
        mTempSaveBtn.setFocusable(false);
    }

    /**
     * Each number goes through getTextColor. For example, 3 becomes the label followed by "3",
     * with only the digits in yellow.
     */
    public void setRangeText(int a_nBeginRange, int a_nEndRange)
    {
        mBeginRangeTextView.setText( getTextColor(String.valueOf(a_nBeginRange)) );
        mEndRangeTextView.setText( getTextColor(String.valueOf(a_nEndRange)) );
    }
    
    @Override
    public void setOnClickListener(OnClickListener a_oListener)
    {
        mRangeSetBtn.setOnClickListener(a_oListener);
        mTempSaveBtn.setOnClickListener(a_oListener);
    }
    
    //Text 색상 변경
    private SpannableStringBuilder getTextColor(String str1){
    	
    	StringBuilder strb = new StringBuilder();

        strb.append(getResources().getString(R.string.jae));
		// two is the label length, which is the offset where the number begins.
		int two = strb.length();
		strb.append(str1);
		SpannableStringBuilder sp = new SpannableStringBuilder( strb.toString() );

		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, strb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Covers only the number part; the later span is applied over the white one. With a label
		// of length L and "12", white covers 0 to L+2 and yellow covers L to L+2.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e9cf00")), two, strb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sp;
    }
}
