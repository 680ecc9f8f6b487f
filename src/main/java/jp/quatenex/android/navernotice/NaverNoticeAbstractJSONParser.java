package jp.quatenex.android.navernotice;

/**
 * Abstract base class for JSONParser.
 * You can extend this class to make your own JSON parser with this class.
 */
public abstract class NaverNoticeAbstractJSONParser<T> {

	protected String jsonString;
	
	public NaverNoticeAbstractJSONParser() {
		jsonString = "";
	}
	
	public NaverNoticeAbstractJSONParser(String jsonString) {
		setJsonString(jsonString);
	}
	
	/**
	 * A null input is stored as an empty string, so parse() never sees null.
	 */
	public void setJsonString(String jsonString) {
		if (null == jsonString) {
			this.jsonString = "";
		} else {
			this.jsonString = jsonString;
		}
	}
	
	public String getJsonString() {
		return jsonString;
	}
	
	/**
	 * Implementations must handle an empty jsonString.
	 */
	public abstract T parse();
}
