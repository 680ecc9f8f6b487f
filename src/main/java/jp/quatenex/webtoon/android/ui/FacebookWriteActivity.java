/*
 * Lets the user write a message and post it to their Facebook feed, together with a link built
 * from the selected title and episode. onCreate reads the title id from the intent.
 * initializeLayoutComponent takes the selected series and episode from ToonListManager and
 * ContentListManager and builds the link. setEvent wires the submit button, a text watcher that
 * enables it, and the re-authorization dialog action. Submit either clears an invalid session and
 * offers authorization, or sends an asynchronous me/feed post whose outcome reaches
 * FacebookResultHandler. Result 1 marks a successful post; result 2 covers back presses and
 * missing data.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.sns.FacebookDefine;
import jp.quatenex.webtoon.android.sns.FacebookResultBaseHandler;
import jp.quatenex.webtoon.android.sns.FacebookUtil;
import jp.quatenex.webtoon.android.ui.customview.DimDialog;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

public class FacebookWriteActivity extends Activity implements View.OnClickListener{
    
	private final String TAG = FacebookWriteActivity.class.getSimpleName();
		
	private Button mSubmitBtn = null;
	private EditText mMessageEdt = null;
	private DimDialog mProgress = null;
	private TextView mLengthTV = null; 
	
	private String mWebtoonItemTitleId ="";
	/**
	 * Query base of the shared link; initializeLayoutComponent appends the titleId and no
	 * parameters to it.
	 */
	private String BASEURL = "http://m.comics.example/sns/link.nhn?";
	private String mWebtoonLink = null;
	
	/**
	 * Positive action of the unauthorize dialogs, which starts Facebook authorization with
	 * FacebookResultListener; it stays null until setEvent has run.
	 */
	private DialogInterface.OnClickListener mOnDialogListener = null;
	/**
	 * Receives the feed request outcome through FacebookRequestListener and is implemented by
	 * FacebookResultHandler.
	 */
	private Handler mHandler = null;
	
	/**
	 * The selected series and episode; onClick reads their titles for the post's caption and
	 * description.
	 */
	private ToonListItem mToonListItem = null;
	private ToonContentListItem mToonContentListItem = null;
	
    /**
     * An empty or missing ToonId extra ends the activity at once with result 2, before any layout
     * is built.
     */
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
        }
    }

    /**
     * Submit starts disabled with a count of 0 until the text watcher sees non-blank text. If
     * either selected item is missing, the activity finishes with result 2. Otherwise title id 123
     * and episode number 4 give the base followed by titleId=123&no=4.
     */
    private void initializeLayoutComponent(){

        setContentView(R.layout.facebook_write_activity);
        
        mSubmitBtn = (Button)findViewById(R.id.FacebookWriteSubmitBtn);
        mMessageEdt = (EditText)findViewById(R.id.FacebookWritemessageEdt);
        mLengthTV = (TextView)findViewById(R.id.FacebookWriteActivityLengthTV);
        mLengthTV.setText("0");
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
                
                String param = "titleId="+mWebtoonItemTitleId+"&no="+cNo;
                
                mWebtoonLink = BASEURL+param;      
            }
        }
    }
    
    private void setEvent(){
        mSubmitBtn.setOnClickListener(this);
        // The counter shows the raw length, spaces included, but submit is enabled only when the
        // trimmed length is above zero, so "   " shows 3 and keeps the button disabled.
        mMessageEdt.addTextChangedListener( 
                new TextWatcher(){
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                        }
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        
                        int len = 0;
                        if( mMessageEdt.getText() == null){
                            len = 0;
                        }else{
                            len = mMessageEdt.getText().length();
                        } 
                        mLengthTV.setText(""+len);
                            
                        int valCheckLen = 0;
                        if(mMessageEdt.getText() == null){
                        	valCheckLen = 0;
                        }else{
                        	valCheckLen = mMessageEdt.getText().toString().trim().length();
                        }
                        
                        if( valCheckLen > 0){
                            mSubmitBtn.setEnabled(true);
                        }else{
                            mSubmitBtn.setEnabled(false);
                        }
                        
                        
                    }
                    public void afterTextChanged(Editable s) {
                    }
                });
        mOnDialogListener = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Authorization reports back to FacebookResultListener, which only stores the new
				// token; the user must press submit again to post.
				FacebookUtil.getInstance().getFacebook().authorize(FacebookWriteActivity.this, FacebookDefine.PERMISSION, new FacebookResultListener());
			}
        };

        mHandler = new FacebookResultHandler();
    }
    
	@Override
	public void onClick(View v) {
		// The progress dialog is dismissed here on the invalid-session branch, and otherwise by
		// FacebookResultHandler once the request ends.
		mProgress.show();
		Facebook fb = FacebookUtil.getInstance().getFacebook();
		// An invalid session is wiped both from FacebookUtil's storage and from the Facebook
		// object before the user is asked to authorize again, so no stale token is reused.
		if(!fb.isSessionValid()){
        	FacebookUtil.getInstance().removeAccessToken();
        	FacebookUtil.getInstance().removeExpiresIn();
        	fb.setAccessExpires(-1);
        	fb.setAccessToken(null);
        	mProgress.dismiss();
        	Dialog dialog = PopupManager.getUnauthorizeDialog(this, getString(R.string.facebook_valid_token), mOnDialogListener, null);
        	if(dialog!= null){
        		dialog.show();
        	}
		}else{
	        // The message is sent untrimmed; the episode title becomes the description and the
	        // series title the caption.
	        Bundle parameter = new Bundle();
	        parameter.putString("message", mMessageEdt.getText().toString());
	        parameter.putString("name", "Sample Comics");
	        parameter.putString("link", mWebtoonLink);
	        parameter.putString("description", mToonContentListItem.getItemTitle());
	        parameter.putString("caption", mToonListItem.getItemTitle());         
	        parameter.putString("access_token", fb.getAccessToken());
	        
	        AsyncFacebookRunner asyncFb = new AsyncFacebookRunner(fb);
	        // Runs asynchronously; the last argument is the state object that AsyncFacebookRunner
	        // passes back to the listener.
	        asyncFb.request("me/feed", parameter, "post", new FacebookRequestListener(mHandler), "FacebookWriteActivity");
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume so that a token near expiry is refreshed before the user submits.
		FacebookUtil.getInstance().getFacebook().extendAccessTokenIfNeeded(this, new FacebookServiceListener());
	};

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mProgress != null){
			mProgress.dismiss();
		}
		mHandler = null;
	}
	
	/**
	 * After a successful authorization, copies the Facebook object's new token and expiry into
	 * FacebookUtil's storage. Both error callbacks show the generic service-error dialog, and a
	 * cancel does nothing.
	 */
	private class FacebookResultListener implements Facebook.DialogListener{
        @Override
        public void onComplete(Bundle values) {
        	Facebook fb = FacebookUtil.getInstance().getFacebook();
        	FacebookUtil.getInstance().setAccessToken(fb.getAccessToken());
        	FacebookUtil.getInstance().setExpiresIn(fb.getAccessExpires());
        }

        @Override
        public void onFacebookError(FacebookError e) {
        	Dialog dialog = PopupManager.getSnsDialog(FacebookWriteActivity.this, getString(R.string.facebook_service_error), null);
           	if(dialog != null){
        		dialog.show();
        	}
        }

        @Override
        public void onError(DialogError e) {
        	Dialog dialog = PopupManager.getSnsDialog(FacebookWriteActivity.this, getString(R.string.facebook_service_error), null);
           	if(dialog != null){
        		dialog.show();
        	}
        }
        
        @Override
        public void onCancel() {
        }		
	}
	

	/**
	 * Stores the refreshed credentials only when the bundle holds a token and a non-zero
	 * expires_in. The values stored are read from the Facebook object, not from the bundle. Errors
	 * are ignored, which keeps the current session.
	 */
	private class FacebookServiceListener implements Facebook.ServiceListener{

		@Override
		public void onComplete(Bundle values) {
			String accessToken = values.getString("access_token");
			long expiresAt = values.getLong("expires_in");
			if (accessToken != null && expiresAt != 0) { 
				String token = FacebookUtil.getInstance().getFacebook().getAccessToken();
				long expire = FacebookUtil.getInstance().getFacebook().getAccessExpires();
				FacebookUtil.getInstance().setAccessToken(token);
				FacebookUtil.getInstance().setExpiresIn(expire);
			}
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}

		@Override
		public void onError(Error e) {
		}	
	}
	
	 /**
	  * On success, dismisses the progress dialog and finishes with result 1. On failure, picks a
	  * dialog from the result code, and only while the activity is not finishing, since a
	  * finishing activity cannot show one.
	  */
	 private class FacebookResultHandler extends FacebookResultBaseHandler{
    	@Override
    	public void onFacebookResultSucceded(int aApiType, int aResultCode, Object aData){
    		mProgress.dismiss();
    		setResult(1);
    		finish();
    	}
    	@Override
    	public void onFacebookResultFailed(int aApiType, int aResultCode, Object aData){
    		mProgress.dismiss();
    		if(!isFinishing()){
    			Dialog dialog = null;
    			String errorMSG = null;
    			switch(aResultCode){
    			// Generic, network and URI failures share the service-error message, the same one
    			// the default branch uses.
    			case FacebookDefine.RESULT_CODE_ERROR:
    			case FacebookDefine.RESULT_CODE_NETWORK_ERROR:
    			case FacebookDefine.RESULT_CODE_URI_ERROR:
        			errorMSG = getString(R.string.facebook_service_error);
          			dialog = PopupManager.getSnsDialog(FacebookWriteActivity.this, errorMSG, null);
                	if(dialog != null){
                		dialog.show();
                	}
    				break;
    				
    			// token is no longer valid: clear it and ask for authorization again
    			case FacebookDefine.RESULT_CODE_NOT_VALIDTOKEN:
    			case FacebookDefine.RESULT_CODE_NOT_HAVE_TOKEN:
		        	FacebookUtil.getInstance().removeAccessToken();
		        	FacebookUtil.getInstance().removeExpiresIn();
		        	FacebookUtil.getInstance().getFacebook().setAccessExpires(-1);
		        	FacebookUtil.getInstance().getFacebook().setAccessToken(null);					
					errorMSG = getString(R.string.facebook_valid_token);
		           	dialog = PopupManager.getUnauthorizeDialog(FacebookWriteActivity.this, errorMSG, mOnDialogListener, null);
		           	if(dialog != null){
		        		dialog.show();
		        	}
					break;
					
    			// Shows the not-authorized message and offers authorization again, but unlike
    			// NOT_VALIDTOKEN/NOT_HAVE_TOKEN it keeps the stored token.
    			case FacebookDefine.RESULT_CODE_HAS_NOT_AUTHORIZED:
    				errorMSG = getString(R.string.facebook_not_authorized);
		           	dialog = PopupManager.getUnauthorizeDialog(FacebookWriteActivity.this, errorMSG, mOnDialogListener, null);
		           	if(dialog != null){
		        		dialog.show();
		        	}
    				break;
    			// Any result code not listed above falls back to the generic service-error dialog.
    			default:
    				errorMSG = getString(R.string.facebook_service_error);
           			dialog = PopupManager.getSnsDialog(FacebookWriteActivity.this, errorMSG, null);
                	if(dialog != null){
                		dialog.show();
                	}
    				break;
    			}
    		}
    	}
    }
	 
	public void onBackPressed(){
		// The result is set before super so that the caller receives 2 when the back press
		// finishes the activity.
		setResult(2);
		super.onBackPressed();
		overridePendingTransition( 0, R.anim.exitani );
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Repeated calls do nothing once the activity is finishing, so the exit animation is applied
	 * only once.
	 */
	public void finish(){
		if(!isFinishing()){
			super.finish();
			overridePendingTransition( 0, R.anim.exitani );
		}
	}
}
