package jp.quatenex.webtoon.android.data;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ToonContentListRequest;
import jp.quatenex.webtoon.android.parser.ToonContentListXmlParser;
import jp.quatenex.webtoon.android.parser.ToonXmlParser;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

/**
 * WebToon 리스트 전체를 다운로드 하기 위해 xml 파서로 부터 받은 ToonContentList들을 가지고 있는 컨테이너
 * 
 */
public class ToonContentListItems extends ListItems implements IRequestListener {

	/**
	 * Replaced whole by applyParsedItems. Null until the first successful parse.
	 */
	private ArrayList<ToonContentListItem> items;

	private static final String TAG = "ToonContentListItems";
	private static ToonContentListItems instance = null;

	private ToonContentListItems() {
		;
	}

	/**
	 * class 생성 메서드. singleton으로 생성한다
	 * 
	 * @return singleton signature of instance
	 */
	public static ToonContentListItems getInstance() {
		// Created lazily on first call. After destroyToonContentListItems, the next call builds an
		// empty instance.
		if (instance == null) {
			instance = new ToonContentListItems();
		}
		return instance;
	}

	/**
	 * instance destroy
	 */
	public static void destroyToonContentListItems() {
		if (instance != null) {
			instance = null;
		}
		// Also clears the shared local build date, so a new instance does not compare against
		// stale data.
		if (getLocalLastBuildDate() != null) {
			setLocalLastBuildDate(null);
		}
	}
	
	/**
	 * 로컬 컨텐츠 리스트가 있는지 조사해서 있다면 알맞은 파일을 리턴한다
	 * @param id 컨텐츠 id
	 * @return local file
	 */
	public File getDownloadedContentList(String id) {		
		// Must build the same path as writeToonListFile. For example, id "123" gives
		// TOON_CONTENTLIST_DIR + "123/WebToonContentList.xml". Returns null if no such file
		// exists.
		String fname = ReqType.TOON_CONTENTLIST_DIR + id + "/" + "WebToonContentList.xml";
		File file = new File(fname);
		if (!file.exists())
			file = null;
		
		return file;
	}

	/**
	 * 새 ToonContentListXmlParser 를 생성해 돌려준다
	 */
	public ToonXmlParser getToonContentListXmlParser() {
		// Returns a new parser on every call, so one parse never sees another's state.
		return new ToonContentListXmlParser();
	}


	@Override
	public void applyParsedItems(ToonXmlParser parser) {
		ToonContentListXmlParser toonParser = (ToonContentListXmlParser) parser;
		// The parser's collections are assigned, not merged. Earlier infos and items are dropped.
		infos = toonParser.getToonContentListInfos(); // put가 아니고 = 이다
		items = toonParser.getToonContentListItems(); // 이것두 put가 아니고 =
	}

	
	@Override
	public boolean parseToXml(byte[] aData) {
		boolean success = false;

		// Null data returns false. When parsing fails, the method returns before applyParsedItems,
		// so the previous infos and items stay in place.
		if (aData != null) {
			ToonXmlParser parser = getToonContentListXmlParser();
			if (parser == null) {
				Log.e(TAG, "parse is null");
			} else {
				try {
					ByteArrayInputStream bis = new ByteArrayInputStream(aData);
					success = parser.parse(bis);
					if (!success) {
						Log.w(TAG, "Exception during parsing xml from network");
						bis.close();
						return success;
					}
					applyParsedItems(parser);
					bis.close();
				} catch (IOException e) {
					Log.w(TAG, "IOException during closing the stream");
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * InputStream 을 파서로 넘겨 파싱하고, 그 결과를 적용한다
	 * 
	 * @param is xml 데이터를 읽을 stream
	 * @return parsing result
	 * @see ToonContentListXmlParser
	 */
	private boolean parseToXml(InputStream is) {

		boolean success = false;

		DebugMsg.v(TAG, "parseToXml(InputStream)");

		try {
			ToonXmlParser parser = getToonContentListXmlParser();
			success = parser.parse(is);
			if (!success) {
				DebugMsg.w(TAG, "Exception during parsing xml from network");
			} else {
				applyParsedItems(parser);
				success = true;
			}
		} catch (Exception e) {
			DebugMsg.e(TAG, "parseToXml()" + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * 서버로 부터 받은 inputstream을 파일로 저장하고 parseToXml()을 수행
	 * 
	 * @param aContentLength
	 *            content length
	 * @param aStream
	 *            to read xml data
	 * @return boolean
	 */
	@Override
	public boolean handleStream(int aContentLength, InputStream aStream,
			Request aRequest) {

		// Steps in order: read the whole stream, close it in finally on every path, parse the
		// bytes, then cache the same bytes to a file once they have parsed.
		byte[] data = null;

		try {
			try {
				data = Utility.downloadStream(aStream);
				if (data == null) {
					DebugMsg.e(TAG, "download failed");
					// This return still runs the finally block, so the stream is closed.
					return false;
				}
			} catch (Exception e) {
				DebugMsg.e(TAG, "handleStream(). " + e.getLocalizedMessage());
				e.printStackTrace();
				return false;
			}
		} finally {
			try {
				aStream.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException:" + e.getLocalizedMessage());
			}
		}

		boolean parsed = parseToXml(data);
		if (!parsed) return false;

		// A failed cache write is only logged.
		try {
			writeToonListFile(data, aRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return parsed;
	}

	private void writeToonListFile(byte[] data, Request aRequest) {
		// aRequest must be a ToonContentListRequest, or this cast throws ClassCastException.
		String id = ((ToonContentListRequest) aRequest).getId();

		String fname = ReqType.TOON_CONTENTLIST_DIR + id + "/"
				+ "WebToonContentList.xml";
		File f = new File(fname);
		File parent = f.getParentFile();
		// Creates the per-id directory so the write has a place to go. Any old file is deleted
		// first and then overwritten.
		if (!parent.exists())
			parent.mkdirs();

		if (f.exists()) {
			Log.v(TAG, "old file delete");
			f.delete();
		}

		Utility.writeBytes(data, f);
	}
	
	/**
	 * request 수행이 실패했을 경우 호출될 이벤트 처리 메소드
	 */
	@Override
	public void requestFailed(Request aRequest) {
		super.requestFailed(aRequest);
		DebugMsg.i(TAG, "requestFailed:" + aRequest.getState());

		// paused
		if (aRequest.getState() == ReqType.STATE_PAUSED) {
			DebugMsg.i(TAG, "request state: ReqType.STATE_PAUSED");
		} else {
			Handler handler = ToonApplication.getInstance().getUiHandler();
			if (handler != null) {
				final Request request = aRequest;
				ToonContentListRequest req = (ToonContentListRequest) aRequest;
				final IToonListListener listener = req.getToonListListener();
				if (listener != null) {
					// Posted so onFailedResponse runs on the UI thread. With no handler or no
					// listener, the failure is not reported.
					handler.post(new Runnable() {
						public void run() {
							listener.onFailedResponse(request);
						}
					});
				}
			}
		}
	}

	/**
	 * request 수행이 성공적으로 완료 되었을 때 호출될 이벤트 처리 메소드
	 */
	@Override
	public void requestProcessed(Request aRequest) {
		super.requestProcessed(aRequest);

		// UI thread 에서 listener 를 호출한다
		Handler handler = ToonApplication.getInstance().getUiHandler();
		// With no UI handler or no listener, postUpdate is never called.
		if (handler != null) {
			ToonContentListRequest req = (ToonContentListRequest) aRequest;
			final IToonListListener listener = req.getToonListListener();
			if (listener != null) {
				handler.post(new Runnable() {
					public void run() {
						listener.postUpdate();
					}
				});
			}
		}
	}

	/**
	 * request 수행이 시작 될 때 호출될 이벤트 처리 메소드
	 */
	@Override
	public void requestStarted(Request aRequest) {
		super.requestStarted(aRequest);
	}

	/**
	 * 컨테이너 안에 파서로부터 획득한 엔트리가 있는지 확인하는 메소드
	 * 
	 * @return has entries.
	 */
	@Override
	public boolean hasEntries() {
		// A null list before any parse and an empty parsed list both count as having no entries.
		return items != null && items.size() != 0;
	}
	
	/**
	 * get entry items
	 * 
	 * @return items
	 */
	public ArrayList<ToonContentListItem> getListItems() {
		return items;
	}
}
