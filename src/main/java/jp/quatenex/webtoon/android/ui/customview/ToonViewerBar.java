/*
 * A custom FrameLayout that inflates the viewer bar layout, wires its buttons and the tail view's
 * star-score controls, and forwards their clicks and the auto-rotate toggle's checked changes to
 * one host listener each. A tap calls toggleShowAndHideBar. That fades the top layout, the bottom
 * layout and the tail view in or out, and enables or disables the buttons. Showing the bar
 * schedules callAutoHideBarRunnable to hide it again after TOUCH_INTRO_DELAYED, unless onEnd is
 * set. Because isShowInfoBar starts false, construction ends with the bar shown and that countdown
 * running.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.ui.toonview.ToonImagesTailView;

public class ToonViewerBar extends FrameLayout  implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "ToonViewerBar";
	/**
	 * Kept as strings so one constant serves both as the numeric bound for comparisons and as the
	 * text shown when a score is clamped.
	 */
	private static final String MIN_STAR_SCORE = "0";
	private static final String MAX_STAR_SCORE = "10";

	/**
	 * These match v.getId() of the views passed to the forwarded click listener, and the btnId
	 * arguments of setVisibility and setButtonEnabled.
	 */
	public static final int BTNID_AUTO_ROTATE = R.id.AutoRotateBtn;
	public static final int BTNID_TEMPSAVE = R.id.TempSaveBtn;
	public static final int BTNID_NEXT = R.id.NextBtn;
	public static final int BTNID_PREVIOUS = R.id.PreviousBtn;
	public static final int BTNID_SHARE_SNS = R.id.CommentActivitySnsBtn; 
	public static final int BTNID_STAR_SCORE = R.id.CommentActivityStarScoreSubmitBtn;
	
	private TextView mNumTextView;
	private TextView 				mTitleTextView;
	private TextView                mTempSaveTextView;
	private ToggleButton 			mAutoRotateBtn;
	private Button 					mTempSaveBtn;
	private ImageButton 			mPreviousBtn;
	private ImageButton 			mNextBtn;
	/**
	 * When true, setBtnEnable leaves the previous button alone, so a disabled state set through
	 * setButtonEnabled survives the bar being shown again; isLastSequence does the same for the
	 * next button.
	 */
	private boolean 				isFirstSequence = false;
	/**
	 * While true, the auto-hide runnable does nothing, so the bar stays visible.
	 */
	private boolean     			onEnd = false;
	private boolean 				showing = false;
	private boolean					isLastSequence =false;
	private RelativeLayout 			mTempSaveLayout;
	private Button starScoreBtn;	
	private ImageView starScoreAttendImage;
	private RelativeLayout 			mBottomLayout;
	private LinearLayout 			mTopLayout;
	private ToonImagesTailView toonImagesTailView;
	private StarScoreView starScoreView;
	private TextView starScoreAverageText;
	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	private static final int TOUCH_INTRO_DELAYED = 3000;
    private static final int TOUCH_DELAYED = 200;
    private static final int ANIMATION_DURATION = 500;
    /**
     * Starting false makes the constructor's initShowHideToonViewBar call toggle the bar to shown.
     */
    private boolean isShowInfoBar = false;   
    
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private OnClickListener mOnClickListener;
	
	public ToonViewerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initToonViewerBar();
	}

	/**
	 * Views must be looked up before setAlpha, which touches their backgrounds.
	 * initShowHideToonViewBar comes last because it animates and changes the visibility of those
	 * layouts.
	 */
	private void initToonViewerBar() {
	    View layout = View.inflate(getContext(), R.layout.toon_viewer_bar, null);
        addView(layout);

        mTopLayout = (LinearLayout)findViewById(R.id.ToonViewerTopLayout);
        mBottomLayout = (RelativeLayout)findViewById(R.id.ToonViewerBottomLayout);

		mPreviousBtn = (ImageButton)findViewById(R.id.PreviousBtn);
		mPreviousBtn.setFocusable(false);
		mPreviousBtn.setOnClickListener(this);
		
		mNextBtn = (ImageButton)findViewById(R.id.NextBtn);
		mNextBtn.setFocusable(false);
		mNextBtn.setOnClickListener(this);
		
		mTempSaveBtn= (Button)findViewById(R.id.TempSaveBtn);
		mTempSaveBtn.setFocusable(false);
		mTempSaveBtn.setOnClickListener(this);

		
		mAutoRotateBtn = (ToggleButton)findViewById(R.id.AutoRotateBtn);
		mAutoRotateBtn.setFocusable(false);
		mAutoRotateBtn.setOnCheckedChangeListener(this);
		// Clicks on the toggle are not forwarded to mOnClickListener. The host learns its state
		// only through onCheckedChanged.
		mAutoRotateBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Empty Function
			}
		});
		
		mNumTextView = (TextView)findViewById(R.id.ContentNumText);
		
		mTitleTextView = (TextView)findViewById(R.id.ContentTitleText);
		mTitleTextView.setSelected(true);
		
		
		mTempSaveTextView = (TextView)findViewById(R.id.TempSaveTextView);
		
		mTempSaveLayout = (RelativeLayout)findViewById(R.id.TempSaveLayout);
		
		toonImagesTailView =  (ToonImagesTailView)findViewById(R.id.ToonTailView);
		
        // This local holds the SNS share button, not the star-score field of the same name. Its
        // clicks are forwarded like the others.
        Button starScoreBtn = (Button) toonImagesTailView.findViewById(R.id.CommentActivitySnsBtn);
        starScoreBtn.setOnClickListener(this);
       
 		
        this.starScoreBtn = (Button) toonImagesTailView.findViewById(R.id.CommentActivityStarScoreSubmitBtn);
        this.starScoreBtn.setOnClickListener(this);
        // It stays disabled until setVoteButton or setEnableStarScoreButton enables it.
        this.starScoreBtn.setEnabled(false);

 		starScoreView =  (StarScoreView) toonImagesTailView.findViewById(R.id.CommentActivityStarScoreAverageView);
		starScoreView.setUseBigStar();
 		starScoreAverageText = (TextView) toonImagesTailView.findViewById(R.id.CommentActivityStarScoreAverageTV);
	
 		starScoreAttendImage = (ImageView) toonImagesTailView.findViewById(R.id.CommentActivityStarScoreAttendView);
		// 기본적으로 투명한 상태.. 
		setAlpha(242);
		
		initShowHideToonViewBar();
	}
	
	/**
	 * setChecked only fires onCheckedChanged when the state actually changes, so the host is told
	 * directly to make sure it hears the stored value. If the state did change, the host hears it
	 * twice.
	 */
	private void loadAutoRotateSetting() {
		boolean isChecked = DataController.getInstance().getAutoRotate();
		mAutoRotateBtn.setChecked(isChecked);
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(mAutoRotateBtn, mAutoRotateBtn.isChecked());
		}
	}
	
	/**
	 * For sequence 12 the text is the R.string.jae text, then "12", then the R.string.hoe text.
	 */
	public void setSequenceText(int sequence) {
		mNumTextView.setText(getResources().getString(R.string.jae) + String.valueOf(sequence) + getResources().getString(R.string.hoe));
	}

	public void setTitleText(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * temp_saved widens the temp-save layout to 200. Any later setButtonEnabled call for a handled
	 * id sets it back to 133.
	 */
	public void setTempSaveText(int strId) {
		String msg = getResources().getString(strId);
		mTempSaveTextView.setText(msg);

		int color = 0;

		switch(strId) {
		case R.string.temp_saved:
			color = getResources().getColor(R.color._137x3);	
			mTempSaveLayout.getLayoutParams().width = 200;
			break;

		case R.string.expired_time_over:
			color = getResources().getColor(R.color.expired_time_over);
			break;

		default :
			break;
		}
		mTempSaveTextView.setTextColor(color);
	}

	/**
	 * Only TempSaveBtn is handled. Its text view takes its place when it is GONE and hides when it
	 * is VISIBLE. INVISIBLE leaves the text view as it was.
	 */
	public void setVisibility(int btnId, int visibility) {
		
		switch(btnId) {
		
		case R.id.TempSaveBtn :
			mTempSaveBtn.setVisibility(visibility);
			if (visibility == View.GONE) {
				mTempSaveTextView.setVisibility(View.VISIBLE);
			}else if (visibility == View.VISIBLE) {
				mTempSaveTextView.setVisibility(View.GONE);
			}
			break;

		default :
			break;

		}
	}
	
	/**
	 * Each handled id resets the temp-save layout width to 133. Previous and next also switch to a
	 * dimmed drawable when disabled. Unknown ids are ignored.
	 */
	public void setButtonEnabled(int btnId, boolean enabled) {
		switch(btnId) {
		
		case R.id.TempSaveBtn :
			mTempSaveLayout.getLayoutParams().width = 133;
			mTempSaveBtn.setEnabled(enabled);
			break;

		case R.id.PreviousBtn :
			mPreviousBtn.setEnabled(enabled);
			mTempSaveLayout.getLayoutParams().width = 133;
			if (enabled) {
				mPreviousBtn.setImageResource(R.drawable.selector_up_btn);
			}else {
				mPreviousBtn.setImageResource(R.drawable.up_btn_normal_dim);
			}
			
			break;

		case R.id.NextBtn:
			mNextBtn.setEnabled(enabled);
			mTempSaveLayout.getLayoutParams().width = 133;
			if (enabled) {
				mNextBtn.setImageResource(R.drawable.selector_down_btn);
			}else {
				mNextBtn.setImageResource(R.drawable.down_btn_normal_dim);
			}
			
			break;

		default :
			break;

		}
	}
	
	/**
	 * The fade runs 0→1 when the bar is being shown and 1→0 when it is being hidden. One
	 * AlphaAnimation instance is attached to all three views, and their visibility is switched
	 * immediately afterwards.
	 */
	private void barShowHideAnimation() {
		final float ALPHA_MIN = 0.0f;
		final float ALPHA_MAX = 1.0f;

		float startValue = ALPHA_MAX;
		float endValue = ALPHA_MIN;

		if (isShowInfoBar) {
			startValue = ALPHA_MIN;
			endValue = ALPHA_MAX;
		}

		AnimationSet set = new AnimationSet(true);
		Animation alphaAni = new AlphaAnimation(startValue, endValue);
		alphaAni.setDuration(ANIMATION_DURATION);
		set.addAnimation(alphaAni);
		
		mTopLayout.setAnimation(alphaAni);
		mBottomLayout.setAnimation(alphaAni);
		toonImagesTailView.setAnimation(alphaAni);
		setBarVisible();
	}
	
	/**
	 * Example: a tap at t=0 shows the bar and posts the runnable for t=3000. At that time it
	 * toggles again and hides the bar, unless onEnd is set or a second tap already hid it and
	 * removed the pending callback.
	 */
	public void toggleShowAndHideBar() {
		isShowInfoBar = !isShowInfoBar;

		if(isShowInfoBar) {
		    this.postDelayed(callAutoHideBarRunnable, TOUCH_INTRO_DELAYED);
		    setBtnEnable(true);
		}
		else {
		    this.removeCallbacks(callAutoHideBarRunnable);
		    setBtnEnable(false);
		}

		barShowHideAnimation();
	}

    /**
     * This is only pending while the bar is shown, so its toggle call always hides the bar.
     */
    Runnable callAutoHideBarRunnable = new Runnable() {
        public void run() {
            if(!ToonViewerBar.this.onEnd) {
                toggleShowAndHideBar();
            }
        }
    };
	
	/**
	 * Either way the bar ends up visible with a fresh 3000 ms countdown. Removing the pending
	 * runnable first means only one hide is ever queued.
	 */
	public void initShowHideToonViewBar() {
	    if (isShowInfoBar) {
	        this.removeCallbacks(callAutoHideBarRunnable);
	        this.postDelayed(callAutoHideBarRunnable, TOUCH_INTRO_DELAYED);
	    }
	    else {
	        toggleShowAndHideBar();
	    }
	}
	
	public boolean isShowInfoBar() {
		return isShowInfoBar;
	}
	
	/**
	 * Hiding does not disable the buttons here; toggleShowAndHideBar does that before this runs.
	 */
	private void setBarVisible() {
		if (isShowInfoBar) {
			setBtnEnable(true);
			mTopLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            toonImagesTailView.setVisibility(View.VISIBLE);

		} else {
			mTopLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            toonImagesTailView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The auto-rotate toggle and temp-save button always follow isEnabled. Previous and next
	 * follow it only when not at the first or last sequence.
	 */
	private void setBtnEnable(boolean isEnabled) {
		if (!isFirstSequence) mPreviousBtn.setEnabled(isEnabled);
		if (!isLastSequence) mNextBtn.setEnabled(isEnabled);
		mTempSaveBtn.setEnabled(isEnabled);
		mAutoRotateBtn.setEnabled(isEnabled);
	}
	/**
	 * This private int overload sets Drawable alpha (0–255) on backgrounds. It needs every one of
	 * these views to have a background.
	 */
	private void setAlpha(int alpha) {
		mTopLayout.getBackground().setAlpha(alpha);
		mBottomLayout.getBackground().setAlpha(alpha);
		mPreviousBtn.getBackground().setAlpha(alpha);
		mNextBtn.getBackground().setAlpha(alpha);
		mTempSaveBtn.getBackground().setAlpha(alpha);
		mAutoRotateBtn.getBackground().setAlpha(alpha);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
		// The host immediately receives the stored auto-rotate state through the new listener.
		loadAutoRotateSetting();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.AutoRotateBtn : if (mOnCheckedChangeListener != null) mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked); break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) mOnClickListener.onClick(v);
		
	}
	public void setFirstSequence(boolean isFirstSequence) {
		this.isFirstSequence = isFirstSequence;
	}

	public void setLastSequence(boolean isLastSequence) {
		this.isLastSequence = isLastSequence;
	}
	
	public boolean isOnEnd() {
		return onEnd;
	}

	public void setOnEnd(boolean onEnd) {
		this.onEnd = onEnd;
	}

	/**
	 * A double such as 7.5 becomes "7.5" and is parsed again by the string overload.
	 */
	public void setStarScore(double score){
		setStarScore(String.valueOf(score));
	}
	/**
	 * The star view gets the parsed value unclamped. "12.3" gives text "10", "NaN" gives "0", and
	 * "7.25" is shown as given. A non-numeric string throws NumberFormatException.
	 */
	public void setStarScore(String score) {
		double s = Double.parseDouble(score);
		starScoreView.setScore(s);
		if(s >= Double.parseDouble(MAX_STAR_SCORE)){
			starScoreAverageText.setText(MAX_STAR_SCORE);
		}
		else if(Double.isNaN(s)){
			starScoreAverageText.setText(MIN_STAR_SCORE);
		}
		else {
			starScoreAverageText.setText(score);
		}
	}

	/**
	 * Only "Y" hides the submit button and shows the attend image. Any other value, including
	 * null, shows the button. In every case the button is enabled.
	 */
	public void setVoteButton(String isVote) {
 		if ("Y".equals(isVote)) {			
 			starScoreBtn.setVisibility(View.GONE);
 			starScoreAttendImage.setVisibility(View.VISIBLE);
		} else {
 			starScoreBtn.setVisibility(View.VISIBLE);
			starScoreAttendImage.setVisibility(View.GONE);
		} 
		setEnableStarScoreButton(true);
	}

	public void setEnableStarScoreButton(boolean isEnabled){
		starScoreBtn.setEnabled(isEnabled);
	}
	
	public void toonImagesTailViewSetVisible(boolean isSetVisible){
		toonImagesTailView.setVisiblityFlag(isSetVisible);
	}
}
