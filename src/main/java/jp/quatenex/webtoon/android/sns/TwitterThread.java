/*
 * Runs one OAuth-signed HTTP request on its own thread and reports the outcome to a caller's
 * Handler. The constructor takes the OAuth parameter map, URL, method, form pairs and request
 * code, and setHandler must be called before start, because results are posted only while a
 * handler is set. run builds a GET query or a POST form body, turns the remaining parameters into
 * an Authorization header, executes the request, reads the whole body and hands it with the status
 * to processResult. processResult parses the JSON through parseResult and posts the outcome, while
 * failures along the way post RESULT_CODE_ERROR. cancel stops later stages and drops the handler.
 */
package jp.quatenex.webtoon.android.sns;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トイーター(SNS)通信スレッド定義クラス
 *
 */
public class TwitterThread extends Thread{ 
	/**
	 * Both timeouts are in milliseconds (30 seconds each) and are set on every request's params.
	 */
	static final private int DEFAULT_CONNECTION_TIMEOUT = 30000;
	static final private int DEFAULT_SO_TIMEOUT = 30000;
	
	/**
	 * OAuth parameters keyed by name; each entry still present after the POST form names are
	 * removed becomes one key="value" pair of the Authorization header.
	 */
	private HashMap<String, String> mParameter 	= null;
	private String mUrl 						= null;
	private String mHttpType 					=null;
	private Vector<NameValuePair> mValuePairs 	= null;
	private int mApiType 						=-1;
	
	/**
	 * Set by cancel and read by run between stages, always through synchronized methods on this
	 * object.
	 */
	private boolean mIsCanceled = false;
	private InputStream mInputStream = null;
	private HttpRequestBase httpRequestBase = null;
	private HttpClient httpClient 	= null;
	
	private Handler mHandler = null; 
	
	/**
	 * コンストラクター
	 * @param aParameter
	 * @param aUrl
	 * @param aHttpType
	 * @param aValuePairs
	 * @param aApiType
	 */
	public TwitterThread(HashMap<String, String> aParameter, String aUrl,String aHttpType,
			Vector<NameValuePair> aValuePairs,int aApiType){
		mParameter = aParameter;
		mUrl = aUrl;
		mHttpType = aHttpType;
		mValuePairs = aValuePairs;
		mApiType  =aApiType;
	}
	
	/**
	 * Thread キャンセル
	 */
	public synchronized void cancel(){
		// sendMessage always uses what 0, so this drops results that are queued but not yet
		// handled; it dereferences mHandler, so setHandler must have run first.
		mIsCanceled = true;
		mHandler.removeMessages(0);
		mHandler = null;
	}
	
	/**
	 * Threadキャンセル状態を取得
	 * @return mIsCanceled キャンセルフラグ
	 */
	private synchronized boolean isCanceled(){
		return mIsCanceled;
	}
	
	/**
	 * 呼び出し元からのハンドラーを登録
	 * @param aHandler
	 */
	public synchronized void setHandler(Handler aHandler){
		mHandler = aHandler;
	}
	
	/**
	 * 呼び出し元に、通信結果を返す
	 * @param aResultCode
	 * @param aResultObject
	 */
	private synchronized void sendMessage(int aResultCode,Object aResultObject){
		// arg1 carries the request code and arg2 the result code, which TwitterResultBaseHandler
		// switches on.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = mApiType;
		msg.arg2 = aResultCode;
		msg.obj  = aResultObject;
		
		// After cancel the handler is null, so the message is quietly not sent.
		if(mHandler != null)
			mHandler.sendMessage(msg);
	}
	
	@Override
	public void run() {
		
		// Any method string other than "POST" takes the GET path; this path needs mValuePairs to
		// be non-null, while the POST path checks for null.
		if (!mHttpType.equals("POST")) {
			String subURL = "";
            // Joins URL-encoded name=value pairs with '&'; e.g. pairs (count,5) and (q,a b) give
            // count=5&q=a+b, since URLEncoder turns spaces into '+'.
            for (int i = 0; i < mValuePairs.size(); i++) {
            	NameValuePair nv = mValuePairs.get(i);
                try {
					subURL += URLEncoder.encode(nv.getName(), "utf-8") + "=";
					subURL += URLEncoder.encode(nv.getValue(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
					return;
				}
                if ((i + 1) != mValuePairs.size()) {
                    subURL += "&";
                }
            }

            // With no pairs the URL stays as given; otherwise "?" and the query are appended to
            // mUrl itself.
            if (!TextUtils.isEmpty(subURL)) {
                mUrl += "?" + subURL;
            }

            // Cancellation is checked before each costly stage, and returning here posts nothing.
            if (isCanceled()) {
            	return;
            }
            
            HttpGet httpGetMethod = new HttpGet(mUrl);            
            httpGetMethod.getParams().setParameter("http.socket.timeout", DEFAULT_SO_TIMEOUT);
            httpGetMethod.getParams().setParameter("http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
            
            httpRequestBase = httpGetMethod;
		}else{
			HttpPost httpPostMethod = new HttpPost(mUrl);
			httpPostMethod.getParams().setParameter("http.socket.timeout", DEFAULT_SO_TIMEOUT);
			httpPostMethod.getParams().setParameter("http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
			
            if (isCanceled()) {
                return;
            }
			
			 if(mValuePairs != null){
		        	UrlEncodedFormEntity formEntity = null; 
		        	try {
						formEntity 	= new UrlEncodedFormEntity(mValuePairs, "utf-8");
					} catch (UnsupportedEncodingException e) {
						sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
						return;
					}
					
					httpPostMethod.setEntity(formEntity);
					
					// 本文で送るパラメータはOAuthヘッダーから除外する
					for(int i=0; i<mValuePairs.size(); i++){
		        		NameValuePair valuePair = mValuePairs.get(i);
		        		// Removing by name changes the caller's map in place; a form name that is
		        		// not a key leaves the map as it was.
		        		mParameter.remove(valuePair.getName());
		        	}
		        }
			
			 httpRequestBase = httpPostMethod;
		}
		
		// Pair order follows the HashMap's key set, which is unspecified; e.g. two entries give
		// OAuth k1="v1", k2="v2", where each name and value is the result of
		// Twitter.percentEncoding.
		Object[] keys = mParameter.keySet().toArray();
        StringBuilder header = new StringBuilder();
        header.append("OAuth ");
        for (int i = 0; i < keys.length; ++i) {
            String value = null;
            String key = (String)keys[i];
            value = mParameter.get(key);
            
            String percentKey = Twitter.percentEncoding(key);
            // A null from percentEncoding aborts with RESULT_CODE_ERROR, and the request is never
            // sent.
            if (percentKey != null) {
                header.append(percentKey);
                header.append('=');
                header.append('"');
            } else {
            	sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
                return;
            }
            
            percentKey = Twitter.percentEncoding(value);
            if (percentKey != null) {
                header.append(percentKey);
                header.append('"');
            } else {
            	sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
                return;
            }
            // The ", " separator goes between pairs only, never after the last one.
            if ((i + 1) != keys.length) {
                header.append(',');
                header.append(' ');
            }
        }
        
        Header authHeader = new BasicHeader("Authorization", header.toString());
        httpRequestBase.setHeader(authHeader);
        
        if(isCanceled()) 
        	return;
        
        httpClient = new DefaultHttpClient();
         
        HttpResponse response = null;
        
		// A transport failure or any throwable while executing or opening the body posts
		// RESULT_CODE_ERROR with null data; HTTP error statuses don't throw here and are handled
		// by processResult.
		try {
			response = httpClient.execute(httpRequestBase);
			mInputStream = response.getEntity().getContent();
		} catch (ClientProtocolException e) {
			sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
			return;
		} catch (IOException e) {
			sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
			return;
		
		}catch (Throwable e) {
			sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
			return;
		}
		
		// Reads the whole body into memory in 1024-byte chunks until read returns -1.
		int read_size = 0;
        byte[] buffer = new byte[1024];
		ByteArrayOutputStream arrayOutstream = new ByteArrayOutputStream();
  
        try {
			while((read_size = mInputStream.read(buffer)) != -1) {
				arrayOutstream.write(buffer,0,read_size);
			}
		} catch (IOException e) {
			sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
			return;
		
		}catch (Throwable e) {
			sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
			return;
		
		}finally{
			// The finally block runs on every path; if close fails it posts RESULT_CODE_ERROR, yet
			// after a successful read processResult still posts its own result.
			if(mInputStream != null){
				try {
					mInputStream.close();
				} catch (IOException e) {
					sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
				}
				mInputStream = null;
			}
		}
				
		
		// toString() decodes the bytes with the platform default charset.
		String info = arrayOutstream.toString();
		processResult(info,response.getStatusLine().getStatusCode());
	}
	
	 /**
	  * 処理結果をバインドする。
	  * @param response
	  * @param status
	  */
	private void processResult(String response,int status){
		 //parseCode
		 TwitterItem result = new TwitterItem();
		 // Parsing runs for every status, so a JSON error body on 403 or 400 still yields an item
		 // holding its message and code.
		 boolean isParsed = parseResult(response,result);
		 
		 if(status == 200){
			 // For the two token requests, a 200 sends the raw body string whatever parseResult
			 // returned.
			 if(mApiType == TwitterDefine.REQUEST_CODE_ACCESSTOKEN ||mApiType == TwitterDefine.REQUEST_CODE_TOKEN){
				 sendMessage(TwitterDefine.RESULT_CODE_SUCCEEDED, response);
			 }else{
				 // For other requests, a 200 counts as success only when the body parsed; e.g. an
				 // HTML body gives RESULT_CODE_ERROR with null.
				 if(isParsed == true)
					 sendMessage(TwitterDefine.RESULT_CODE_SUCCEEDED, result);
				 else
					 sendMessage(TwitterDefine.RESULT_CODE_ERROR, null);
			 }
			 
		 }else if(status == 401){
			 // Non-200 statuses map to the constant with the same number. The parsed item is
			 // attached only when parsing succeeded; otherwise the result is null, except on 401,
			 // whose plain-text body (a token step's, e.g. an invalid oauth_verifier) becomes its error.
			 if(!isParsed) result.setError(response);
			 sendMessage(TwitterDefine.RESULT_CODE_UNAUTHORIZE, result);
		 }else if(status == 413){
			 sendMessage(TwitterDefine.RESULT_CODE_TOO_LONG, isParsed?result:null);
		 }else if(status == 403){
			 sendMessage(TwitterDefine.RESULT_CODE_FORBIDDEN, isParsed?result:null);
		 }else if(status == 400){
			 sendMessage(TwitterDefine.RESULT_CODE_BAD_REQUEST, isParsed?result:null);
		 }else{
			 // Any other status, such as 500, becomes RESULT_CODE_ERROR, still carrying the parsed
			 // item when there is one.
			 sendMessage(TwitterDefine.RESULT_CODE_ERROR, isParsed?result:null);
		 }
	}
	
	/**
	 * 通信結果(JSON)を解析する
	 * @param aResponse
	 * @param aItem
	 * @return success/failure
	 */
    private boolean parseResult(String aResponse,TwitterItem aItem) {
        JSONObject root = null;
        
        try {
        	// A body that is not a JSON object, including a top-level array, fails parsing and
        	// returns false.
        	root = new JSONObject(aResponse);
		} catch (JSONException e) {
			return false;
		}catch (Exception e) {
			return false;
		}
		
		try {	
			// Only one branch applies: a configuration response sets the https short URL length,
			// and otherwise only the first "errors" entry is read. An object with neither key
			// still counts as parsed and keeps the item's defaults, such as code -1.
			if(root.has("short_url_length_https")){
				aItem.setShortUrlLength(root.getInt("short_url_length_https"));	
			}else if(root.has("errors")){
				JSONArray errorList = root.getJSONArray("errors");
				// An empty errors array, or an entry missing "message" or "code", throws and makes
				// the method return false.
				JSONObject errorItem = errorList.getJSONObject(0);
				aItem.setError(errorItem.getString("message"));
				aItem.setCode(errorItem.getInt("code"));	
			}
		} catch (JSONException e) {
			return false;
		}catch (Exception e) {
			return false;
		}
        
		return true;
    }
 }
