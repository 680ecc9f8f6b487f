/*
 * Wraps one webtoon entry from the parsed list. String fields come from the key-value store in
 * ListItem through getValue. Weekday and attribute-genre flags live in two fixed-size arrays sized
 * by ParserType. Parsers fill those arrays through setWeekday and setAttGenre, and clone replays
 * the flags into a fresh item.
 */
package jp.quatenex.webtoon.android.data;

import android.text.TextUtils;

import jp.quatenex.webtoon.android.parser.ParserType;
import jp.quatenex.webtoon.android.util.Utility;

public class ToonListItem extends ListItem {
	private int[] weekdayInfo = null;
	private boolean[] attGenreInfo = null;



	public ToonListItem() {
		weekdayInfo = new int[ParserType.MAX_WEEKDAYS];
		attGenreInfo = new boolean[ParserType.MAX_ATT_GENRES];
	}

	public String getGenre() {
		return getValue("genre");
	}

	public boolean[] getAttGenre() {
		return attGenreInfo;
	}

	/**
	 * Empty strings and strings holding anything but digits are ignored, so no genre is set.
	 */
	public void setAttGenre(String genre) {
		// For example, "3" sets slot 3, while "" and "3a" set nothing.
		if (genre.length() > 0 && TextUtils.isDigitsOnly(genre)) {
			setAttGenre(Integer.parseInt(genre));
		}
	}

	public void setAttGenre(int genre) {
		// Values at or beyond MAX_ATT_GENRES are dropped without error; the index must not be
		// negative.
		if (genre < attGenreInfo.length) attGenreInfo[genre] = true;
	}

	public boolean isAttGenre(String genre) {
		if (TextUtils.isDigitsOnly(genre)) {
			int index = Integer.parseInt(genre);

			if (index < attGenreInfo.length) return attGenreInfo[index];
		}

		return false;
	}

	public int getWeekdayCount() {
		String value = getValue("weekdayCount");
		// A missing value yields -1; a non-numeric one makes parseInt throw.
		if (Utility.isNullString(value)) return -1;

		return Integer.parseInt(value.trim());
	}

	public int[] getWeekday() {
		return weekdayInfo;
	}

	public void setWeekday(int index) {
		// There is no bounds check, so the index must lie in 0..MAX_WEEKDAYS-1.
		weekdayInfo[index] = 1;
	}

	public String getPainter() {
		return getValue("painterId");
	}

	public String getServiceFlag() {
		return getValue("serviceFlag");
	}

	public String getTitleId() {
		return getValue("titleId");
	}

	public String getSubTitle() {
		return getValue("subtitle");
	}

	public String getSynopsis() {
		return getValue("synopsis");
	}

	public int getOrderMana() {
		String value = getValue("orderMana");
		// A missing order value defaults to 0 here, unlike the -1 of getWeekdayCount.
		if (Utility.isNullString(value)) return 0;

		return Integer.parseInt(value.trim());
	}

	public Object clone() {
		ToonListItem item = new ToonListItem();

		// Base fields are copied first, then each flag is set one by one, so the copy gets its own
		// arrays instead of sharing this item's.
		super.clone(item);

		for (int i = 0; i < weekdayInfo.length; i++)
			if (weekdayInfo[i] == 1) item.setWeekday(i);

		for (int i = 0; i < attGenreInfo.length; i++)
			if (attGenreInfo[i] == true) item.setAttGenre(i);

		return item;
	}

}
