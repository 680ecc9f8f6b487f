/*
 * SAX handler that maps element local names to their index in XmlTags.elements and forwards
 * callbacks to an IToonXmlHandler. It passes on document start and end, element starts with
 * attributes, and element ends with their collected text. Text is buffered in characters between
 * element events. Elements not in the table produce no callback, but their start still empties the
 * buffer.
 */
package jp.quatenex.webtoon.android.parser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToonXmlHandler extends DefaultHandler {

    interface IToonXmlHandler {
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
     * Filled once per class load; if a name is listed twice, its later index wins.
     */
    private static HashMap<String, Integer> tagValue = new HashMap<String, Integer>();
    static {
        int size = XmlTags.elements.length;
        for(int i = 0; i < size; ++i) {
            tagValue.put(XmlTags.elements[i], i);
        }
    }
    private IToonXmlHandler handler;
    private StringBuilder content;

    ToonXmlHandler(IToonXmlHandler handler) {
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
        // Because the buffer is reset here and not at element end, text after a child closes is
        // appended to the child's text. For <a>x<b>y</b>z</a>, b ends with "y" and a ends with
        // "yz".
        content = null;
        if (tagValue.get(localName) != null) {
            handler.onElementStart(tagValue.get(localName), attributes, uri);
        }
    }

	@Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // An element with no text reports "" rather than null.
        String str = "";
        if( content != null ) str = content.toString();
        if (tagValue.get(localName) != null) {
            handler.onElementEnd(tagValue.get(localName), str, uri);
        }
    }

	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // One text run may arrive in several calls, so chunks are appended to the buffer.
        if(content == null) content = new StringBuilder();
        content.append(ch, start, length);
    }
}
