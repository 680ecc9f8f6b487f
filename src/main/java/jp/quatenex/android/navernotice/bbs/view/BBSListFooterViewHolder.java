/*
 * Builds the footer row shown while more list items are fetched: a spinner followed by the style's
 * fetch-more message. The row spans the parent's width but only wraps its content in height,
 * unlike the full-size loading and error panels. The style passed to the constructor must not be
 * null by the time inflate runs, because the message text is read from it there.
 */
package jp.quatenex.android.navernotice.bbs.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.android.navernotice.NaverNoticeGeneralView;
import jp.quatenex.android.navernotice.bbs.BBSNoticeActivity;

/**
 * A view that represents the progress footer shown while fetching more items.
 */
public class BBSListFooterViewHolder extends LinearLayout implements NaverNoticeGeneralView {

    /** The context */
    private Context context;
    
    /** Style */
    private BBSNoticeActivity.BBSNoticeActivityStyle style;
    
    /**
     * Constructor
     * 
     * @param context
     * @param style
     */
    public BBSListFooterViewHolder(Context context, BBSNoticeActivity.BBSNoticeActivityStyle style) {
        super(context);
        this.context = context;
        this.style = style;
    }

    @Override
    public View inflate() {
        
        // -1 by -2 is MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        setLayoutParams(params);
        setBackgroundColor(0xFFF3F4F6);  // background
        // 17 is Gravity.CENTER; with the default horizontal orientation, the spinner and text sit
        // side by side in the middle of the row.
        setGravity(17);
        
        // Progress bar
        ProgressBar progressBarView = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        ViewGroup.LayoutParams progressBarViewLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        progressBarView.setLayoutParams(progressBarViewLayoutParams);

        // Text view
        TextView fetchingTextView = new TextView(context);
        ViewGroup.LayoutParams fetchingTextViewLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        fetchingTextView.setLayoutParams(fetchingTextViewLayoutParams);
        fetchingTextView.setText(style.getMessageToastFetchMore());
        // Horizontal padding of 20 raw pixels separates the text from the spinner and is not
        // scaled by density.
        fetchingTextView.setPadding(20, 0, 20, 0);
        fetchingTextView.setTextColor(0xFF111111);
        
        addView(progressBarView);
        addView(fetchingTextView);
        
        return this;
    }

}
