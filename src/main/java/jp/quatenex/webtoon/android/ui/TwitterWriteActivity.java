package jp.quatenex.webtoon.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.sns.Twitter;
import jp.quatenex.webtoon.android.sns.TwitterDefine;
import jp.quatenex.webtoon.android.sns.TwitterItem;
import jp.quatenex.webtoon.android.sns.TwitterResultBaseHandler;
import jp.quatenex.webtoon.android.sns.TwitterUtil;
import jp.quatenex.webtoon.android.ui.customview.DimDialog;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

/**
 * Screen for writing a tweet that links to the selected episode. On opening it asks Twitter for
 * the length of a wrapped https link; the counter then shows the characters left for the message,
 * the link and the space before it counted in. It returns result 1 after a successful tweet and
 * result 2 when it closes without tweeting.
 */
public class TwitterWriteActivity extends Activity implements View.OnClickListener{

	private static final int MAX_TWEET_LENGTH = 140;
	private static final int REQUEST_CODE_TWITTER_LOGIN = 1003;
	private static final String CONFIGURATION_URL = "https://api.twitter.com/1.1/help/configuration.json";
	private static final String UPDATE_URL = "https://api.twitter.com/1.1/statuses/update.json";

	private Button mSubmitBtn = null;
	private EditText mMessageEdt = null;
	private DimDialog mProgress = null;
	private TextView mLengthTV = null;

	private String mWebtoonItemTitleId ="";
	private String BASEURL = "http://m.comics.example/sns/link.nhn?";
	private String mWebtoonLink = null;

	// -1 until the configuration call has answered.
	private int mShortUrlLength = -1;

	private Twitter mTwitter = null;
	private DialogInterface.OnClickListener mOnDialogListener = null;

	private ToonListItem mToonListItem = null;
	private ToonContentListItem mToonContentListItem = null;

	public void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mWebtoonItemTitleId = intent.getStringExtra("ToonId");

		if(TextUtils.isEmpty(mWebtoonItemTitleId)){
			setResult(2);
			finish();
		}else{
			initializeLayoutComponent();
			setEvent();
			if(!isFinishing()){
				requestConfiguration();
			}
		}
	}

	private void initializeLayoutComponent(){

		setContentView(R.layout.twitter_write_activity);

		mSubmitBtn = (Button)findViewById(R.id.TwitterWriteActivitySubmitBtn);
		mMessageEdt = (EditText)findViewById(R.id.TwitterWritemessageEdt);
		mLengthTV = (TextView)findViewById(R.id.TwitterWriteActivityLengthTV);
		mLengthTV.setText("");
		// Submit stays disabled until the link length is known and the message fits (see updateLength).
		mSubmitBtn.setEnabled(false);

		mProgress = new DimDialog(this, null, false);

		mToonListItem = ToonListManager.getInstance().getSelectedItem();
		if(mToonListItem == null){
			setResult(2);
			finish();
		}else{
			mToonContentListItem = ContentListManager.getInstance().getSelectContentListItem();
			if(mToonContentListItem == null){
				setResult(2);
				finish();
			}else{
				int cNo = mToonContentListItem.getNo();

				// The same link as the Facebook post: "titleId=123&no=7" appended to BASEURL.
				String param = "titleId="+mWebtoonItemTitleId+"&no="+cNo;

				mWebtoonLink = BASEURL+param;
			}
		}
	}

	private void setEvent(){
		mSubmitBtn.setOnClickListener(this);
		mMessageEdt.addTextChangedListener(
				new TextWatcher(){
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						updateLength();
					}
					public void afterTextChanged(Editable s) {
					}
				});

		// The positive button of the unauthorize popup opens the Twitter login screen. After a
		// successful login the user presses submit again to tweet.
		mOnDialogListener = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Intent login = new Intent(TwitterWriteActivity.this, TwitterLoginActivity.class);
				startActivityForResult(login, REQUEST_CODE_TWITTER_LOGIN);
				overridePendingTransition(R.anim.enterani, R.anim.holdani);
			}
		};

		mTwitter = new Twitter(TwitterUtil.CONSUMER_KEY, TwitterUtil.CONSUMER_SECRET);
		mTwitter.setHandler(new TwitterResultHandler());
	}

	/**
	 * Shows the characters left: 140 minus the message, one space and the wrapped link. Submit is
	 * enabled only when the link length is known, the trimmed message is not empty and nothing is
	 * over.
	 */
	private void updateLength(){
		String message = mMessageEdt.getText().toString();
		if(mShortUrlLength < 0){
			mLengthTV.setText("");
			mSubmitBtn.setEnabled(false);
			return;
		}
		int rest = MAX_TWEET_LENGTH - message.codePointCount(0, message.length()) - 1 - mShortUrlLength;
		mLengthTV.setText(""+rest);
		mSubmitBtn.setEnabled(message.trim().length() > 0 && rest >= 0);
	}

	private void requestConfiguration(){
		mProgress.show();
		if(!mTwitter.callAPI(null, CONFIGURATION_URL, "GET", TwitterDefine.REQUEST_CODE_GET_CONFIGURATION)){
			// The call cannot be signed without a stored token.
			mProgress.dismiss();
			showLoginDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// TwitterResultHandler dismisses the progress dialog.
		mProgress.show();
		Vector<NameValuePair> parameter = new Vector<NameValuePair>();
		parameter.add(new BasicNameValuePair("status", mMessageEdt.getText().toString() + " " + mWebtoonLink));
		if(!mTwitter.callAPI(parameter, UPDATE_URL, "POST", TwitterDefine.REQUEST_CODE_TWEET)){
			mProgress.dismiss();
			showLoginDialog();
		}
	}

	/**
	 * Clears the stored token, which Twitter no longer accepts, and offers to log in again.
	 */
	private void showLoginDialog(){
		TwitterUtil.removeAccessToken();
		TwitterUtil.removeTokenSecret();
		mTwitter.setOauthToken(null);
		mTwitter.setOauthTokenSecret(null);
		Dialog dialog = PopupManager.getUnauthorizeDialog(this, getString(R.string.twitter_valid_token), mOnDialogListener, null);
		if(dialog != null){
			dialog.show();
		}
	}

	private void showErrorDialog(int aMessageId){
		Dialog dialog = PopupManager.getSnsDialog(this, getString(aMessageId), null);
		if(dialog != null){
			dialog.show();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mProgress != null){
			mProgress.dismiss();
		}
		if(mTwitter != null){
			mTwitter.cancel();
		}
	}

	private class TwitterResultHandler extends TwitterResultBaseHandler{
		@Override
		public void onTwitterResultSucceded(int aApiType, int aResultCode, Object aData){
			mProgress.dismiss();
			if(aApiType == TwitterDefine.REQUEST_CODE_GET_CONFIGURATION){
				mShortUrlLength = ((TwitterItem)aData).getShortUrlLength();
				updateLength();
				if(mShortUrlLength < 0){
					showErrorDialog(R.string.twitter_service_error);
				}
			}else{
				setResult(1);
				finish();
			}
		}

		@Override
		public void onTwitterResultFailed(int aApiType, int aResultCode, Object aData){
			mProgress.dismiss();
			// A dialog cannot be attached to a finishing window.
			if(isFinishing()){
				return;
			}
			TwitterItem item = (TwitterItem)aData;
			int code = item == null ? -1 : item.getCode();

			if(aResultCode == TwitterDefine.RESULT_CODE_UNAUTHORIZE
					|| code == TwitterDefine.RESULT_CODE_INVALID_TOKEN
					|| code == TwitterDefine.RESULT_CODE_BAD_AUTHENTICATION_DATA){
				showLoginDialog();
			}else if(code == TwitterDefine.RESULT_CODE_STATUS_DUPLICATE){
				showErrorDialog(R.string.already_registed);
			}else if(code == TwitterDefine.RESULT_CODE_RATE_LIMIT_EXCEEDED){
				showErrorDialog(R.string.rate_limit_exceeded);
			}else if(item != null && TwitterDefine.ERROR_MSG_OVER_DAILY_STATUS.equals(item.getError())){
				showErrorDialog(R.string.over_daily_status_update);
			}else{
				showErrorDialog(R.string.twitter_service_error);
			}
		}
	}

	public void onBackPressed(){
		// Result 2 must be set before super.onBackPressed finishes the activity.
		mTwitter.cancel();
		setResult(2);
		super.onBackPressed();
		overridePendingTransition( 0, R.anim.exitani );
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_TWITTER_LOGIN){
			if(resultCode == 1){
				// TwitterLoginActivity has stored the new token and secret.
				mTwitter.setOauthToken(TwitterUtil.loadAccessToken());
				mTwitter.setOauthTokenSecret(TwitterUtil.loadTokenSecret());
				if(mShortUrlLength < 0){
					requestConfiguration();
				}
			}else if(resultCode == 3 || resultCode == 4){
				showErrorDialog(R.string.twitter_loginfail);
			}
		}
	}

	public void finish(){
		if(!isFinishing()){
			super.finish();
			overridePendingTransition( 0, R.anim.exitani );
		}
	}
}
