package jp.quatenex.webtoon.android.data;

import jp.quatenex.webtoon.android.util.Utility;

/**
 * WebtoonList를 위한 아이템 클래스
 * <p>서버로부터 받은 XML 문서를 bytes들로 부터 데이터를 캐스팅 하기 위한 하나의 단위<p>
 *
 * <p>이 기본 클래스는 단위를 구성하기위한 HashMap을 가지고 있으며, Key와 Value는 모두 String 타입이다.</p>
 */
public class ListItem extends Item {

	public static final String TAG = "ListItem";
	
	/**
	 * get thumbnail URL value
	 * @return thumbnail
	 */
	public String getThumbnailURL() {
		return getValue("thumbnail");
	}

	/**
	 * get viewcount
	 * @return viewcount
	 */
	public int getViewCount() {
		String value = getValue("viewCount");
		// An empty value gives 0 and a non-numeric one throws NumberFormatException. Surrounding
		// whitespace is trimmed first, so " 12 " gives 12.
		return Utility.isNullString(value) ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * get starscore
	 * @return starscore
	 */
	public double getStarScore() {
		String value = getValue("starScore");
		// Same rule as getViewCount. The Double is unboxed, so "4.5" gives 4.5 and "" gives 0.0.
		return Utility.isNullString(value) ? 0 : Double.valueOf(value.trim());
	}

	/**
	 * get starscore count
	 * @return starscore count
	 */
	public long getStarScoreCount() {
		String value = getValue("starScoreCount");
		// Same rule, parsed as a long so large counts do not overflow int.
		return Utility.isNullString(value) ? Long.valueOf("0") : Long.valueOf(value.trim()); 
	}
	
	/**
	 * get item title
	 * @return title
	 */
	public String getItemTitle() {
		return getValue("itemTitle");
	}

	/**
	 * get modified date
	 * @return modify date
	 */
	public String getModifyDate() {
		return getValue("modifyDate");
	}
	
	protected void clone(ListItem obj) {
		super.clone(obj);
	}
}
