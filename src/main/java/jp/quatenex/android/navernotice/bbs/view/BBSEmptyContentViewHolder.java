/*
 * Supplies a blank full-size panel for the list screen: inflate only configures this LinearLayout
 * itself, adds no children and returns it as the view to show.
 */
package jp.quatenex.android.navernotice.bbs.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import jp.quatenex.android.navernotice.NaverNoticeGeneralView;

/**
 * A view that represents a empty list or content
 */
public class BBSEmptyContentViewHolder extends LinearLayout implements NaverNoticeGeneralView {

    /**
     * Constructor
     * 
     * @param context
     */
    public BBSEmptyContentViewHolder(Context context) {
        super(context);
    }

    /////////////////////////////////////////////////////
    // Interfaces of NaverNoticeGeneralView
    /////////////////////////////////////////////////////
    @Override
    public View inflate() {
        // -1 is MATCH_PARENT for both width and height, so the panel fills its parent; gravity 17
        // below is Gravity.CENTER.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        setLayoutParams(params);
        setGravity(17);
        setBackgroundColor(0xFFF3F4F6);  // background
        setOrientation(LinearLayout.VERTICAL);
        return this;
    }

}
