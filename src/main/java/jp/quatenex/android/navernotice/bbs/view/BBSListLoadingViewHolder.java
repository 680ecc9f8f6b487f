/*
 * Builds a full-screen loading panel: a spinner with the style's loading message beside it,
 * centered on an opaque background. It mirrors the list footer but fills its parent in both
 * directions. inflate reads the message from the style, so the style given to the constructor must
 * be non-null by then.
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
 * A view that represents a loading view
 */
public class BBSListLoadingViewHolder extends LinearLayout implements NaverNoticeGeneralView {

    /** The context of java */
    private Context context;

    /** Style */
    private BBSNoticeActivity.BBSNoticeActivityStyle style;
    
    /**
     * Constructor.
     * 
     * @param context
     * @param style
     */
    public BBSListLoadingViewHolder(Context context, BBSNoticeActivity.BBSNoticeActivityStyle style) {
        super(context);
        this.context = context;
        this.style = style;
    }

    /////////////////////////////////////////////////
    // Interfaces of NaverNoticeGeneralView
    /////////////////////////////////////////////////
    @Override
    public View inflate() {
        // -1 by -1 is MATCH_PARENT both ways, so the panel takes the whole space it is given.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        setLayoutParams(params);
        setBackgroundColor(0xFFF3F4F6);  // background
        // Gravity 17 is CENTER; the layout keeps the default horizontal orientation, so the
        // spinner and text form one centered row.
        setGravity(17);
        
        // Progress bar
        ProgressBar progressBarView = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        ViewGroup.LayoutParams progressBarViewLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        progressBarView.setLayoutParams(progressBarViewLayoutParams);

        // Text view
        TextView loadingTextView = new TextView(context);
        ViewGroup.LayoutParams loadingTextViewLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        loadingTextView.setLayoutParams(loadingTextViewLayoutParams);
        loadingTextView.setText(style.getMessageLoading());
        // Padding is 20 raw pixels on each side, so the spacing is not density scaled.
        loadingTextView.setPadding(20, 0, 20, 0);
        loadingTextView.setTextColor(0xFF111111);
        
        addView(progressBarView);
        addView(loadingTextView);
        
        return this;
    }

}
