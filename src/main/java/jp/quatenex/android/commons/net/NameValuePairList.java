/*
 * An ArrayList of HTTP name/value pairs, with constructors that prefill it and a shortcut that
 * wraps a name and value in a BasicNameValuePair.
 */
package jp.quatenex.android.commons.net;

import java.util.ArrayList;

import jp.quatenex.android.commons.annotation.NotThreadSafe;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http parameters list.
 */
@NotThreadSafe
public class NameValuePairList extends ArrayList<NameValuePair> {

    /**
     * Fixed so that the serialized form of this Serializable list stays stable.
     */
    private static final long serialVersionUID = 8858917074268334427L;

    public NameValuePairList() {
    }

    public NameValuePairList(int capacity) {
        super(capacity);
    }

    public NameValuePairList(String name, String value) {
        add(name, value);
    }

    /**
     * A null or empty array gives an empty list; otherwise the pairs are appended in array order,
     * null entries included.
     */
    public NameValuePairList(NameValuePair... paramList) {
        if (paramList != null && paramList.length > 0) {
            for (int i = 0, len = paramList.length; i < len; i++) {
                add(paramList[i]);
            }
        }
    }

    /**
     * {@link BasicNameValuePair} 를 add 한다.
     * 
     * @param name http request parameter name
     * @param value http request parameter value
     */
    public void add(String name, String value) {
        add(new BasicNameValuePair(name, value));
    }
}
