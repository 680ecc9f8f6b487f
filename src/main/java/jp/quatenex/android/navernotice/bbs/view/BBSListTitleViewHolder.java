/*
 * Builds the title bar: a full-width strip, only as tall as its content, with an image loaded from
 * the classpath as background and one white, centered label.
 */
package jp.quatenex.android.navernotice.bbs.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.android.navernotice.NaverNoticeClassPathUtils;
import jp.quatenex.android.navernotice.NaverNoticeGeneralView;

/**
 * A view that represents title bar
 */
public class BBSListTitleViewHolder extends LinearLayout implements NaverNoticeGeneralView {

    /** Context */
    private Context context;
    
    /**
     * Constructor
     * @param context
     */
    public BBSListTitleViewHolder(Context context) {
        super(context);
        this.context = context;
    }

    /////////////////////////////////////////////////////
    // Interfaces of NaverNoticeGeneralView
    /////////////////////////////////////////////////////
    @Override
    public View inflate() {
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        setLayoutParams(titleLayoutParams);
        // 17 is Gravity.CENTER, so the label sits in the middle of the bar.
        setGravity(17);
        // The background image comes through NaverNoticeClassPathUtils from the classpath, not
        // from Android resources.
        setBackgroundDrawable(NaverNoticeClassPathUtils.getResourceAsDrawable("images/maintitle_bg.png"));
        
        TextView titleTextView = new TextView(context);
        ViewGroup.LayoutParams titleTextViewLayoutParams = 
            new ViewGroup.LayoutParams(-2, -2);
        titleTextView.setLayoutParams(titleTextViewLayoutParams);
        // The label text is a fixed literal here, not taken from a style as the loading and footer
        // texts are, so changing it means editing this line.
        titleTextView.setText("お知らせ");
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView);
        
        return this;
    }

}
