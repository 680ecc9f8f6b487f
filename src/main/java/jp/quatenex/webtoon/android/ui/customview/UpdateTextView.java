/*
 * A LinearLayout that inflates the update_text layout and shows the label "Updated" followed by a
 * time formatted by TimeUtility.getYmdHm. The label is bold and gray and the time is white. Each
 * setter writes into one reused Time and rebuilds the styled text.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.util.TimeUtility;

public class UpdateTextView extends LinearLayout {
	private View mView;
	private TextView 				mUpdateTextView;
	private Time mTime;
	/**
	 * Only the two-argument constructor sets this. The one-argument constructor leaves it null,
	 * which has no effect because setTimeConvertSpanable does not read its context parameter.
	 */
	Context mContext;
	private static final int UPDATE_TEXTVIEW_ALPHA = 200;
	
	public UpdateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUpdateTextView();
	}
	
	public UpdateTextView(Context context){
		super(context);
		initUpdateTextView();
	}
	
	public void initUpdateTextView() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = li.inflate(R.layout.update_text, this, false);
		addView(mView);
		
        mUpdateTextView = (TextView)findViewById(R.id.UpdateTimeTextView);
        
		// 200 out of 255 leaves the background about 78% opaque. The inflated root must have a
		// background.
		mView.getBackground().setAlpha(UPDATE_TEXTVIEW_ALPHA);
		
		mTime = new Time();
	}
	
	public void setTextCurrentTime() {
		Date date = new Date();
		mTime.set(date.getTime());
		
		SpannableStringBuilder sb = setTimeConvertSpanable(mContext, "Updated", TimeUtility.getYmdHm(mTime));
		
		mUpdateTextView.setText(sb);
	}
	
	public void setTime(Time time) {
		mTime.set(time);
		
		SpannableStringBuilder sb = setTimeConvertSpanable(mContext, "Updated", TimeUtility.getYmdHm(mTime));
		
		mUpdateTextView.setText(sb);
	}	
	
	/**
	 * The time is in epoch milliseconds. Zero is skipped and leaves the previous text in place.
	 */
	public void setTime(long time) {
		if(time != 0) {
			Date date = new Date(time);		
			mTime.set(date.getTime());	
			SpannableStringBuilder sb = setTimeConvertSpanable(mContext, "Updated ", TimeUtility.getYmdHm(mTime));
			mUpdateTextView.setText(sb);
		}
	}

	/**
	 * Example: for "Updated", strb becomes "Updated " and middleLength is 8. The label spans [0,7)
	 * and the time spans [8,end), so the separating space gets neither span.
	 */
	private SpannableStringBuilder setTimeConvertSpanable(Context context, String firstText, String time) {
		StringBuilder strb = new StringBuilder();
		strb.append(firstText+" ");

		int middleLength = strb.length();

		strb.append(time);

		SpannableStringBuilder sp = new SpannableStringBuilder(strb.toString());
		sp.setSpan(new StyleSpan(Typeface.BOLD),0, firstText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to make text bold
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#919191")), 0, firstText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), middleLength, strb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sp;
	}
}
