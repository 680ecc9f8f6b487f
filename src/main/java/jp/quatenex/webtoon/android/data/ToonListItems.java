/*
 * Keeps the shared webtoon list. A network response arrives in handleStream, is read fully into
 * memory and parsed by ToonListXmlParser. On success it replaces items and infos and is written to
 * WebToonList.xml under TOONLIST_DIR, which getDownloadedList later returns. The request callbacks
 * report to the request's IToonListListener on the UI handler, and a processed request also stores
 * the list's build date in ListItems' shared local build date. destroyToonListItems drops the
 * single instance together with that date.
 */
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
import jp.quatenex.webtoon.android.net.ToonListRequest;
import jp.quatenex.webtoon.android.parser.ToonListXmlParser;
import jp.quatenex.webtoon.android.parser.ToonXmlParser;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class ToonListItems extends ListItems implements IRequestListener  {

	public ArrayList<ToonListItem> items;

	private static final String	TAG = "ToonListItems";

	private static ToonListItems instance = null;

	/**
	 * Created lazily on the first call; later calls return the same object until
	 * destroyToonListItems clears it.
	 */
	public static ToonListItems getSharedInstance() {
		if (instance == null) {
			instance = new ToonListItems();
		}

		return instance;
	}

	public static void destroyToonListItems() {
		if (instance != null) {
			instance = null;
		}

		if (getLocalLastBuildDate() != null) {
			setLocalLastBuildDate(null);
		}
	}

	public ArrayList<ToonListItem> getListItems() {
		return items;
	}

	public ToonXmlParser getToonListXmlParser() {
		return new ToonListXmlParser();
	}

	public File getDownloadedList() {
		File saved = new File(ReqType.TOONLIST_DIR + "WebToonList.xml");

		// Returns null rather than a missing file, so callers can test for a cached copy with a
		// null check.
		if (saved.exists() == false) saved = null;

		return saved;
	}

	public void applyParsedItems(ToonXmlParser parser) {
		ToonListXmlParser tlParser = (ToonListXmlParser)parser;

		// Both fields are replaced together, so infos and items always come from the same parse.
		this.infos = tlParser.getToonListInfos();
		this.items = tlParser.getToonListItems();
	}

	public boolean hasEntries() {
		if (items != null && items.size() != 0) return true;

		return false;
	}

	public boolean parseToXml(byte[] toParse) {
		boolean retValue = false;

		// Null bytes, as left by a failed download, yield false without touching the current
		// items.
		if (toParse != null) {
			ToonXmlParser parse = getToonListXmlParser();
			if (parse == null) {
				Log.e(TAG, "parse is null");
			} else {
				InputStream toParseStr = new ByteArrayInputStream(toParse);
				boolean ret;
				ret = parse.parse(toParseStr);

				if (ret == false) {
					Log.w(TAG, "Exception during parsing xml from network");
				} else {
					applyParsedItems(parse);
					retValue = true;
				}

				// The byte stream is closed whether parsing succeeded or not.
				try {
					toParseStr.close();
				} catch(IOException ioex) {
					Log.w(TAG, "IOException during closing the stream");
				}
			}
		}

		return retValue;
	}

	public boolean handleStream(int totalSize, InputStream input, final Request request) {
		byte[] buff = null;
		try {
			// If the download throws, the error is logged and buff stays null, so parseToXml below
			// returns false.
			buff = Utility.downloadStream(input);

			if (buff == null) {
				DebugMsg.e(TAG, "handleStream(). bytes is null.");
				return false;
			}

		} catch (Exception e) {
			DebugMsg.e(TAG, "handleStream(). " + e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			try {
				// The network stream is closed on every path, including the early null return.
				input.close();
			} catch (IOException e) {
				DebugMsg.e(TAG, "handleStream(). " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}

		boolean parsed = parseToXml(buff);
		if (!parsed) return false;

		try {
			// The raw bytes are saved only after they have parsed successfully.
			writeToonListFile(buff);
		} catch(Exception e) {
			// A write failure is only logged; the parsed result is still reported as success.
			e.printStackTrace();
		}

		return parsed;
	}

	private void writeToonListFile(byte[] source) {

		File dest = new File(ReqType.TOONLIST_DIR + "WebToonList.xml");

		File folder = dest.getParentFile();

		// Creates TOONLIST_DIR on the first save so that writeBytes has a folder to write into.
		if( !folder.exists() ) folder.mkdirs();

		Utility.writeBytes(source, dest);

	}

	public void requestFailed(final Request request) {
		super.requestFailed(request);

		DebugMsg.i(TAG, "requestFailed:" + request.getState());

		// request paused
		if (request.getState() == ReqType.STATE_PAUSED) {
			DebugMsg.i(TAG, "request state: ReqType.STATE_PAUSED");
		} else {
			// Any other state notifies the listener on the UI thread; the request must be a
			// ToonListRequest for the cast to work.
			Handler handler = ToonApplication.getInstance().getUiHandler();
			if (handler != null) {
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

	}

	public void requestProcessed(final Request request) {
		super.requestProcessed(request);

		Handler handler = ToonApplication.getInstance().getUiHandler();
		if (handler != null) {
			final ToonListRequest req = (ToonListRequest)request;
			final IToonListListener listener = req.getToonListListener();


			if (listener != null) {
				ListItems.getLocalLastBuildDate();
				// The build date is saved only when a listener is attached; destroyToonListItems
				// later resets it to null.
				String after = getLastBuildDate();

				ListItems.setLocalLastBuildDate(after);

				// postUpdate runs on the UI handler's thread, not on the thread that processed the
				// request.
				handler.post(new Runnable() {
					public void run() {
						listener.postUpdate();
					}

				});
			}
		}
	}

	public void requestStarted(final Request request) {
		super.requestStarted(request);
	}

}
