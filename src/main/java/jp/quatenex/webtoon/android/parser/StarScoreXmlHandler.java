/*
 * SAX handler that turns star-score element local names into their index in
 * XmlTags.starScoreElements. It forwards document start and end, element starts and element ends,
 * with collected text, to an IStarScoreXmlHandler. Elements not in the table still reset the text
 * buffer but produce no callback.
 */
package jp.quatenex.webtoon.android.parser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StarScoreXmlHandler extends DefaultHandler {

    interface IStarScoreXmlHandler {
        void onDocumentStart();
        void onDocumentEnd();

        /**
         * @param tag 開くXMLタグ名
         * @param attributes タグの属性
         * @throws SAXException
         */
        void onElementStart(int tag, Attributes attributes, String uri) throws SAXException;
        /**
         * @param tag 閉じるXMLタグ名
         * @param value タグの値
         * @throws SAXException
         */
        void onElementEnd(int tag, String value, String uri) throws SAXException;
    }


    /**
     * Built once per class load. If a name appears twice in starScoreElements, the later index
     * overwrites the earlier.
     */
    private static HashMap<String, Integer> tagValue = new HashMap<String, Integer>();
    static {
        int size = XmlTags.starScoreElements.length;
        for(int i = 0; i < size; ++i) {
            tagValue.put(XmlTags.starScoreElements[i], i);
        }
    }
    private final IStarScoreXmlHandler handler;
    private StringBuilder content;

    StarScoreXmlHandler(IStarScoreXmlHandler handler) {
        this.handler = handler;
    }

	@Override
	public void startDocument() throws SAXException {
		handler.onDocumentStart();
	}

	@Override
	public void endDocument() throws SAXException {
		handler.onDocumentEnd();
	}

	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // The buffer is reset at every element start, so an end reports only the text gathered
        // since the most recently opened element.
        content = null;
        if (tagValue.get(localName) != null) {
            handler.onElementStart(tagValue.get(localName), attributes, uri);
        }
    }

	@Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // The default is the empty string, so onElementEnd gets "" rather than null for an element
        // with no text.
        String str = "";
        if( content != null ) str = content.toString();
        if (tagValue.get(localName) != null) {
            handler.onElementEnd(tagValue.get(localName), str, uri);
        }
    }

	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text run over several characters calls, so the chunks are appended
        // rather than replaced.
        if(content == null) content = new StringBuilder();
        content.append(ch, start, length);
    }
}
