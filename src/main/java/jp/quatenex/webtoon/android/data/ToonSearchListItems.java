/*
 * Holds the results of a search request separately from the main list. handleStream reads the
 * whole response, and parseToXml runs it through ToonListXmlParser, replacing items and infos on
 * success. The request callbacks post onFailedResponse or postUpdate to the request's
 * IToonListListener on the UI handler. Nothing is cached on disk and no build date is kept, so
 * results last only as long as the single shared instance, which destroyToonListItems discards.
 */
package jp.quatenex.webtoon.android.data;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ToonListRequest;
import jp.quatenex.webtoon.android.parser.ToonListXmlParser;
import jp.quatenex.webtoon.android.parser.ToonXmlParser;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class ToonSearchListItems extends ListItems implements IRequestListener  {

	public ArrayList<ToonListItem> items = null;

	private static final String	TAG = "ToonSearchListItems";

	private static ToonSearchListItems instance = null;

	public static ToonSearchListItems getInstance() {
		if (instance == null) {
			instance = new ToonSearchListItems();
		}

		return instance;
	}

	public static void destroyToonListItems() {
		if (instance != null) {
			instance = null;
		}
	}

	public ArrayList<ToonListItem> getListItems() {
		return items;
	}

	public ToonXmlParser getToonListXmlParser() {
		return new ToonListXmlParser();
	}

	public void applyParsedItems(ToonXmlParser parser) {
		ToonListXmlParser tlParser = (ToonListXmlParser)parser;

		this.infos = tlParser.getToonListInfos();
		this.items = tlParser.getToonListItems();
	}

	public boolean hasEntries() {
		if (items != null && items.size() != 0) return true;

		return false;
	}

	public boolean parseToXml(byte[] toParse) {
		boolean retValue = false;

		ToonXmlParser parse = getToonListXmlParser();
		if (parse == null) {
			DebugMsg.e(TAG, "parse is null");
		} else {
			// toParse must not be null; handleStream ensures this by returning before the call.
			InputStream toParseStr = new ByteArrayInputStream(toParse);
			boolean ret;
			ret = parse.parse(toParseStr);

			if (ret == false) {
				DebugMsg.w(TAG, "Exception during parsing xml from network");
			} else {
				applyParsedItems(parse);
				retValue = true;
			}

			try {
				toParseStr.close();
			} catch(IOException ioex) {
				DebugMsg.w(TAG, "IOException during closing the stream");
			}
		}

		return retValue;
	}

	public boolean handleStream(int totalSize, InputStream input, final Request request) {
		byte[] buff = null;
		try {
			// An IOException or a null buffer ends here with false, leaving earlier results in
			// place.
			buff = Utility.downloadStream(input);

			if (buff == null) {
				DebugMsg.e(TAG, "download failed");
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		DebugMsg.v(TAG, "bytes.length:" + buff.length);

		return parseToXml(buff);
	}

	public void requestFailed(final Request request) {

		// request paused
		if (request == null || request.getState() == ReqType.STATE_PAUSED) return;

		Handler handler = ToonApplication.getInstance().getUiHandler();
		if (handler != null) {
			// The request must be a ToonListRequest; the listener is called on the UI thread.
			final ToonListRequest req = (ToonListRequest)request;
			final IToonListListener listener = req.getToonListListener();


			if (listener != null) {
				handler.post(new Runnable() {
					public void run() {
						listener.onFailedResponse(request);
					}
				});
			}
		}
	}

	public void requestProcessed(final Request request) {

		Handler handler = ToonApplication.getInstance().getUiHandler();
		if (handler != null) {
			final ToonListRequest req = (ToonListRequest)request;
			final IToonListListener listener = req.getToonListListener();


			// Without a listener the processed result is kept, but no one is told.
			if (listener != null) {
				handler.post(new Runnable() {
					public void run() {
						listener.postUpdate();
					}

				});
			}
		}
	}

	public void requestStarted(final Request request) {
	}

}
