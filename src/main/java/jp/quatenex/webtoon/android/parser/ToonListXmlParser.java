package jp.quatenex.webtoon.android.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.webtoon.android.data.ToonListItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the list of items and the result-level info. Unlike the content list, item fields here
 * assume an item is open.
 */
public class ToonListXmlParser extends ToonXmlParser implements ToonXmlHandler.IToonXmlHandler {
    private ToonListItem toonListItem;
    private ArrayList<ToonListItem> data = new ArrayList<ToonListItem>();
    private HashMap<String, String> info = new HashMap<String, String>();

	@Override
	protected DefaultHandler getContentHandler() {
		return new ToonXmlHandler(this);
	}

	@Override
	public void onDocumentEnd() {
		toonListItem = null;
	}

	@Override
	public void onDocumentStart() {
		toonListItem = null;
	}

	@Override
	public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
		// tag is the index into XmlTags.elements
		switch (tag) {
			case 21:
				toonListItem = new ToonListItem();
				if (toonListItem == null) {
			        throw new SAXException("Error : ToonListItem is null.");
				}
				break;
			case 22:
				openResultInfoTag = true;
				break;
			default:
				break;
		}
	}

	@Override
	public void onElementEnd(int tag, String value, String uri) throws SAXException {
		switch (tag) {
			case 21:
				// Appended on close. The next item starts from index 21 again.
				data.add(toonListItem);
				toonListItem = null;
				break;
			case 22:
				openResultInfoTag = false;
				break;
			case 1:
				info.put("code", value);
				break;
			case 2:
				if (openResultInfoTag) {
					info.put("message", value);
				}
				break;
			case 3:
				info.put("total", value);
				break;
			case 4:
				info.put("title", value);
				break;
			case 5:
				if (value != null) {
					toonListItem.setValue("starScore", value);
				}
				break;
			// Both genre tags share this path. Digits-only text is treated as an attribute genre,
			// and any other text as a genre name. Empty text counts as digits-only under
			// TextUtils.isDigitsOnly.
			case 6:
			case 43:
				if (value != null) {
					if (TextUtils.isDigitsOnly(value) == true) {
						toonListItem.setAttGenre(value);
					} else {
						toonListItem.setValue("genre", value);
					}
				}
				break;
			case 7:
				toonListItem.setValue("thumbnail", value);
				break;
			case 8:
				toonListItem.setValue("weekdayCount", value);
				break;
			// Trimmed before parsing, so " 3\n" gives weekday 3.
			case 9:
				if (value != null) {
					try {
						toonListItem.setWeekday(Integer.parseInt(value.trim()));
					} catch (NumberFormatException e) {
						// Empty or non-numeric text leaves the weekday unset.
					}
				}
				break;
			case 10:
				toonListItem.setValue("painterId", value);
				break;
			case 11:
				toonListItem.setValue("subtitle", value);
				break;
			case 12:
				toonListItem.setValue("synopsis", value);
				break;
			case 13:
				toonListItem.setValue("serviceFlag", value);
				break;
			case 14:
				toonListItem.setValue("modifyDate", value);
				break;
			case 15:
				toonListItem.setValue("itemTitle", value);
				break;
			case 16:
				toonListItem.setValue("titleId", value);
				break;
			case 17:
				toonListItem.setValue("viewCount", value);
				break;
			case 30:
				if (value != null) {
					toonListItem.setValue("starScoreCount", value);
				}
				break;
			case 41:
				if (value != null) {
					toonListItem.setValue("orderMana", value);
				}
				break;
			case 18:
				info.put("link", value);
				break;
			case 19:
				info.put("lastBuildDate", value);
				break;
			case 20:
				info.put("version", value);
				break;
			default:
				break;
		}
	}

	public ArrayList<ToonListItem> getToonListItems() {
		return data;
	}

	public HashMap<String, String> getToonListInfos() {
		return info;
	}
}
