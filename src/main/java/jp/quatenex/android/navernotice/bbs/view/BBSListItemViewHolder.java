package jp.quatenex.android.navernotice.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.android.commons.nstat.Event;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.android.commons.nstat.Session;
import jp.quatenex.android.commons.nstat.SessionFactory;
import jp.quatenex.android.navernotice.DensityCalculator;
import jp.quatenex.android.navernotice.NaverNoticeClassPathUtils;
import jp.quatenex.android.navernotice.NaverNoticeGeneralView;
import jp.quatenex.android.navernotice.bbs.BBSNoticeActivity;
import jp.quatenex.android.navernotice.bbs.NoticeListViewAdapter;

/**
 * A view that represents one item of the list view in BBSNoticeActivity
 */
public class BBSListItemViewHolder extends LinearLayout implements NaverNoticeGeneralView {

    
    
    
    /** The java context */
    private Context context;

    /** Style */
    private BBSNoticeActivity.BBSNoticeActivityStyle style;

    /** ArrowImage View */
    private ImageView arrowIconImageView;  // 기본은 열려있는 줄로 보여짐

    /** Date text View */
    private TextView dateTextView;

    /** New icon view */
    private ImageView newIconView;

    /** Notice Title View */
    private TextView titleTextView;

    /** Notice Body View */
    private TextView bodyTextView;

    /** Item title layout */
    private LinearLayout titleLayout;

    /** Density calculator */
    private DensityCalculator densityCalc;

    /** Body text view layout */
    private LinearLayout bodyTextViewLayout;

    /** Shadow icon at top in the body view */
    private ImageView bodyTopShadowImageView;

    /** Loading progress bar */
    private ProgressBar bodyLoadingProgressBar;

    /** Item handler */
    private Handler handler;

    /** Notice model item */
    private NoticeListViewAdapter.BBSNoticeModel noticeItem;

    /** Title image icon - top */
    private Drawable titleImageDrawableDefaultTop;
    
    /** Title image icon - bottom */
    private Drawable titleImageDrawableDefaultBottom;
    
    /** Title image icon - focus */
    private Drawable titleImageDrawableHighlighted;
    

    
    
    /** Title image - top */
    private ImageView titleTopImageView;
    
    
    
    /**
     * Title image - bottom
     */
    private ImageView titleBottomImageView;

    /** NeloNSTAT AREA CODE for BBS */
    private static final String NSTAT_BBS_AREA_CODE = "not";

    /** NeloNSTAT ITEM CODE for BBS */
    private static final String NSTAT_BBS_ITEM_CODE = "notice";

    /**
     * Constructor
     * @param context
     */
    public BBSListItemViewHolder(Context context, BBSNoticeActivity.BBSNoticeActivityStyle style, Handler handler) {
        super(context);
        
        this.context = context;
        this.style = style;
        // The cast means this holder can only be built with an Activity; any other Context throws
        // ClassCastException.
        this.densityCalc = new DensityCalculator((Activity)context);
        this.handler = handler;
        
        // Load drawables - 
        this.titleImageDrawableDefaultTop = NaverNoticeClassPathUtils.getResourceAsDrawable("images/public_list_default_top.png");

        this.titleImageDrawableDefaultBottom = NaverNoticeClassPathUtils.getResourceAsDrawable("images/public_list_default_bottom.png");
        
        // The same highlighted image is used for both the top and bottom strips while a row is
        // pressed.
        this.titleImageDrawableHighlighted = NaverNoticeClassPathUtils.getResourceAsDrawable("images/public_list_on_top_bottom.png");
        
    }


    /**
     * Builds the row: a title block (top strip, touchable bar, bottom strip) above a collapsible
     * body. Every child view is created here, so show/hide throw NullPointerException until this
     * has run.
     */
    @Override
    public View inflate() {
        
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        // Title item
        titleTextView = new TextView(context);
        titleTextView.setTextColor(style.getItemTitleTextColorUnhighlighted());
        // Titles longer than two lines are cut at two.
        titleTextView.setMaxLines(2);
        
        // New icon item
        newIconView = new ImageView(context);
        newIconView.setImageDrawable(style.imageLoader.load("images/public_new_icon.png"));
        newIconView.setPadding(0, 0, 0, densityCalc.dp2px(1.32f));
        newIconView.setLayoutParams(newWrapWrapLayoutParams());
        
        // Date item
        dateTextView = new TextView(context);
        dateTextView.setTextColor(style.getItemDateTextColorUnhighlighted());
        // The unit is sp, the TextView default.
        dateTextView.setTextSize(13.0f);

        // Loading progress bar item
        bodyLoadingProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
        bodyLoadingProgressBar.setPadding(densityCalc.dp2px(11.88f), 0, 0, 0);
        // Starts GONE, so it takes no space and the date sits alone in its row until the spinner
        // is shown.
        bodyLoadingProgressBar.setVisibility(View.GONE);
        
        // Arrow icon item
        arrowIconImageView = new ImageView(context);
        // The "open" arrow comes first because the body starts collapsed. showBodyTextLayout swaps
        // it for the close arrow.
        arrowIconImageView.setImageDrawable(style.getArrowIconOpenUnhighlighted()); // 기본이 열려 있는 줄로 hint 마련
        arrowIconImageView.setLayoutParams(newWrapWrapLayoutParams()); 
        arrowIconImageView.setPadding(densityCalc.dp2px(19.8f), 0, densityCalc.dp2px(9.9f), 0);

        // Body text view item
        bodyTextView = new TextView(context);
        bodyTextView.setTextColor(style.getItemBodyTextColorUnhighlighted());
        // 15 is WEB_URLS 1 | EMAIL_ADDRESSES 2 | PHONE_NUMBERS 4 | MAP_ADDRESSES 8, which is
        // Linkify.ALL, so all of these become tappable in the body.
        bodyTextView.setAutoLinkMask(15);
        bodyTextView.setPadding(densityCalc.dp2px(11.88f), densityCalc.dp2px(10.56f), 
                densityCalc.dp2px(11.88f), densityCalc.dp2px(10.56f));
        
        // Shadow image at top of the body text view
        bodyTopShadowImageView = new ImageView(context);
        bodyTopShadowImageView.setLayoutParams(newFillWrapLayoutParams());
        bodyTopShadowImageView.setImageDrawable(NaverNoticeClassPathUtils.getResourceAsDrawable("images/notice_bg_02.png"));
        // FIT_XY stretches the shadow across the full row width whatever its aspect ratio.
        bodyTopShadowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bodyTopShadowImageView.setLayoutParams(newFillWrapLayoutParams());
        
        // Top image in title text view
        titleTopImageView = new ImageView(context);
        titleTopImageView.setLayoutParams(newFillWrapLayoutParams()); // temp
        titleTopImageView.setLayoutParams(newFillWrapLayoutParams());
        titleTopImageView.setImageDrawable(this.titleImageDrawableDefaultTop);
        titleTopImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        titleTopImageView.setLayoutParams(newFillWrapLayoutParams());

        // Bottom image in title text view
        titleBottomImageView = new ImageView(context);
        titleBottomImageView.setLayoutParams(newFillWrapLayoutParams()); // temp
        titleBottomImageView.setLayoutParams(newFillWrapLayoutParams());
        titleBottomImageView.setImageDrawable(this.titleImageDrawableDefaultBottom);
        titleBottomImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        titleBottomImageView.setLayoutParams(newFillWrapLayoutParams());
        
        // Arrow icon view
        LinearLayout arrowIconImageViewLayout = new LinearLayout(context);
        arrowIconImageViewLayout.setPadding(0, 0, densityCalc.dp2px(11.88f), 0);
        arrowIconImageViewLayout.setLayoutParams(newWrapWrapLayoutParams());
        arrowIconImageViewLayout.addView(arrowIconImageView);
        arrowIconImageViewLayout.setGravity(17);
        
        // Text view item
        LinearLayout.LayoutParams titleTextLayoutParams = newFillWrapLayoutParams(); 
        // The weight lets the text column take the width left beside the arrow box, which keeps
        // its wrapped width.
        titleTextLayoutParams.weight = 0.85f;
        // Add order gives new icon, then title, then the date row.
        LinearLayout titleTextLayout = new LinearLayout(context); // New icon+title+date container
        titleTextLayout.setLayoutParams(titleTextLayoutParams);
        titleTextLayout.setOrientation(LinearLayout.VERTICAL);
        titleTextLayout.setPadding(0, densityCalc.dp2px(8.58f), 0, 0);
        titleTextLayout.setGravity(Gravity.LEFT);
        titleTextLayout.addView(newIconView);
        titleTextLayout.addView(titleTextView);
        // ---
        LinearLayout dateTextLayout = new LinearLayout(context);
        dateTextLayout.addView(dateTextView);
        dateTextLayout.addView(bodyLoadingProgressBar);
        dateTextLayout.setPadding(0, 0, 0, densityCalc.dp2px(8.58f));
        titleTextLayout.addView(dateTextLayout);
        
        // Item Title layout item
        titleLayout = new LinearLayout(context) { // touched area

            @Override  
            public boolean onTouchEvent(MotionEvent event) {  
                if (MotionEvent.ACTION_DOWN == event.getAction()) { 
                    titleLayout.setBackgroundColor(style.getItemTitleBGColorHighlighted());
                    titleTopImageView.setImageDrawable(titleImageDrawableHighlighted);
                    titleBottomImageView.setImageDrawable(titleImageDrawableHighlighted);
                } else {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        // click on item
                        Message msg = Message.obtain();
                        // The handler tells this click apart by what == LIST_ITEM_CLICK. obj
                        // carries this holder so the receiver knows which row was tapped.
                        msg.what = NoticeListViewAdapter.LIST_ITEM_CLICK;
                        msg.obj = BBSListItemViewHolder.this;
                        handler.sendMessage(msg);
                        
                        // nStat
                        SessionFactory sessionFactory = style.getNstatSessionFactory();
                        EventFactory eventFactory = style.getNstatEventFactory();
                        
                        // Click statistics are sent only when the style supplies both factories.
                        // The click still reaches the handler either way.
                        if (sessionFactory != null && eventFactory != null) {
                            Session session = sessionFactory.getSession();
                            Event nStatEvent = eventFactory.newEvent(NSTAT_BBS_AREA_CODE, NSTAT_BBS_ITEM_CODE);
                            EventCollector.click(session, nStatEvent);
                        }
                    }
                    titleLayout.setBackgroundColor(style.getItemTitleBGColorUnhighlighted());
                    titleTopImageView.setImageDrawable(titleImageDrawableDefaultTop);  // Default item
                    titleBottomImageView.setImageDrawable(titleImageDrawableDefaultBottom);  // Default item
                }  
                
                // Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this
                // method.
                return true;  
            }  
        };

        titleLayout.setLayoutParams(newFillWrapLayoutParams());
        // The default horizontal orientation puts the text column and the arrow side by side.
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundColor(style.getItemTitleBGColorUnhighlighted());
        titleLayout.setPadding(densityCalc.dp2px(11.88f), 0, 0, 0);
        titleLayout.addView(titleTextLayout);
        titleLayout.addView(arrowIconImageViewLayout);
        
        // Body text view layout item
        bodyTextViewLayout = new LinearLayout(context);  // Body container
        bodyTextViewLayout.setLayoutParams(newFillWrapLayoutParams());
        bodyTextViewLayout.setOrientation(LinearLayout.VERTICAL);
        bodyTextViewLayout.addView(bodyTopShadowImageView);
        bodyTextViewLayout.addView(bodyTextView);
        bodyTextViewLayout.setBackgroundColor(style.getItemBodyBGColorUnhighlighted());

        // Wrap layout item
        LinearLayout titleWrapLayout = new LinearLayout(context);
        titleWrapLayout.setLayoutParams(newFillWrapLayoutParams());
        titleWrapLayout.setOrientation(LinearLayout.VERTICAL);
        titleWrapLayout.addView(titleTopImageView);
        titleWrapLayout.addView(titleLayout);
        // Add order is stacking order: top strip, bar, bottom strip.
        titleWrapLayout.addView(titleBottomImageView);


        // Both layouts must exist before the following hideBodyTextLayout call, which touches
        // bodyTextViewLayout and the arrow view.
        this.addView(titleWrapLayout);
        this.addView(bodyTextViewLayout);
        
        // By default, set body text of the item invisible.
        hideBodyTextLayout();
        
        return this;
    }

    /**
     * -2 is WRAP_CONTENT and -1 is MATCH_PARENT. Each helper returns a fresh instance, so changing
     * one view's weight never affects another.
     */
    private LinearLayout.LayoutParams newWrapWrapLayoutParams() {
        return new LinearLayout.LayoutParams(-2, -2);
    }
    
    private LinearLayout.LayoutParams newWrapFillLayoutParams() {
        return new LinearLayout.LayoutParams(-2, -1);
    }

    private LinearLayout.LayoutParams newFillWrapLayoutParams() {
        return new LinearLayout.LayoutParams(-1, -2);
    }
    
    private LinearLayout.LayoutParams newFillFillLayoutParams() {
        return new LinearLayout.LayoutParams(-1, -1);
    }
    
    // Calculate screen density to resize each component.
    private float calculateScaleFactor() {
        // Scales relative to hdpi (240): ldpi 120/240 = 0.5, mdpi 160/240 ≈ 0.667, xhdpi 320/240 ≈
        // 1.333. hdpi and any other density keep 1.0.
        int densityDPI = densityCalc.getDensityDPI();
        
        float scaleFactor = 1.0f;  // Default for other densities
        switch (densityDPI) {
        case DisplayMetrics.DENSITY_LOW:  // ldpi
            scaleFactor = 0.5f;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:  // mdpi
            scaleFactor = 0.6666667f;
            break;
        case DisplayMetrics.DENSITY_XHIGH:  // xhdpi
            scaleFactor = 1.3333334f;
            break;
        }
        
        return scaleFactor;
    }

    ////////////////////////////////////////////////////////////////
    // Methods for configuration
    ////////////////////////////////////////////////////////////////
    /**
     * Sets style
     * @param style
     */
    public void setStyle(BBSNoticeActivity.BBSNoticeActivityStyle style) {
        // Replaces the field only. Inflated views keep their colours, while later arrow swaps and
        // touch handling read the new style.
        this.style = style;
    }
    
    /**
     * Gets style 
     * @return style
     */
    public BBSNoticeActivity.BBSNoticeActivityStyle getStyle() {
        return style;
    }
    
    /**
     * Sets body text view
     * @param bodyTextView
     */
    public void setBodyTextView(TextView bodyTextView) {
        this.bodyTextView = bodyTextView;
    }
    
    /**
     * Gets body text view
     * @return A view that represents body text view 
     */
    public TextView getBodyTextView() {
        return bodyTextView;
    }
    
    /**
     * Sets arrow image view
     * @param arrowIconImageView
     */
    public void setArrowIconImageView(ImageView arrowIconImageView) {
        // The inflated arrow stays in the layout. show/hide then change the icon on this new view
        // instead.
        this.arrowIconImageView = arrowIconImageView;
    }
    
    /**
     * Gets arrow image view
     * @return  a view that represents arrow image view 
     */
    public ImageView getArrowIconImageView() {
        return arrowIconImageView;
    }
    
    /**
     * Sets date text view
     * @param dateTextView
     */
    public void setDateTextView(TextView dateTextView) {
        this.dateTextView = dateTextView;
    }
    
    /**
     * Gets date text view
     * @return date text view
     */
    public TextView getDateTextView() {
        return dateTextView;
    }
    
    /**
     * Sets new icon image view
     * @param newIconView
     */
    public void setNewIconView(ImageView newIconView) {
        this.newIconView = newIconView;
    }
    
    /**
     * Gets new icon image view
     * @return a new icon image view
     */
    public ImageView getNewIconView() {
        return newIconView;
    }
    
    /**
     * Sets notice title text view
     * @param titleTextView
     */
    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }
    
    /**
     * Gets notice title view
     * @return a notice title view
     */
    public TextView getTitleTextView() {
        return titleTextView;
    }
    
    /**
     * Shows body text layout
     */
    public void showBodyTextLayout() {
        // Needs inflate first. The close arrow shows that tapping again collapses the body.
        bodyTextViewLayout.setVisibility(View.VISIBLE);  // Show body
        getArrowIconImageView().setImageDrawable(style.getArrowIconCloseUnhighlighted());  // Arrow icon
    }
    
    /**
     * Hides body text layout
     */
    public void hideBodyTextLayout() {
        // GONE removes the body from layout, so the row shrinks to its title block.
        bodyTextViewLayout.setVisibility(View.GONE);  // Hide body
        getArrowIconImageView().setImageDrawable(style.getArrowIconOpenUnhighlighted());  // Arrow icon
    }
    
    /**
     * Gets title layout which consists of new icon, title and date.
     * @return title layout
     */
    public LinearLayout getTitleLayout() {
        return titleLayout;
    }
    
    /**
     * Sets title layout
     * @param layout
     */
    public void setTitleLayout(LinearLayout layout) {
        // Replaces the field only. The inflated bar stays in the layout, and its touch handler,
        // which reads this field, then recolours the new layout.
        this.titleLayout = layout;
    }
    
    /**
     * Sets notice item
     * @param noticeItem
     */
    public void setNoticeItem(NoticeListViewAdapter.BBSNoticeModel noticeItem) {
        this.noticeItem = noticeItem;
    }
    
    /**
     * Gets notice item
     * @return notice item
     */
    public NoticeListViewAdapter.BBSNoticeModel getNoticeItem() {
        return this.noticeItem;
    }
    
    /**
     * Sets loading progress bar
     * @param bodyLoadingProgressBar
     */
    public void setBodyLoadingProgressBar(ProgressBar bodyLoadingProgressBar) {
        this.bodyLoadingProgressBar = bodyLoadingProgressBar;
    }
    
    /**
     * Gets loading progress bar
     * @return loading progress bar
     */
    public ProgressBar getBodyLoadingProgressBar() {
        return this.bodyLoadingProgressBar;
    }
    
}
