/*
 * Sends one click-count hit when started as a thread. run builds the URL from a format template,
 * sets User-Agent and referer headers, connects and logs the response code. Any exception is
 * printed and dropped, and an opened connection is disconnected in the finally block.
 */
package jp.quatenex.webtoon.android.net.nstate;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.quatenex.android.commons.net.HttpClientHelper;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class NClicksThread extends Thread 
{
	private static final String TAG = "NClicksThread";
	
	private String nClicksURL = "http://clicks.example/cc?a=exe.cnt&nsc=androidapp.webtoon&m=0&u=about%sAblank";
	private String nClicksURL_Alpha = "http://alpha-clicks.example/cc?a=exe.cnt&nsc=androidapp.webtoon&m=0&u=about%sAblank";
	
	private Context context;
	
	private final String NHN_WEBTOON_REFERER = "client://webtoon";
	
	public NClicksThread(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		HttpURLConnection connection = null;
		try 
		{
			URL u = new URL(getURL());
			connection = (HttpURLConnection) u.openConnection();
			if (connection != null) 
			{
				String userAgent = this.getUserAgent();
				connection.setRequestProperty("User-Agent", userAgent);
				connection.setRequestProperty("referer", NHN_WEBTOON_REFERER);
				connection.connect();
				// Reading the response code completes the request, and the code is only logged, so
				// a failed hit has no effect on the caller.
				int responseCode = connection.getResponseCode();
				DebugMsg.i(TAG, "NClicksThread(" + responseCode + "):" + getURL());
				DebugMsg.i(TAG, "User-Agent=" + userAgent + ", referer=" + NHN_WEBTOON_REFERER );
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			if (connection != null)
				connection.disconnect();
		}

	}
	
	/**
	 * UserAgent 문자열 생성
	 * @return UserAgent 문자열
	 */
	private String getUserAgent()
	{
		// Built from the stored Context and the same page type used for statistics.
		return HttpClientHelper.makeUserAgent(context,NstatConstant.PAGE_TYPE); 
	}
		
	/**
	 * "%3" 을 넣어 u 값을 about%3Ablank (about:blank) 로 만든다.
	 * @return URL 주소
	 */
	private String getURL()
	{
		// Any other literal percent sign added to the template would have to be written as %% for
		// String.format to accept it.
		return String.format(nClicksURL, "%3");
	}
}
