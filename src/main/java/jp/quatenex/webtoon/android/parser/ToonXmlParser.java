/*
 * Base for the webtoon XML parsers. parse builds a SAX reader, installs the content handler that
 * the subclass returns from getContentHandler, and reads the stream through it, reporting success
 * as a boolean. Subclasses collect results through handler callbacks and expose them after parse
 * returns. openResultInfoTag is state that subclasses set and clear around the result-info
 * element.
 */
package jp.quatenex.webtoon.android.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.webtoon.android.util.DebugMsg;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ToonXmlParser {

    private static final String TAG = "ToonXmlParser";
    /**
     * Set by subclass callbacks while inside the result-info element; decides whether a message
     * element is kept.
     */
    protected boolean openResultInfoTag;

	/**
	 * @return ToonXmlHandlerなどDefaultHandlerからの継承クラスのインスタンスを返す。
	 */
    protected abstract DefaultHandler getContentHandler();
    
	/**
	 * SAX XMLパーサーにより解析を行う。
	 * 
     * @param stream InputStream - parsing する文字列のストリーム
	 * @return 結果
	 */
	public boolean parse(InputStream stream) {
        // Stays false for a null stream or any caught exception, so callers only need to test the
        // return value.
        boolean result = false;

        if (stream == null) {
            DebugMsg.e(TAG, "stream is null");
            return result;
        }

		// A fresh handler is requested per call, while the subclass's collected data persists
		// across calls.
		DefaultHandler contentHandler = getContentHandler();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(contentHandler);
			// never load external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every entity resolves to empty input, so external references read as no
					// content and parsing continues.
					return new InputSource(new StringReader(""));
				}
			});

            InputSource is = new InputSource(stream);
			xr.parse(is);

            // Reached only after the whole document parses; after a failure, data gathered before
            // the error stays in the subclass.
            result = true;
		} catch (ParserConfigurationException e) {
			DebugMsg.e(TAG, "ParserConfigurationException: " + e.getMessage());
		} catch (SAXException e) {
			DebugMsg.e(TAG, "SAXException: " + e.getMessage());
		} catch (IOException e) {
			DebugMsg.e(TAG, "IOException: " + e.getMessage());
		}
        
		return result;
	}
}
