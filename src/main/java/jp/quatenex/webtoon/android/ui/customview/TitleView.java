/*
 * Title bar that inflates its layout into itself and routes clicks from the left, help and right
 * buttons through its own onClick. onClick passes them to IOnTitleButtonClickListener as
 * TITLE_BTN_* indexes. Callers use the same indexes to enable, show or hide, and restyle buttons.
 * Both right-hand indexes act on the single mRightBtn. The help index has no case in
 * setButtonEnabled, setButtonVisibility or setButtonText, so those calls do nothing for it.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.util.Utility;

public class TitleView extends LinearLayout implements View.OnClickListener {
	public static final int TITLE_BTN_LEFT = 0;
	public static final int TITLE_BTN_TOON_LIST_RIGHT = 1;
	public static final int TITLE_BTN_OHTER_RIGHT = 2;
	public static final int TITLE_BTN_HELP = 3;
	
	/**
	 * Upper bound (exclusive) that isValidButtonID checks indexes against.
	 */
	public static final int TITLE_BTN_COUNT = 4;
	
	private ImageButton mLeftBtn;
	private Button mRightBtn;
	private ImageButton mHelpBtn;
	private TextView mTitleText;
	private RelativeLayout mTitleLeftButtonLayout;
	private RelativeLayout mTitleRightButtonLayout;
	
	private View mTitleView;
	private IOnTitleButtonClickListener mListener;
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initTitleView(context);
	}
	
	public TitleView(Context context) {
		super(context);
		
		initTitleView(context);
	}
	
	public void initTitleView(Context context) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false and then calling addView still applies layout params
		// generated by this LinearLayout to the inflated root.
		mTitleView = inflater.inflate(R.layout.titleview, this,  false);
		addView(mTitleView);
		
		// findViewById searches the tree that was just added under this view.
		mLeftBtn = (ImageButton) findViewById(R.id.TitleLeftButton);
		mLeftBtn.setOnClickListener(this);
		mLeftBtn.setFocusable(false);
		
		mHelpBtn = (ImageButton) findViewById(R.id.TitleHelpButton);
		mHelpBtn.setOnClickListener(this);
		mHelpBtn.setFocusable(false);
		
		mTitleText = (TextView) findViewById(R.id.TitleTextView);
		mRightBtn = (Button) findViewById(R.id.TitleRightButton);
		
		mTitleLeftButtonLayout = (RelativeLayout) findViewById(R.id.TitleLeftButtonLayout);
		mTitleRightButtonLayout = (RelativeLayout) findViewById(R.id.RightButtonLayout);
		
		mRightBtn.setOnClickListener(this);
		mRightBtn.setFocusable(false);
	}
	
	public void setOnTitleButtonClickListener(IOnTitleButtonClickListener l) {
		mListener = l;
	}
	
	public TextView getTitleText() {
		return mTitleText;
	}
	
	/**
	 * Replaces only the stored reference. The TextView in the layout is untouched, and later
	 * setTitleText(String) calls write to the replacement.
	 */
	public void setTitleText(TextView mTitleText) {
		this.mTitleText = mTitleText;
	}

	private boolean isValidButtonID(int id) {
		// Accepts 0 to 3. The callers then switch on the index, and that switch ignores help.
		return ((id >= 0) && (TITLE_BTN_COUNT > id));
	}	
	
	public void setTitleText(String title) {
		mTitleText.setText(title);
	}
	
	public void setComboText(String title) {
		mRightBtn.setText(title);
	}
		
	public void setButtonEnabled(int index, boolean enabled) {
		switch(index) {
		case TITLE_BTN_LEFT:
			mLeftBtn.setEnabled(enabled);
			break;
		case TITLE_BTN_OHTER_RIGHT:
		case TITLE_BTN_TOON_LIST_RIGHT:
			mRightBtn.setEnabled(enabled);
			break;
		
		
		
		}
	}
	/**
	 * Each case sets the title's left padding to 23 pixels. When isProgramInfoActivity is true,
	 * both side button layouts are hidden and the padding is reset to 0, whatever visibility was
	 * requested.
	 */
	public void setButtonVisibility(int btnIdx, int visibility, boolean isProgramInfoActivity) {
		switch(btnIdx) {		
		case TITLE_BTN_LEFT:
			mLeftBtn.setVisibility(visibility);
			mTitleText.setPadding(23, 0, 0, 0);
			if ( isProgramInfoActivity ) {
				mTitleLeftButtonLayout.setVisibility(View.GONE);
				mTitleRightButtonLayout.setVisibility(View.GONE);
				mTitleText.setPadding(0, 0, 0, 0);
			}
			break;			
		case TITLE_BTN_OHTER_RIGHT:		
		case TITLE_BTN_TOON_LIST_RIGHT:							
			mRightBtn.setVisibility(visibility);
			mTitleText.setPadding(23, 0, 0, 0);
			if ( isProgramInfoActivity ) {
				mTitleLeftButtonLayout.setVisibility(View.GONE);
				mTitleRightButtonLayout.setVisibility(View.GONE);
				mTitleText.setPadding(0, 0, 0, 0);
			}			
			break;
		}
	}	
	
	/**
	 * Example: visible=false with isProgramInfoActivity=false uses INVISIBLE, which keeps the
	 * button's space. With true it uses GONE, which frees the space.
	 */
	public void setButtonVisible(int index, boolean visible, boolean isProgramInfoActivity) {
		if (!isValidButtonID(index)) {
			return;
		}
		
		if (visible) {
			setButtonVisibility(index, View.VISIBLE, isProgramInfoActivity);
		} else if(!isProgramInfoActivity){
			setButtonVisibility(index, View.INVISIBLE, isProgramInfoActivity);
		}else{
			setButtonVisibility(index, View.GONE, isProgramInfoActivity);			
		}
	}
	
	/**
	 * Only the right-hand indexes are handled. Both build a state selector from bgResource, a
	 * second drawable and the same disabled drawable. The other-right style uses a different
	 * second drawable and adds 3 pixels of bottom padding.
	 */
	public void setButtonText(int index, String text, int bgResource) {
		switch(index) {
		case TITLE_BTN_OHTER_RIGHT:
			mRightBtn.setText(text);
			Drawable _drawable = getResources().getDrawable(bgResource);
			Drawable _selectDrawable = getResources().getDrawable(R.drawable.btn2_normal_select);
			Drawable _disableDrawable = getResources().getDrawable(R.drawable.btn_optin_disselect);			
			mRightBtn.setBackgroundDrawable(Utility.CreateSelector(_drawable,_selectDrawable,null,_disableDrawable));
			mRightBtn.setPadding(0, 0, 0, 3);
			break;		
		case TITLE_BTN_TOON_LIST_RIGHT:
			mRightBtn.setText(text);
			Drawable _drawable2 = getResources().getDrawable(bgResource);
			Drawable _selectDrawable2 = getResources().getDrawable(R.drawable.btn_optin_select);
			Drawable _disableDrawable2 = getResources().getDrawable(R.drawable.btn_optin_disselect);			
			mRightBtn.setBackgroundDrawable(Utility.CreateSelector(_drawable2,_selectDrawable2,null,_disableDrawable2));
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Starts as 0, which equals TITLE_BTN_LEFT, so an unmatched id is reported as the left
		// button.
		int clickBtn = 0;
		
		switch(v.getId()) {
		case R.id.TitleLeftButton:
			clickBtn = TITLE_BTN_LEFT;
			break;
		case R.id.TitleHelpButton:
			clickBtn= TITLE_BTN_HELP;
			break;
		case R.id.TitleRightButton:
			// The right button is always reported as TITLE_BTN_OHTER_RIGHT, even when it was
			// styled as the toon-list button.
			clickBtn = TITLE_BTN_OHTER_RIGHT;
			break;
		}
		
		if (mListener != null) {
			mListener.onTitleButtonClick(clickBtn);
		}
	}
	
	public interface IOnTitleButtonClickListener {
		public void onTitleButtonClick(int btnIdx);
	}
	

}
