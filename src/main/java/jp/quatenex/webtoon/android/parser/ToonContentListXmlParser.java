package jp.quatenex.webtoon.android.parser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a list of content items, each with its images, plus the result-level fields in info. Both
 * collections keep growing if the instance parses more than once.
 */
public class ToonContentListXmlParser extends ToonXmlParser implements ToonXmlHandler.IToonXmlHandler {
    private ToonContentListItem contentListItem;
    private ToonImage image;
    private ArrayList<ToonContentListItem> data = new ArrayList<ToonContentListItem>();
    private HashMap<String, String> info = new HashMap<String, String>();

	@Override
	protected DefaultHandler getContentHandler() {
		return new ToonXmlHandler(this);
	}

	@Override
	public void onDocumentEnd() {
		contentListItem = null;
	}

	@Override
	public void onDocumentStart() {
		contentListItem = null;
	}

	@Override
	public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
		// tag is the index into XmlTags.elements
		switch (tag) {
			// Index 21 opens an item. Item fields that arrive outside an open item are dropped.
			case 21:
				contentListItem = new ToonContentListItem();
				if (contentListItem == null) {
			        throw new SAXException("Error : ToonContentListItem is null.");
				}
				break;
			// Index 22 marks the result-info section. Only inside it is index 2 taken as the
			// message.
			case 22:
				openResultInfoTag = true;
				break;
			// Index 29 opens an image. Image fields are kept only while one is open.
			case 29:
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
			// The item is added to data only when its closing tag is seen.
			case 21:
				if (contentListItem != null) {
					data.add(contentListItem);
					contentListItem = null;
				}
				break;
			case 22:
				openResultInfoTag = false;
				break;
			// On close, the image is attached to the current item.
			case 29:
				if (image != null) {
					if (contentListItem != null) {
						contentListItem.addImage(image);
					}
					image = null;
				}
				break;
			// Result-level fields go to info whether or not an item is open. A later value
			// overwrites an earlier one.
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
				if (value != null && contentListItem != null) {
					contentListItem.setValue("starScore", value);
				}
				break;
			case 7:
				if (contentListItem != null) {
					contentListItem.setValue("thumbnail", value);
				}
				break;
			case 14:
				if (contentListItem != null) {
					contentListItem.setValue("modifyDate", value);
				}
				break;
			case 15:
				if (contentListItem != null) {
					contentListItem.setValue("itemTitle", value);
				}
				break;
			case 17:
				if (contentListItem != null) {
					contentListItem.setValue("viewCount", value);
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
			case 23:
				if (contentListItem != null) {
					contentListItem.setValue("no", value);
				}
				break;
			case 24:
				if (contentListItem != null) {
					contentListItem.setValue("count", value);
				}
				break;
			case 25:
				if (image != null) {
					image.setValue("fileSize", value);
				}
				break;
			case 26:
				if (image != null) {
					image.setValue("height", value);
				}
				break;
			case 27:
				if (image != null) {
					image.setValue("width", value);
				}
				break;
			case 28:
				if (image != null) {
					image.setValue("url", value);
				}
				break;
			case 30:
				if (value != null && contentListItem != null) {
					contentListItem.setValue("starScoreCount", value);
				}
				break;
			case 31:
				if (contentListItem != null) {
					contentListItem.setValue("sequence", value);
				}
				break;
			default:
				break;
		}
	}
	
	public ArrayList<ToonContentListItem> getToonContentListItems() {
		return data;
	}

	public HashMap<String, String> getToonContentListInfos() {
		return info;
	}
}
