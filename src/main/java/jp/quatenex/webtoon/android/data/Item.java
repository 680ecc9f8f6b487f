package jp.quatenex.webtoon.android.data;

import java.util.HashMap;

import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * 실제 데이터 객체에서 상속 받아 item의 정보를 담는 클래스
 * <p>서버로부터 받은 XML 문서를 bytes들로 부터 데이터를 캐스팅 하기 위한 하나의 단위<p>
 *
 * <p>이 기본 클래스는 단위를 구성하기위한 HashMap을 가지고 있으며, Key와 Value는 모두 String 타입이다.</p>
 */
public class Item {

	private HashMap<String, String> fields;
	public static final String TAG = "Item";
	
	/**
	 * default constructor
	 */
	public Item() {
		fields = new HashMap<String, String> ();
	}

	/**
	 * get value using key
	 * @param key
	 * @return value
	 */
	public String getValue(String key) {
		// Never returns null: a missing key, a null stored value or a null map all give "", so
		// callers test with isNullString instead of null.
		String value = null;
		if (fields == null) {
			DebugMsg.e(TAG, "fields is null, class : " + this.getClass().toString() + ", key : " + key);
			value = "";
		}
		else { 
			value = fields.get(key);
			//if value is null, return empty string
			if (value == null) value = "";
		}
		return value;
	}

	/**
	 * set value
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
		// Storing null is allowed, but getValue reads it back as "".
		if (fields == null)
			DebugMsg.e(TAG, "fields is null, class : " + this.getClass().toString() + ", key : " + key);
		else
			fields.put(key, value);
	}

	/**
	 * remove key
	 * @param key
	 */
	protected void removeKey(String key) {
		if (fields == null)
			DebugMsg.e(TAG, "fields is null, class : " + this.getClass().toString() + ", key : " + key);
		else
			fields.remove(key);
	}
	
	/**
	 * Gives obj a new map holding the same keys and String values. Later setValue calls on either
	 * item do not affect the other.
	 */
	protected void clone(Item obj) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> clone = (HashMap<String, String>) fields.clone();
		obj.fields = clone;
	}
}
