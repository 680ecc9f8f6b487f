/*
 * Collects star-score fields into a string map keyed "code", "vote", "cnt" and "avg".
 * ToonXmlParser.parse drives a StarScoreXmlHandler that calls back here. Only element ends store
 * data; document and element starts just log. Read getStarScoreData after parse returns.
 */
package jp.quatenex.webtoon.android.parser;

import java.util.HashMap;

import jp.quatenex.webtoon.android.util.DebugMsg;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StarScoreXmlParser extends ToonXmlParser implements StarScoreXmlHandler.IStarScoreXmlHandler {
    private static final String TAG = "StarScoreXmlParser";

    /**
     * Never cleared, so a second parse on the same instance overwrites matching keys and keeps
     * keys it does not see again.
     */
    private final HashMap<String, String> starScoreData = new HashMap<String, String>();

	@Override
	protected DefaultHandler getContentHandler() {
		return new StarScoreXmlHandler(this);
	}

	@Override
	public void onDocumentStart() {
		DebugMsg.d(TAG, "onDocumentStart()~~~~~~~~~~");
	}

	@Override
	public void onDocumentEnd() {
		DebugMsg.d(TAG, "onDocumentEnd()~~~~~~~~~~");
	}

	@Override
	public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
		DebugMsg.d(TAG, "tag == " + tag);
	}

	@Override
	public void onElementEnd(int tag, String value, String uri) throws SAXException {
		// tag is the index into XmlTags.starScoreElements
		switch(tag){
		// FIELD_ID_STAR_SCORE_MSG is not stored.
		case XmlTags.FIELD_ID_STAR_SCORE_CODE:
			starScoreData.put("code", value);
			break;
		case XmlTags.FIELD_ID_STAR_SCORE_VOTE:
			starScoreData.put("vote", value);
			break;
		case XmlTags.FIELD_ID_STAR_SCORE_CNT:
			starScoreData.put("cnt", value);
			break;
		case XmlTags.FIELD_ID_STAR_SCORE_AVG:
			starScoreData.put("avg", value);
			break;
		}
	}
	
	/**
	 * Returns the live map held by this parser, so later parses change what the caller holds.
	 */
	public HashMap<String, String> getStarScoreData() {
		return starScoreData;
	}
}
