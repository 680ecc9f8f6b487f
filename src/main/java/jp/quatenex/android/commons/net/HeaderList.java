package jp.quatenex.android.commons.net;

import java.util.ArrayList;

import jp.quatenex.android.commons.annotation.NotThreadSafe;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Http header list.
 */
@NotThreadSafe
public class HeaderList extends ArrayList<Header> {

    /**
     * Fixed serial id, since ArrayList is Serializable.
     */
    private static final long serialVersionUID = -2795436815542385104L;

    public HeaderList(int capacity) {
        super(capacity);
    }

    /**
     * {@link BasicHeader} 를 add 한다.
     * 
     * @param name http header name
     * @param value http header value
     */
    public void add(String name, String value) {
        add(new BasicHeader(name, value));
    }
}
