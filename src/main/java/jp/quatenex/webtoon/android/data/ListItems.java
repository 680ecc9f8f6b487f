package jp.quatenex.webtoon.android.data;

import java.util.HashMap;

import jp.quatenex.webtoon.android.parser.ToonXmlParser;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * parser로 부터 받은 결과값을 가지고있는 컨테이너(ListItems)
 * 
 */
public abstract class ListItems extends RequestEvent {
	
	/**
	 * Set only by a subclass's applyParsedItems, which replaces it whole. The getters below need a
	 * parse to have run first.
	 */
	protected HashMap<String, String> infos;
	
	private static final String TAG = "ListItems";
	
	/**
	 * Static, so one value is shared by every ListItems instance and subclass. Null means no local
	 * build date has been recorded.
	 */
	private static String localLastBuildDate;
	
	/**
	 * 현재 client에 갖고 있는 정보의 last build date를 설정한다.
	 * @param lastBuildDate
	 */
	public static void setLocalLastBuildDate(String lastBuildDate) {
		DebugMsg.v(TAG, "setLocalLastBuildDate(" + lastBuildDate + ")");
		ListItems.localLastBuildDate = lastBuildDate;
	}
	
	/**
	 * 현재 client에 갖고 있는 정보의 last build date를 반환한다.
	 * @return lastbuilddate
	 */
	public static String getLocalLastBuildDate() {
		return ListItems.localLastBuildDate;
	}
	
	private long savedDate;
	public long getReadDate() {
		return readDate;
	}

	public long getSavedDate() {
		return savedDate;
	}

	private long readDate;

	/**
	 * class default constructor
	 */
	public ListItems() {
		;
	}

	/**
	 * Parse XML content
	 * <p>
	 * starts parsing of the given bytes catched from the server. 
	 * @param aData xml bytes
	 * @return parsing result
	 */
	public abstract boolean parseToXml(byte[] aData);

	/**
	 *  get total count
	 * @return total count
	 */
	public int getTotalCount() {
		String totCount = infos.get("total");
		// A missing "total" gives 0. A non-numeric value throws NumberFormatException.
		return totCount == null ? 0 : Integer.parseInt(totCount);
	}

	/**
	 * 파싱결과 가지고 있는 엔트리가 있는지 여부
	 */
	public abstract boolean hasEntries();

	/**
	 *  get last build date (different pubDate is a list data was updated)
	 * @return last build date
	 */
	public String getLastBuildDate() {
		// Unlike Item.getValue, these getters return null for a missing key.
		return infos.get("lastBuildDate");
	}

	/**
	 *  get info code
	 * @return info code
	 */
	public String getInfoCode() {
		return infos.get("code");
	}

	/**
	 *  get info message
	 * @return info message
	 */
	public String getInfoCodeMassage() {
		return infos.get("message");
	}

	/**
	 *  get title
	 * @return title
	 */
	public String getTitle() {
		return infos.get("title");
	}

	/**
	 *  get link
	 * @return link
	 */
	public String getLink() {
		return infos.get("link");
	}

	/**
	 *  get version
	 * @return version
	 */
	public String getVersion() {
		return infos.get("version");
	}

	/**
	 * 파서로부터 파싱된 결과를 돌려받아, infos 와 item 에 적용한다
	 * @param parser ToonXmlParser 를 구현한 XML Parser
	 * 
	 */
	public abstract void applyParsedItems(ToonXmlParser parser);
}
