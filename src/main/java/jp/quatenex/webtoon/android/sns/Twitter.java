/*
 * Signs OAuth 1.0 requests with HMAC-SHA1 and runs each one on a TwitterThread. requestToken()
 * gets a request token, getAuthorizeUrl() builds the authorize link from the token given to
 * setRequestToken, and accessToken() swaps that token and the verifier from setOauthVerifier for
 * an access token, which callAPI then signs with. Every request clears the shared mParameter map,
 * fills in the oauth_ fields, signs them through createSignature, getBaseString and getSignature,
 * adds oauth_signature and hands the map to a new thread. Replies reach the Handler passed to
 * setHandler, which must be set first. A true return means only that signing worked and the thread
 * started.
 */
package jp.quatenex.webtoon.android.sns;

import android.os.Handler;
import android.text.TextUtils;

import com.naver.api.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

public class Twitter {
	// sha1 加密HMAC 
	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
	
	// API 
	private String requestTokenUrl = "https://api.twitter.com/oauth/request_token" ;
	private String authorizeUrl = "https://api.twitter.com/oauth/authorize";
	private String accessTokenUrl = "https://api.twitter.com/oauth/access_token";
	/**
	 * "oob" is the OAuth out-of-band callback, under which the verifier is shown to the user
	 * rather than sent to an app URL.
	 */
	private String callbackUrl = "oob";
	
	// key
	private String consumerKey = null;
	private String consumerSecret = null;
	private String requestToken = null;
	/**
	 * Secret paired with requestToken. It forms the token-secret half of the signing key for
	 * requestToken() and accessToken(); while it is null, the key ends in a bare "&".
	 */
	private String requestSecret = null;
	private String oauthVerifier = null;
	private String oauthToken = null;
	private String oauthTokenSecret = null;
	
	private HashMap<String, String> mParameter = null;
	private TwitterThread mTwitterThread = null;
	private Handler mHandler = null;
	
	public Twitter(final String aConsumerKey , final String aConsumerSecret) {
		mParameter = new HashMap<String, String>();
		consumerKey = aConsumerKey;
		consumerSecret = aConsumerSecret;
		
		// The access token and secret start from what TwitterUtil returns, so callAPI can sign
		// without a new login when those are stored.
		oauthToken = TwitterUtil.loadAccessToken();
		oauthTokenSecret = TwitterUtil.loadTokenSecret();
	}
		
	public void setRequestToken(final String aRequestToken) {
		requestToken = aRequestToken;
	}
	
	public void setRequestSecret(final String aRequestSecret) {
		requestSecret = aRequestSecret;
	}
	
	public void setHandler(final Handler aHandler) {
		mHandler = aHandler;
	}
	
	/**
	 * Cancels only the most recently started thread, because execute overwrites mTwitterThread on
	 * each request.
	 */
	public synchronized void cancel() {
		if (mTwitterThread != null) {
			mTwitterThread.cancel();
			mTwitterThread = null;
		}
	}
	
	public String getOauthToken() {
		return oauthToken;
	}
	
	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}
	
	public void setOauthToken(final String aOauthToken) {
		oauthToken = aOauthToken;
	}
	
	public void setOauthTokenSecret(final String aOauthTokenSecret) {
		oauthTokenSecret = aOauthTokenSecret;
	}
	
	public void setOauthVerifier(final String aOauthVerifier) {
		oauthVerifier = aOauthVerifier;
	}
	
	public String getAuthorizeUrl() {
		// TextUtils.isEmpty covers both null and "", so no link is built until setRequestToken
		// gets a real token. Otherwise the result is authorizeUrl + "?oauth_token=" + the token,
		// unencoded.
		if (TextUtils.isEmpty(requestToken)) {
			return null;
		}
		
		return new StringBuilder(authorizeUrl).append("?oauth_token=")
									   .append(requestToken).toString();
	}
		
	/**
	 * 署名含む
	 * @param parameter
	 * @param url
	 * @param httpMethod
	 * @param consumerSecret
	 * @param tokenSecret
	 * @return
	 */
	private String createSignature(final HashMap<String, String> parameter, final String url, final String httpMethod, 
		final String consumerSecret, final String tokenSecret) {
		// baseURL ＋ SecretKey
	
		String baseURL = getBaseString(parameter, url, httpMethod);
		if (baseURL == null)
			return null;
		
		// The key is the consumer secret and the token secret joined by "&": with consumer secret
		// "cs" and no token secret it is "cs&". A null consumerSecret goes through String.valueOf
		// and becomes the text "null".
		String tokenSecretValue = tokenSecret == null ? "" : tokenSecret;
		String key = new StringBuilder(String.valueOf(consumerSecret)).append("&")
													  .append(tokenSecretValue).toString();
		
		// MAC FACTORY sha1
		byte[] signatureArr = getSignature(baseURL, key);
		String signature = null;
		// A failed HMAC leaves signature null, which callers treat as failure: they return false
		// without sending.
		if (signatureArr != null)
			signature = new String(signatureArr);
		
		return signature;
	}
	
	/**
	 * requestToken 
	 * @return
	 */
	public boolean requestToken() {	
		mParameter.clear();		
		// The nonce is the MD5 hex of the current milliseconds and the timestamp is in seconds, so
		// two calls in the same millisecond get the same nonce.
		mParameter.put("oauth_nonce", getMd5(new StringBuilder().append(System.currentTimeMillis()).toString()));
		mParameter.put("oauth_callback", callbackUrl);
		mParameter.put("oauth_signature_method", "HMAC-SHA1");
		mParameter.put("oauth_timestamp", new StringBuilder().append(System.currentTimeMillis() / 1000).toString());
		mParameter.put("oauth_consumer_key", consumerKey);
		mParameter.put("oauth_version", "1.0");
			
		// Any oauth_ value that is null or empty, such as a null consumerKey, makes getBaseString
		// return null, so the method returns false and nothing is sent.
		String signature = createSignature(mParameter,  requestTokenUrl, "POST", consumerSecret, requestSecret);
		if (signature == null) {
			return false;
		}
		
		mParameter.put("oauth_signature", signature);	
		execute(requestTokenUrl, "POST", TwitterDefine.REQUEST_CODE_TOKEN);

		return true;
	}
	
	
	public boolean accessToken() {
		mParameter.clear();
		mParameter.put("oauth_consumer_key", consumerKey);
		mParameter.put("oauth_nonce", getMd5(new StringBuilder().append(System.currentTimeMillis()).toString()));
		mParameter.put("oauth_signature_method", "HMAC-SHA1");
		mParameter.put("oauth_timestamp", new StringBuilder().append(System.currentTimeMillis() / 1000).toString());
		mParameter.put("oauth_version", "1.0");
		mParameter.put("oauth_token", requestToken);
		// requestToken and oauthVerifier must both be set beforehand, since an empty value in the
		// map aborts signing and the method returns false.
		mParameter.put("oauth_verifier", oauthVerifier);
		
		String signature = createSignature(mParameter, accessTokenUrl, "POST" , consumerSecret, requestSecret);
		if (signature == null) {
			return false;
		}

		mParameter.put("oauth_signature", signature);
		execute(accessTokenUrl, "POST", TwitterDefine.REQUEST_CODE_ACCESSTOKEN);
		return true;
	
	}
	
	/**
	 * API CALL
	 * @param parameter
	 * @param url
	 * @param httpType
	 * @param apiType
	 * @return
	 */
	public boolean callAPI(Vector<NameValuePair> parameter, final String url , final String httpType, final int apiType) {
		mParameter.clear();
		mParameter.put("oauth_consumer_key", consumerKey);
		mParameter.put("oauth_nonce", getMd5(new StringBuilder().append(System.currentTimeMillis()).toString()));
		mParameter.put("oauth_signature_method", "HMAC-SHA1");
		mParameter.put("oauth_timestamp", new StringBuilder().append(System.currentTimeMillis() / 1000).toString());
		mParameter.put("oauth_version", "1.0");
		// A null or empty oauthToken, or any empty extra parameter value, makes signing fail and
		// the method return false.
		mParameter.put("oauth_token", oauthToken);
		if (parameter == null){
			parameter = new Vector<NameValuePair>();
		}
		// Extra parameters join the signed map, so the signature covers them, and a name equal to
		// an oauth_ key replaces that value. The same pairs also go to the thread as valuePairs.
		for (int i = 0; i < parameter.size(); i++) {
			NameValuePair item = parameter.get(i);
			mParameter.put(item.getName(), item.getValue());
		}
		
		String signature = createSignature(mParameter , url, httpType, consumerSecret, oauthTokenSecret);
		if (signature == null) {
			return false;
		}
		mParameter.put("oauth_signature", signature);
		execute(url, httpType, parameter, apiType);
		return true;
	}

	private void execute(final String url, final String httpType, final int aApiType) {
		// Token requests carry no extra pairs, so valuePairs is null for them.
		execute(url, httpType, null, aApiType);	
	}
	
	private void execute(final String url, final String httpType, final Vector<NameValuePair> valuePairs, final int aApiType) {
		mTwitterThread = new TwitterThread(mParameter, url, httpType, valuePairs, aApiType);
		mTwitterThread.setHandler(mHandler);
		mTwitterThread.start();		
	}
		
    // response
	public HashMap<String, String> parserResponse(final String result) {
		if (result == null)
			return null;
		
		String arr[] = result.split("&");
		
		// Only a body with at least two "&"-separated parts is parsed; "a=1" alone gives null.
		if (arr.length > 1) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i <arr.length; i++) {
				String subItem[] = arr[i].split("=");
				// A part that doesn't split into exactly one name and one value stops parsing and
				// returns what has been collected. For "oauth_token=x&oauth_token_secret=y&done"
				// the map holds the first two pairs. "k=" also stops it, because split drops the
				// empty trailing value. Values stay URL-encoded.
				if (subItem.length != 2) {
					return map;
				}
				map.put(subItem[0], subItem[1]);
			}
			return map;
		} else {
			return null;
		}
	}
			
	private Comparator<Object> nameSorter = new Comparator<Object>() {
		public int compare(Object s1, Object s2) {			
	        String ss1 = (String)s1;
	        String ss2 = (String)s2;
	
	        // -(s2.compareTo(s1)) has the sign of s1.compareTo(s2), so the raw keys sort ascending
	        // in String order; for example, oauth_consumer_key comes before oauth_nonce.
	        return ss2.compareTo(ss1) * -1;		        
		}
	};
	
	
	private String getBaseString(final HashMap<String, String> parameter, final String url, final String httpType) {
		String encodedUrl = percentEncoding(url);
		String encodedHttpType = percentEncoding(httpType);
		
		if (encodedUrl == null || encodedHttpType == null) {
			return null;
		}
	
		Set<String> set = parameter.keySet();
		Object keyArr[] = set.toArray();
		
		Arrays.sort(keyArr, nameSorter);
	
		StringBuilder signatureBaseString = new StringBuilder();
		StringBuilder stringBuilder = new StringBuilder();
		
		// Builds METHOD&encodedURL&encodedParams. The joined k=v&k=v string is encoded a second
		// time, so its "=" becomes %3D and its "&" %26, while the two outer "&" stay literal.
		signatureBaseString.append(encodedHttpType);
		signatureBaseString.append("&");		
		signatureBaseString.append(encodedUrl);
		signatureBaseString.append("&");
		
		for (int i = 0; i < keyArr.length; i++) {
			String str = (String)keyArr[i];
			if (percentEncoding(str) == null) {
				return null;
			}
			stringBuilder.append(percentEncoding(str));
	    	stringBuilder.append('=');
	    	// A null or empty value for any key aborts the whole base string with null, which is
	    	// why every request needs all its oauth_ fields set.
	    	if (TextUtils.isEmpty(parameter.get(str))){
	    		return null;
	    	}
	    	str = percentEncoding(parameter.get(str));
	    	if (str == null) {
	    		return null;
	    	}
	    	stringBuilder.append(str);
	    	
	    	if (i + 1 != keyArr.length)
	    		stringBuilder.append('&');   	
		}
		
		String encodedStr = percentEncoding(stringBuilder.toString());
		if (encodedStr == null) {
			return null;
		}
		
	    signatureBaseString.append(encodedStr);
		return signatureBaseString.toString();
	}
	/**
	 * 每个字母进行编码
	 * @param str
	 * @return
	 */
	public static String percentEncoding(final String str) {
		String encoding = null; 
		try {
			// URLEncoder does form encoding, and the replace calls adjust its output: a space
			// gives %20 instead of +, * gives %2A, and ~ is left bare, so "a b*~" becomes
			// "a%20b%2A~". Any exception leaves the result null.
			encoding = URLEncoder.encode(str, "utf-8" ).replace("+", "%20").replace("*","%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		
		return encoding;
	}
	/**
	 * MD5 Encoding
	 * @param text
	 * @return
	 */
	private String getMd5(String text){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(text.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			// BigInteger drops leading zeros, so a digest starting with byte 0x0f prints only 31
			// hex digits; the loop pads it back to 32.
			String md5 = number.toString(16);
			while (md5.length() < 32)
				md5 = "0" + md5;
			return md5;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}	
	}
	
	/**
	 * 计算加密
	 * @param data
	 * @param key
	 * @return
	 */
	private byte[] getSignature(String data, String key) {
	  
	    byte[] rawSignature = null;

	    // get an hmac_sha1 key from the raw key bytes
	    SecretKeySpec signingKey = null;
	    Mac mac = null;
	    try {
	        // HMAC-SHA1 runs over the key and data bytes in the platform default charset, and any
	        // failure returns null. The Base64 text from encodeBase64 becomes bytes here and a
	        // String again in createSignature.
	        signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
	        // get an hmac_sha1 Mac instance and initialize with the signing key
	        mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
	        mac.init(signingKey);

	        // compute the hmac on input data bytes
	        rawSignature = mac.doFinal(data.getBytes());
	    } catch (Exception e) {
	    	return null;
	    }	    

	    // base64-encode the hmac
	    return Base64.encodeBase64(rawSignature).getBytes();

	}
}
