/*
 * Shows a dialog-style screen with no title bar and a transparent window background, offering
 * Twitter and Facebook share choices plus a close button, and returns the choice to the caller as
 * an activity result. onCreate sets up the window, then initView inflates the layout and binds the
 * buttons before setEvent attaches listeners, which dereference those buttons. A share button
 * first checks network connectivity: with no connection the network-error dialog appears and the
 * screen stays open, otherwise the matching result code is set and the activity finishes. While a
 * share button is pressed, its background is dimmed.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;

public class SnsDialogActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	public final static int REQUEST_CODE_FACEBOOK	= 1002;
	public final static int REQUEST_CODE_TWITTER	= 1003;
	public final static int REQUEST_CODE_TWITTER_WRITE	= 1004;
	/**
	 * Has the same value as Activity.RESULT_CANCELED, so the caller sees the close button and a
	 * plain back press the same way.
	 */
	public final static int RESULT_CODE_CANCELED		= 0;
	public final static int RESULT_CODE_RUN_ME2DAY		= 1;
	public final static int RESULT_CODE_RUN_TWITTER		= 2;
	public final static int RESULT_CODE_RUN_FACEBOOK	= 3;
	private Button	mTwitterBtn = null;
	private Button	mFacebookBtn = null;
	private Button	mCloseBtn = null;
	private final int DIALOG_ID_NETWORK_ERROR = 10;
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Must run before setContentView in initView, because Android rejects window feature
		// requests after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of color 0 is fully transparent, so only the layout's own views are
		// drawn over the screen behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initView();
		setEvent();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	private void initView()
	{
		setContentView(R.layout.sns_dialog_activity);
		mTwitterBtn 	= (Button) findViewById(R.id.SnsDialogTwitterBtn);
		mFacebookBtn	= (Button) findViewById(R.id.SnsDialogFacebookBtn);
		mCloseBtn		= (Button) findViewById(R.id.SnscloseBtn);
	}
	private void setEvent()
	{
		mTwitterBtn.setOnClickListener(this);
		mFacebookBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mTwitterBtn.setOnTouchListener(this);
		mFacebookBtn.setOnTouchListener(this);

	}
	/**
	 * Dims the pressed button's background to alpha 100 of 255 on ACTION_DOWN and restores full
	 * opacity on ACTION_UP. Returning false leaves the event unconsumed, so the click listener
	 * still fires.
	 */
	public boolean onTouch(View v, MotionEvent e)
	{
		int event = e.getAction();
		Drawable d = v.getBackground();
		if (event == MotionEvent.ACTION_DOWN)
		{
			d.setAlpha(100);
		}
		else if (event == MotionEvent.ACTION_UP)
		{
			d.setAlpha(255);
		}
		d.invalidateSelf();	
		return false;
	}
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.SnsDialogTwitterBtn:
			if( !ToonApplication.getInstance().isNetworkConnected() ) showDialog(DIALOG_ID_NETWORK_ERROR);
			else{
				setResult(RESULT_CODE_RUN_TWITTER);
				finish();
			}
			break;
		case R.id.SnsDialogFacebookBtn:
			if( !ToonApplication.getInstance().isNetworkConnected() ) showDialog(DIALOG_ID_NETWORK_ERROR);
			else{
				setResult(RESULT_CODE_RUN_FACEBOOK);
				finish();
			}
			break;
		case R.id.SnscloseBtn:
			setResult(RESULT_CODE_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * showDialog calls this only the first time an id is shown. The created dialog is then reused,
	 * so the network-error dialog is built once per activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog =null;
		switch(id) {
		case DIALOG_ID_NETWORK_ERROR:
			dialog = PopupManager.getNetworkCheckDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}	
}
