/*
 * Builds a list of ToonContentListItem entries, each with its ToonImage children, plus a map of
 * response-level info. ToonXmlParser.parse feeds a ToonXmlHandler, which calls back here with
 * indices into XmlTags.elements. Item and image starts create the current object. Their ends
 * attach that object to its parent. Field ends write into whichever object is open. Neither the
 * list nor the map is ever cleared, so parsing twice on one instance appends to both.
 */
package jp.quatenex.webtoon.android.parser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToonContentListXmlParser extends ToonXmlParser implements ToonXmlHandler.IToonXmlHandler {
    /**
     * Non-null only between an item start and its end; a null here means item fields are dropped.
     */
    private ToonContentListItem contentListItem;
    /**
     * Current image; at its end it is attached only if an item is still open.
     */
    private ToonImage image;
    private ArrayList<ToonContentListItem> data = new ArrayList<ToonContentListItem>();
    /**
     * Response-level values under keys code, message, total, title, link, lastBuildDate and
     * version; a later occurrence of the same element overwrites the earlier.
     */
    private HashMap<String, String> info = new HashMap<String, String>();

	@Override
	protected DefaultHandler getContentHandler() {
		return new ToonXmlHandler(this);
	}

	@Override
	public void onDocumentEnd() {
		// Clears the current item, so an item left unclosed does not carry into the next document.
		contentListItem = null;
	}

	@Override
	public void onDocumentStart() {
		// Starts each document with no open item, so fields before the first item element are
		// ignored.
		contentListItem = null;
	}

	@Override
	public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
		// tag is the index into XmlTags.elements
		switch (tag) {
			// FIELD_ID_ITEM opens an item. Item fields that arrive outside an open item are dropped.
			case XmlTags.FIELD_ID_ITEM:
				contentListItem = new ToonContentListItem();
				if (contentListItem == null) {
			        throw new SAXException("Error : ToonContentListItem is null.");
				}
				break;
			// FIELD_ID_RESULT_INFO marks the result-info section. Only inside it is
			// FIELD_ID_RESULT_MESSAGE taken as the message.
			case XmlTags.FIELD_ID_RESULT_INFO:
				openResultInfoTag = true;
				break;
			// FIELD_ID_IMAGE opens an image. Image fields are kept only while one is open.
			case XmlTags.FIELD_ID_IMAGE:
				image = new ToonImage();
				if (image == null) {
			        throw new SAXException("Error : ToonImage is null.");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onElementEnd(int tag, String value, String uri) throws SAXException {
		switch (tag) {
			case XmlTags.FIELD_ID_ITEM:
				// An item end with no open item adds nothing, so the list never gains a null
				// entry.
				if (contentListItem != null) {
					data.add(contentListItem);
					contentListItem = null;
				}
				break;
			case XmlTags.FIELD_ID_RESULT_INFO:
				openResultInfoTag = false;
				break;
			case XmlTags.FIELD_ID_IMAGE:
				if (image != null) {
					// An image closing outside an item is discarded instead of attached.
					if (contentListItem != null) {
						contentListItem.addImage(image);
					}
					image = null;
				}
				break;
			case XmlTags.FIELD_ID_RESULT_CODE:
				// Taken wherever the element appears, unlike the message, which is kept only
				// inside result info.
				info.put("code", value);
				break;
			case XmlTags.FIELD_ID_RESULT_MESSAGE:
				if (openResultInfoTag) {
					info.put("message", value);
				}
				break;
			case XmlTags.FIELD_ID_TOTAL_COUNT:
				info.put("total", value);
				break;
			case XmlTags.FIELD_ID_TITLE:
				// Goes to the info map even when it appears inside an item; item names use
				// FIELD_ID_ITEM_TITLE instead.
				info.put("title", value);
				break;
			case XmlTags.FIELD_ID_STARSCORE:
				// ToonXmlHandler passes at least "", so an empty element stores an empty starScore
				// rather than being skipped.
				if (value != null && contentListItem != null) {
					contentListItem.setValue("starScore", value);
				}
				break;
			case XmlTags.FIELD_ID_THUMBNAIL_URL:
				if (contentListItem != null) {
					contentListItem.setValue("thumbnail", value);
				}
				break;
			case XmlTags.FIELD_ID_MODIFY_DATE:
				if (contentListItem != null) {
					contentListItem.setValue("modifyDate", value);
				}
				break;
			case XmlTags.FIELD_ID_ITEM_TITLE:
				if (contentListItem != null) {
					contentListItem.setValue("itemTitle", value);
				}
				break;
			case XmlTags.FIELD_ID_VIEWCOUNT:
				if (contentListItem != null) {
					contentListItem.setValue("viewCount", value);
				}
				break;
			case XmlTags.FIELD_ID_LINK:
				info.put("link", value);
				break;
			case XmlTags.FIELD_ID_LASTBUILDDATE:
				info.put("lastBuildDate", value);
				break;
			case XmlTags.FIELD_ID_VERSION:
				info.put("version", value);
				break;
			case XmlTags.FIELD_ID_NO:
				if (contentListItem != null) {
					contentListItem.setValue("no", value);
				}
				break;
			case XmlTags.FIELD_ID_IMAGES_COUNT:
				if (contentListItem != null) {
					// The image count is stored as the raw text, not checked against the images
					// actually attached.
					contentListItem.setValue("count", value);
				}
				break;
			case XmlTags.FIELD_ID_IMAGE_FILESIZE:
				if (image != null) {
					// Image fields are kept as strings; any number conversion is left to
					// ToonImage.
					image.setValue("fileSize", value);
				}
				break;
			case XmlTags.FIELD_ID_IMAGE_HEIGHT:
				if (image != null) {
					image.setValue("height", value);
				}
				break;
			case XmlTags.FIELD_ID_IMAGE_WIDTH:
				if (image != null) {
					image.setValue("width", value);
				}
				break;
			case XmlTags.FIELD_ID_IMAGE_URL:
				if (image != null) {
					image.setValue("url", value);
				}
				break;
			case XmlTags.FIELD_ID_STARSCORE_COUNT:
				if (value != null && contentListItem != null) {
					contentListItem.setValue("starScoreCount", value);
				}
				break;
			case XmlTags.FIELD_ID_SEQUENCE:
				if (contentListItem != null) {
					contentListItem.setValue("sequence", value);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns the live list, which the parser keeps appending to on later parses.
	 */
	public ArrayList<ToonContentListItem> getToonContentListItems() {
		return data;
	}

	public HashMap<String, String> getToonContentListInfos() {
		return info;
	}
}
