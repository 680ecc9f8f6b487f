/*
 * Turns a title-list XML response into ToonListItem objects plus a map of response-level info,
 * driven by ToonXmlHandler callbacks from ToonXmlParser.parse. An item start creates the current
 * ToonListItem and its end appends it. Every item field is written into that current item, so
 * these fields expect an open item element around them. Results accumulate across parses on the
 * same instance.
 */
package jp.quatenex.webtoon.android.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.webtoon.android.data.ToonListItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToonListXmlParser extends ToonXmlParser implements ToonXmlHandler.IToonXmlHandler {
    /**
     * Current item, set at an item start and cleared back to null when that item ends.
     */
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
			case XmlTags.FIELD_ID_ITEM:
				// Replaces any item still open, so the earlier one is never appended.
				toonListItem = new ToonListItem();
				if (toonListItem == null) {
			        throw new SAXException("Error : ToonListItem is null.");
				}
				break;
			case XmlTags.FIELD_ID_RESULT_INFO:
				openResultInfoTag = true;
				break;
			default:
				break;
		}
	}

	@Override
	public void onElementEnd(int tag, String value, String uri) throws SAXException {
		switch (tag) {
			case XmlTags.FIELD_ID_ITEM:
				// Appended on close. The next item starts from FIELD_ID_ITEM again.
				data.add(toonListItem);
				toonListItem = null;
				break;
			case XmlTags.FIELD_ID_RESULT_INFO:
				openResultInfoTag = false;
				break;
			case XmlTags.FIELD_ID_RESULT_CODE:
				info.put("code", value);
				break;
			case XmlTags.FIELD_ID_RESULT_MESSAGE:
				if (openResultInfoTag) {
					// Outside result info, a message element is ignored.
					info.put("message", value);
				}
				break;
			case XmlTags.FIELD_ID_TOTAL_COUNT:
				info.put("total", value);
				break;
			case XmlTags.FIELD_ID_TITLE:
				info.put("title", value);
				break;
			case XmlTags.FIELD_ID_STARSCORE:
				if (value != null) {
					toonListItem.setValue("starScore", value);
				}
				break;
			case XmlTags.FIELD_ID_GENRE:
			case XmlTags.FIELD_ID_ATT_GENRE_ITEM:
				// Digits-only text is treated as a genre code: "3" goes to setAttGenre. Text such
				// as "Action" is stored under "genre". TextUtils.isDigitsOnly("") is true, so an
				// empty element reaches setAttGenre("").
				if (value != null) {
					if (TextUtils.isDigitsOnly(value) == true) {
						toonListItem.setAttGenre(value);
					} else {
						toonListItem.setValue("genre", value);
					}
				}
				break;
			case XmlTags.FIELD_ID_THUMBNAIL_URL:
				toonListItem.setValue("thumbnail", value);
				break;
			case XmlTags.FIELD_ID_WEEKDAY_COUNT:
				toonListItem.setValue("weekdayCount", value);
				break;
			case XmlTags.FIELD_ID_WEEKDAY_DAY:
				if (value != null) {
					try {
						// Surrounding whitespace is trimmed before parsing, so " 3 " sets weekday
						// 3.
						toonListItem.setWeekday(Integer.parseInt(value.trim()));
					} catch (NumberFormatException e) {
						// Empty or non-numeric text leaves the weekday unset.
					}
				}
				break;
			case XmlTags.FIELD_ID_PAINTER:
				// The painter element's text is stored under the key painterId.
				toonListItem.setValue("painterId", value);
				break;
			case XmlTags.FIELD_ID_SUBTITLE:
				toonListItem.setValue("subtitle", value);
				break;
			case XmlTags.FIELD_ID_SYNOPSIS:
				toonListItem.setValue("synopsis", value);
				break;
			case XmlTags.FIELD_ID_SERVICE_FLAG:
				toonListItem.setValue("serviceFlag", value);
				break;
			case XmlTags.FIELD_ID_MODIFY_DATE:
				toonListItem.setValue("modifyDate", value);
				break;
			case XmlTags.FIELD_ID_ITEM_TITLE:
				toonListItem.setValue("itemTitle", value);
				break;
			case XmlTags.FIELD_ID_TITLEID:
				toonListItem.setValue("titleId", value);
				break;
			case XmlTags.FIELD_ID_VIEWCOUNT:
				toonListItem.setValue("viewCount", value);
				break;
			case XmlTags.FIELD_ID_STARSCORE_COUNT:
				if (value != null) {
					toonListItem.setValue("starScoreCount", value);
				}
				break;
			case XmlTags.FIELD_ID_ORDERMANA:
				if (value != null) {
					toonListItem.setValue("orderMana", value);
				}
				break;
			case XmlTags.FIELD_ID_LINK:
				// Link, lastBuildDate and version describe the whole response and go to info, not
				// the current item.
				info.put("link", value);
				break;
			case XmlTags.FIELD_ID_LASTBUILDDATE:
				info.put("lastBuildDate", value);
				break;
			case XmlTags.FIELD_ID_VERSION:
				info.put("version", value);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the live list; callers see later parses append to it.
	 */
	public ArrayList<ToonListItem> getToonListItems() {
		return data;
	}

	public HashMap<String, String> getToonListInfos() {
		return info;
	}
}
