/*
 * Runs an OAuth PIN login in a WebView and ends the activity with a result code: 1 on success, 2
 * on cancel, 3 on most failures and 4 on an invalid-verifier error. onCreate asks the Twitter
 * helper for a request token, and TwitterResultHandler stores it and loads the authorize page.
 * After each later page load, TwitterWebViewClient injects script that sends the page text back
 * through a JavaScript bridge. A seven-digit PIN is picked from that text, set as the verifier,
 * and used to request the access token. The access token and secret are then stored.
 */
package jp.quatenex.webtoon.android.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.nio.CharBuffer;
import java.util.HashMap;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.sns.Twitter;
import jp.quatenex.webtoon.android.sns.TwitterDefine;
import jp.quatenex.webtoon.android.sns.TwitterItem;
import jp.quatenex.webtoon.android.sns.TwitterResultBaseHandler;
import jp.quatenex.webtoon.android.sns.TwitterUtil;

public class TwitterLoginActivity extends BaseActivity {
	private final String TAG = TwitterLoginActivity.class.getSimpleName();
	private WebView mWebView = null;
	private Twitter mTwitter = null;
	private ProgressBar mProgressBar = null;
	
	public TwitterLoginActivity(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView binds mWebView, which setEvent configures, and setEvent
		// creates mTwitter and its handler, which startLogin needs.
		initView();
		setEvent();
		startLogin();
		CookieSyncManager.createInstance(this);
	}
	
	/**
	 * Mode 0 requests the request token and mode 1 the access token; any other mode only shows the
	 * progress bar. A call that returns true has only started, and its outcome arrives in
	 * TwitterResultHandler, while false ends at once with result 3. The bar is shown through post
	 * because excute(1) is reached from the JavaScript bridge, which runs off the UI thread.
	 */
	private void excute(final int mode){
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
		
		if(mode == 0){
			if(!mTwitter.requestToken()) {
				setResult(3);
				finish();
			}
		} else if(mode == 1){
			if(!mTwitter.accessToken()) {
				setResult(3);
				finish();
			}
		}
	}
	
	private void startLogin() {
		excute(0);
	}
	
	private void initView() {	
		setContentView(R.layout.twitter_login_activity);
		mWebView = (WebView)findViewById(R.id.twitterloginactivityWebView);
		mProgressBar = (ProgressBar)findViewById(R.id.twitterLoginActivityProgressBar);
		mWebView.clearCache(true);
	}
	
	private void setEvent(){
		mTwitter = new Twitter("YOUR_CONSUMER_KEY",
				"YOUR_CONSUMER_SECRET");
		mTwitter.setHandler(new TwitterResultHandler());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		TwitterWebViewClient webviewClient = new TwitterWebViewClient();
		mWebView.setWebViewClient(webviewClient);
		// The bridge name must match window.GetPinNumber in the script injected by onPageFinished.
		mWebView.addJavascriptInterface(webviewClient, "GetPinNumber");
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		mWebView.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.pauseTimers();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	public void onDestroy() {
		mProgressBar.setVisibility(View.GONE);
		if (mWebView != null) {
			mWebView.destroyDrawingCache();
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Many handler paths call finish more than once in a row, so later calls return here
		// without repeating the exit animation.
		if(isFinishing()) { return; }
		super.finish();
		overridePendingTransition(0, R.anim.exitani);
	}

	@Override
	public void onBackPressed() {
		// Cancels the pending request and reports result 2.
		mTwitter.cancel();
		setResult(2);
		super.onBackPressed();
	}
	
	private class TwitterResultHandler extends TwitterResultBaseHandler{

		@Override
		public void onTwitterResultSucceded(int aApiType, int aResultCode, Object aData) {
			String response = (String) aData;
			if (response == null) {
				setResult(3);
				finish();
			}
			
			// The response is parsed into a key-value map, and the token step only proceeds when
			// both oauth_token and oauth_token_secret are present.
			HashMap<String, String> resultMap = mTwitter.parserResponse(response);
			if (resultMap == null) {
				setResult(3);
				finish();
			}			
			if (resultMap != null) {
				if(resultMap.containsKey("oauth_token") && resultMap.containsKey("oauth_token_secret")){
					// Request-token phase: the pair is kept on the helper, which builds the
					// authorize URL from it. Loading that page hands control to
					// TwitterWebViewClient, which scrapes the PIN on later page loads.
					if(aApiType == TwitterDefine.REQUEST_CODE_TOKEN){
						//set the requestToken and requestSecret in provide class.
						mTwitter.setRequestToken(resultMap.get("oauth_token"));
						mTwitter.setRequestSecret(resultMap.get("oauth_token_secret"));
						String url = mTwitter.getAuthorizeUrl();
						if(url == null) {
							setResult(3);
							finish();
						};
						mWebView.loadUrl(url);
					} else if(aApiType == TwitterDefine.REQUEST_CODE_ACCESSTOKEN){
						// Access-token phase: the final pair is set on the helper and also stored
						// through TwitterUtil before reporting success.
						mTwitter.setOauthToken(resultMap.get("oauth_token")) ;
						mTwitter.setOauthTokenSecret(resultMap.get("oauth_token_secret"));
						TwitterUtil.storeAccessToken(resultMap.get("oauth_token"));
						TwitterUtil.storeTokenSecret(resultMap.get("oauth_token_secret"));
						setResult(1);
						finish();
					}
				} else {
					setResult(3);
					finish();
				}

			} else {
				setResult(3);
				finish();
			}
		}

		@Override
		public void onTwitterResultFailed(int aApiType, int aResultCode, Object aData) {
			TwitterItem item = (TwitterItem)aData;
			// With no item, or an item code of -1, the outcome is chosen by aResultCode; otherwise
			// it is chosen by the item's own error code.
			if(item == null || item.getCode() == -1){
				switch(aResultCode){
				case TwitterDefine.RESULT_CODE_CANCEL:
					setResult(2);
					finish();
					break;
				case TwitterDefine.RESULT_CODE_ERROR:
				case TwitterDefine.RESULT_CODE_BAD_REQUEST:
				case TwitterDefine.RESULT_CODE_UNAUTHORIZE:
				case TwitterDefine.RESULT_CODE_FORBIDDEN:
				case TwitterDefine.RESULT_CODE_TOO_LONG:
					if(item!=null && !TextUtils.isEmpty(item.getError())){
						// An error text ending in the invalid-verifier message means the PIN was
						// rejected, which gives result 4.
						if(item.getError().endsWith(TwitterDefine.ERROR_MSG_INVALID_OAUTH_VERIFIER)){ //invalid pin
							setResult(4);
						} else {
							setResult(3);
						}
						finish();
					}
					setResult(3);
					finish();
					break;
				default:
					setResult(3);
					finish();
					break;
				}
			} else {
				int code = item.getCode();
				switch(code){
				case TwitterDefine.RESULT_CODE_DOSE_NOT_EXIST:
				case TwitterDefine.RESULT_CODE_OVER_CAPACITY:
				case TwitterDefine.RESULT_CODE_INTERNAL_ERROR:
					setResult(3);
					finish();
					break;				
				default:
					setResult(3);
					finish();
					break;
				}			
			}
		}
	}
	
	private class TwitterWebViewClient extends WebViewClient {

		/**
		 * mIsFirstLoad skips script injection for the first finished page. mIsPinLoaded stops
		 * injection once a PIN has been accepted.
		 */
		private boolean mIsFirstLoad = true;
		private boolean mIsPinLoaded = false;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			CookieSyncManager.getInstance().sync();
			if (mIsFirstLoad) {
				mIsFirstLoad = false;
			} else if (!mIsPinLoaded) {
				StringBuffer sb = new StringBuffer();
				sb.append("javascript:");
				// The script reads the element with id oauth-pin or oauth_pin, or else a
				// whitespace-bounded digit run from the body. It then passes the body text and
				// that candidate to the bridge.
				sb.append("var d = document.getElementById('oauth-pin'); if (d == null) d = document.getElementById('oauth_pin'); if (d) d = d.innerHTML; if (d == null) {var r = new RegExp('\\\\s[0-9]+\\\\s'); d = r.exec(document.body.innerHTML); if (d.length > 0) d = d[0];} d.replace(/^\\s*/, '').replace(/\\s*$/, ''); d;");
				sb.append("window.GetPinNumber.onReceivedPinNumber(document.body.innerText, d); ");
				view.loadUrl(sb.toString());
				
	        }
		}
		
		/**
		 * Called from the page script with the page text and the pin candidate.
		 * @param html
		 * @param source
		 */
		@JavascriptInterface
		public void onReceivedPinNumber(String html, String source) {
			// A null result hides the bar and leaves injection armed for the next page load. A PIN
			// is trimmed, which drops the trailing zero char added by parsePinNumber.
			CharSequence pin = parsePinNumber(html, source);
			if (pin == null) {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						mProgressBar.setVisibility(View.GONE);
					}
				});
	        } else {
	        	mIsPinLoaded = true;
				mTwitter.setOauthVerifier(pin.toString().trim());
				excute(1);
	        }
		}
		
		/**
		 * Takes the first run of exactly seven digits in the page text.
		 * @param html
		 * @param source
		 * @return Parsed Pin Number
		 */
		private CharSequence parsePinNumber(String html, String source) {
			// Only html is scanned, counting consecutive digits and resetting on any other char.
			// For "PIN 1234567 ok", n reaches 7 at the space at index 11, and indexes 4 to 10 are
			// copied. Runs of six or eight digits are skipped, and a run that ends the text is
			// never matched, because the copy happens only when a non-digit follows.
			if (!TextUtils.isEmpty(html) || 
				!TextUtils.isEmpty(source)) {
				final int count = html.length();
				int n = 0;
				for (int i = 0; i < count; i++) {
					if (html.charAt(i) >= '0' && html.charAt(i) <= '9') {
						n++;
					} else {
						if (n == 7) {
							char[] temp = new char[n + 1];
							try {
								System.arraycopy(html.toCharArray(), i - n, temp, 0, n);
								temp[n] = (char) 0;
								return CharBuffer.wrap(temp);
							} catch (Exception x) {
								break;
							}
						} else {
							n = 0;
						}
					}
				}
			}
			return null;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mProgressBar.setVisibility(View.GONE);
			setResult(3);
			finish();
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			mProgressBar.setVisibility(View.GONE);
			setResult(3);
			finish();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			mProgressBar.setVisibility(View.GONE);
			setResult(3);
			finish();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mProgressBar.setVisibility(View.VISIBLE);
			// Returning the default lets the WebView load the URL itself; the bar is hidden again
			// in onPageFinished.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
}
