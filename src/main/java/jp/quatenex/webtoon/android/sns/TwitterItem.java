package jp.quatenex.webtoon.android.sns;

/**
 * Twitter(SNS)サーバとの通信結果を保持するクラス
 *
 */
public class TwitterItem{
	
	/**
	 * A field keeps its default when the response lacks the matching JSON key. code stays -1
	 * without an errors array, and shortUrlLengthHttps stays -1 without short_url_length_https.
	 */
	private String error			= null;
	private String request			= null;
	private int code				= -1;							 
	private int shortUrlLengthHttps = -1;
	
	/**
	 * Twitter(SNS)エラーをセット
	 * @param aError
	 */
	public void setError(String aError){
		error = aError;
	}
	
	/**
	 * エラーコードをセット
	 * @param aCode
	 */
	public void setCode(int aCode){
		code = aCode;
	}
	
	
	/**
	 * URLLengthをセット
	 * @param aLength
	 */
	public void setShortUrlLength(int aLength){
		shortUrlLengthHttps = aLength;
	}
	
	/**
	 * リクエストをセット
	 * @param aRequest
	 */
	public void setRequest(String aRequest){
		request = aRequest;
	}
	
	/**
	 * Twitter(SNS)エラーを取得
	 * @return error エラーメッセージ
	 */
	public String getError(){
		return error;
	}
	
	/**
	 * エラーコードを取得
	 * @return code エラーコード
	 */
	public int getCode(){
		return code;
	}

	/**
	 * 短縮URL(https)の長さを取得
	 * @return code URLLenght
	 */
	public int getShortUrlLength(){
		return shortUrlLengthHttps;
	}
	
	/**
	 * リクエストを取得
	 * @return code リクエスト
	 */
	public String getRequest(){
		return request;
	}
}
