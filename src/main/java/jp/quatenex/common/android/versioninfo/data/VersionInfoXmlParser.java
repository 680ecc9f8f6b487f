package jp.quatenex.common.android.versioninfo.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the version info answer:
 * <pre>
 * &lt;result&gt;&lt;versionInfo&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;marketLink/&gt;&lt;/versionInfo&gt;&lt;/result&gt;
 * &lt;result&gt;&lt;errorMessage/&gt;&lt;/result&gt;
 * </pre>
 * Elements are matched on their local name, or on the qualified name when the parser is not
 * namespace-aware and gives no local name.
 */
public class VersionInfoXmlParser extends DefaultHandler {
	private static final String TAG_VERSION_INFO = "versionInfo";
	
	private static final String TAG_VERSION_CODE = "versionCode";
	
	private static final String TAG_VERSION_NAME = "versionName";
	
	private static final String TAG_MARKET_LINK = "marketLink";
	
	private static final String TAG_ERROR_MESSAGE = "errorMessage";
	
	private VersionInfoImpl mFirst;
	
	private final StringBuilder mText = new StringBuilder();
	
	private VersionInfoImpl mCurrent;
	
	private String mErrorMessage;
	
	/**
	 * @return the first versionInfo element, or null when there was none
	 */
	public VersionInfoImpl getFirstVersionInfo() {
		return mFirst;
	}
	
	/**
	 * @return the server's error message, or null on success
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mText.setLength(0);
		
		if (TAG_VERSION_INFO.equals(name(localName, qName))) {
			mCurrent = new VersionInfoImpl();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		mText.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = name(localName, qName);
		String text = mText.toString().trim();
		mText.setLength(0);
		
		if (TAG_ERROR_MESSAGE.equals(name)) {
			mErrorMessage = text;
		} else if (mCurrent == null) {
			return;
		} else if (TAG_VERSION_INFO.equals(name)) {
			if (mFirst == null) {
				mFirst = mCurrent;
			}
			mCurrent = null;
		} else if (TAG_VERSION_CODE.equals(name)) {
			mCurrent.setVersionCode(Integer.parseInt(text));
		} else if (TAG_VERSION_NAME.equals(name)) {
			mCurrent.setVersionName(text);
		} else if (TAG_MARKET_LINK.equals(name)) {
			mCurrent.setMarketLink(text);
		}
	}
	
	private static String name(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
