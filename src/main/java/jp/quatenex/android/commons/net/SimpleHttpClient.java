package jp.quatenex.android.commons.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

import jp.quatenex.android.commons.Constants;
import jp.quatenex.android.commons.annotation.NotThreadSafe;
import jp.quatenex.android.commons.lang.BaseObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.Session;
import jp.quatenex.android.commons.text.EscapeUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP request/response 에 대한 처리를 <code>SimpleHttpClient</code> 에서 담당합니다.
 */
@NotThreadSafe
public class SimpleHttpClient extends BaseObject {

    /**
     * Both timeouts are in milliseconds: 20 * 1000 = 20000 ms, i.e. 20 seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;

    public static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;

    /** <code>org.apache.http.params.BasicHttpParams</code> instance. */
    private static volatile BasicHttpParams defaultParams;

    /** <code>org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager</code> instance. */
    private static volatile ClientConnectionManager ccm;

    /** <code>org.apache.http.client.HttpClient</code> instance. */
    protected final DefaultHttpClient client;

    /**
     * Typed null so that get(url, NULL_PARAM) resolves to the NameValuePair overload rather than
     * being ambiguous with the List one.
     */
    public static final NameValuePair NULL_PARAM = null;

    /**
     * Typed null that makes this() pick the String constructor over the Session one.
     */
    private static final String NULL_STR = null;

    /**
     * No user agent is set; the client keeps the copied defaults unchanged.
     */
    public SimpleHttpClient() {
        this(NULL_STR);
    }

    /***
     * user agent 를 설정 할 수 있습니다.<br/>
     * userAgent 의 기본 구성은 {@link jp.quatenex.android.commons.net.HttpClientHelper} 참조.
     * 
     * 
     * @param userAgent
     *            user agent
     */
    public SimpleHttpClient(String userAgent) {
        super();
        // Every client shares one static connection manager. Its params are its own copy of the
        // shared defaults, so per-client changes stay local. If the copy fails, null is passed as
        // the params.
        client = new DefaultHttpClient(getClientConnectionManager(), getDefaultHttpParams(userAgent));

        // Runs from the constructor after client exists, so an override may change
        // client.getParams(). Subclass field initializers have not run yet at this point.
        initHttpParams();
    }

    /***
     * @param session user agent 를 만들 Session model
     */
    public SimpleHttpClient(Session session) {
        // The helper caches the first user agent it builds. A null session yields "", and then no
        // User-Agent is set.
        this(HttpClientHelper.makeUserAgent(session));

    }

    /**
     * <code>org.apache.http.HttpResponse</code> 의 {@link HttpEntity#consumeContent} 처리를
     * 한다.
     * 
     * @param res <code>org.apache.http.HttpResponse</code>
     */
    public static void consumeContent(HttpResponse res) {
        // A null response is ignored. Consume failures are swallowed, so this cleanup never
        // throws.
        if (res != null) {
            consumeContent(res.getEntity());
        }
    }

    /**
     * <code>org.apache.http.HttpEntity#consumeContent</code> 처리를 한다.
     * 
     * @param entity <code>org.apache.http.HttpEntity</code>
     */
    public static void consumeContent(HttpEntity entity) {
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The stream is closed and the entity consumed even when decoding throws, so the connection is
     * released. decodeStream returns null for data it cannot decode.
     */
    public static Bitmap extractEntityBitmap(HttpResponse res) throws Exception {
        HttpEntity entity = null;
        InputStream is = null;

        try {
            entity = res.getEntity();
            is = new BufferedInputStream(entity.getContent());
            return BitmapFactory.decodeStream(is);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }

            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * UTF-8 is used only when the entity declares no charset. The entity is consumed afterwards,
     * even if reading fails.
     */
    public static String extractEntityText(HttpResponse res) throws Exception {
        HttpEntity entity = null;

        try {
            entity = res.getEntity();
            return EntityUtils.toString(entity, Constants.CHARSET_UTF8);

        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * GET request 의 uri query 를 만든다.
     * 
     * @param url default url
     * @param param get parameter
     * @return request uri
     */
    protected static String makeUrl(String url, NameValuePair param) {
        // The url must not already hold a query, since '?' is always appended. Only the value is
        // URL-encoded; the name is appended as given.
        StringBuilder sb = new StringBuilder(100);
        sb.append(url).append('?');
        sb.append(param.getName()).append('=').append(EscapeUtils.encodeUrl(param.getValue()));
        return sb.toString();
    }

    /**
     * GET request 의 uri query 를 만든다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @return request uri
     */
    protected static String makeUrl(String url, List<NameValuePair> paramList) {
        // Initial size only: 50 chars per pair plus 32, e.g. 3 pairs gives 182. The builder grows
        // past it if needed.
        StringBuilder sb = new StringBuilder(paramList.size() * 50 + 32);
        sb.append(url);
        for (int i = 0, size = paramList.size(); i < size; i++) {
            final NameValuePair nameValue = paramList.get(i);
            // The first pair is prefixed with '?', every later pair with '&'.
            sb.append(i == 0 ? '?' : '&');
            sb.append(nameValue.getName()).append('=').append(EscapeUtils.encodeUrl(nameValue.getValue()));
        }
        return sb.toString();
    }

    /**
     * Built once on first use and then reused by every client. It takes the shared defaults, not a
     * per-client copy, so no user agent is involved.
     */
    private static synchronized ClientConnectionManager getClientConnectionManager() {
        if (ccm != null) {
            return ccm;
        }

        ccm = HttpClientHelper.newClientConnectionManager(getDefaultHttpParams());
        return ccm;
    }

    private static BasicHttpParams getDefaultHttpParams() {
        if (defaultParams != null) {
            return defaultParams;
        }

        BasicHttpParams params = new BasicHttpParams();

        // Redirects are not followed. A 3xx response therefore reaches request() and fails its 200
        // check.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        // 8 * 1024 = 8192-byte socket buffer.
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
        HttpClientParams.setRedirecting(params, false);

        defaultParams = params;
        return defaultParams;
    }

    /**
     * 기본 http parameter 의 복사본에 user agent 를 설정한다.
     * 
     * @param userAgent user agent
     * @return http parameters, 실패한 경우 null
     */
    private static BasicHttpParams getDefaultHttpParams(String userAgent) {
        BasicHttpParams params = null;
        try {
            // Cloned so the user agent set here never changes the shared defaults used by other
            // clients and the connection manager.
            params = (BasicHttpParams) getDefaultHttpParams().clone();
            if (StringUtils.isNotEmpty(userAgent)) {
                HttpProtocolParams.setUserAgent(params, userAgent);
            }
        } catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * Closes only connections the manager already considers expired. The shared manager stays up
     * for other clients.
     */
    public final void close() {
        client.getConnectionManager().closeExpiredConnections();
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @return Http response
     * @throws Exception exception
     */
    public HttpResponse get(String url) throws Exception {
        // The cast and the typed null select the single-parameter overload; with no param the url
        // is used unchanged.
        return get(url, (List<Header>) null, NULL_PARAM);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param param get parameter
     * @return Http response
     * @throws Exception exception
     */
    public HttpResponse get(String url, NameValuePair param) throws Exception {
        return get(url, (List<Header>) null, param);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param param get parameter
     * @param headerList header list
     * @return Http response
     * @throws Exception exception
     */
    public HttpResponse get(String url, List<Header> headerList, NameValuePair param) throws Exception {
        // URL
        url = (param != null) ? makeUrl(url, param) : url;
        // request
        return request(new HttpGet(url), headerList);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @return Http response
     * @throws Exception exception
     */
    public HttpResponse get(String url, List<NameValuePair> paramList) throws Exception {
        return get(url, (List<Header>) null, paramList);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @param headerList header list
     * @return Http response
     * @throws Exception exception
     */
    public HttpResponse get(String url, List<Header> headerList, List<NameValuePair> paramList) throws Exception {
        // URL
        url = (paramList != null && !paramList.isEmpty()) ? makeUrl(url, paramList) : url;
        // request
        return request(new HttpGet(url), headerList);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @throws Exception exception
     */
    public void getAndConsume(String url) throws Exception {
        // For callers that need only the 200 check; the body is consumed so the connection is
        // released.
        consumeContent(get(url));
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param param get parameter
     * @throws Exception exception
     */
    public void getAndConsume(String url, NameValuePair param) throws Exception {
        consumeContent(get(url, param));
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param param get parameter
     * @param headerList header list
     * @throws Exception exception
     */
    public void getAndConsume(String url, List<Header> headerList, NameValuePair param) throws Exception {
        consumeContent(get(url, headerList, param));
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @throws Exception exception
     */
    public void getAndConsume(String url, List<NameValuePair> paramList) throws Exception {
        consumeContent(get(url, paramList));
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @param headerList header list
     * @throws Exception exception
     */
    public void getAndConsume(String url, List<Header> headerList, List<NameValuePair> paramList) throws Exception {
        consumeContent(get(url, headerList, paramList));
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @return {@link Bitmap} instance
     * @throws Exception exception
     */
    public Bitmap getBitmap(String url) throws Exception {
        return getBitmap(url, NULL_PARAM);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param param get parameter
     * @return {@link Bitmap} instance
     * @throws Exception exception
     */
    public Bitmap getBitmap(String url, NameValuePair param) throws Exception {
        // A non-200 status throws inside get, before any decoding.
        HttpResponse res = get(url, (List<Header>) null, param);
        return extractEntityBitmap(res);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @return {@link Bitmap} instance
     * @throws Exception exception
     */
    public Bitmap getBitmap(String url, List<NameValuePair> paramList) throws Exception {
        HttpResponse res = get(url, (List<Header>) null, paramList);
        return extractEntityBitmap(res);
    }

    /**
     * Same as get plus extractEntityText: non-200 throws, otherwise the body is returned as text.
     */
    public String getText(String url) throws Exception {
        return getText(url, NULL_PARAM);
    }

    public String getText(String url, NameValuePair param) throws Exception {
        return getText(url, (List<Header>) null, param);
    }

    public String getText(String url, List<Header> headerList, NameValuePair param) throws Exception {
        HttpResponse res = get(url, headerList, param);
        return extractEntityText(res);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @return response text
     * @throws Exception exception
     */
    public String getText(String url, List<NameValuePair> paramList) throws Exception {
        HttpResponse res = get(url, (List<Header>) null, paramList);
        return extractEntityText(res);
    }

    /**
     * Http GET 요청을 한다.
     * 
     * @param url default url
     * @param paramList get parameter list
     * @param headerList header list
     * @return response text
     * @throws Exception exception
     */
    public String getText(String url, List<Header> headerList, List<NameValuePair> paramList) throws Exception {
        final HttpResponse res = get(url, headerList, paramList);
        return extractEntityText(res);
    }

    /**
     * This client's own copy of the params; changing it leaves the shared defaults untouched.
     */
    public HttpParams getHttpParams() {
        return client.getParams();
    }

    /**
     * Http 요청을 한다.
     * 
     * @param req <code>org.apache.http.client.methods.HttpUriRequest</code>
     * @return Http response
     * @throws Exception exception
     */
    public HttpResponse request(HttpUriRequest req) throws Exception {
        return request(req, (List<Header>) null);
    }

    public HttpResponse request(HttpUriRequest req, List<Header> headerList) throws Exception {
        // Headers are added in list order, not set, so a header already on req stays alongside a
        // new one.
        if (headerList != null && !headerList.isEmpty()) {
            for (int i = 0, size = headerList.size(); i < size; i++) {
                req.addHeader(headerList.get(i));
            }
        }

        HttpResponse res = client.execute(req);
        // Any status but 200 throws, including other 2xx codes and 3xx codes, since redirects are
        // off.
        if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            consumeContent(res);
            throw new Exception("illegal response status : " + res.getStatusLine().getStatusCode());
        }
        return res;
    }

    /**
     * Same 200 rule as request; the body entity is sent as given.
     */
    public HttpResponse post(String url, HttpEntity body) throws Exception {
        final HttpPost post = new HttpPost(url);
        post.setEntity(body);
        return request(post);
    }

    public HttpResponse post(String url, List<Header> headerList, HttpEntity body) throws Exception {
        final HttpPost post = new HttpPost(url);
        post.setEntity(body);
        return request(post, headerList);
    }

    /**
     * Sends the post and consumes the response so its connection is released.
     */
    public void postAndConsume(String url, HttpEntity body) throws Exception {
        consumeContent(post(url, body));
    }

    public void postAndConsume(String url, List<Header> headerList, HttpEntity body) throws Exception {
        consumeContent(post(url, headerList, body));
    }

    public String postText(String url, HttpEntity body) throws Exception {
        final HttpResponse res = post(url, body);
        return extractEntityText(res);
    }

    public String postText(String url, List<Header> headerList, HttpEntity body) throws Exception {
        final HttpResponse res = post(url, headerList, body);
        return extractEntityText(res);
    }

    /**
     * 추가 http parameter 가 필요할 경우 설정.
     */
    protected void initHttpParams() {
    }

    /**
     * client 의 cookie store 를 return 한다.
     */
    public CookieStore getCookieStore() {
        // Each client has its own cookie store unless setCookieStore installs a shared one.
        return client.getCookieStore();
    }

    /**
     * client 의 cookie store 를 설정한다.
     * 
     * @param cookieStore cookie store
     */
    public void setCookieStore(CookieStore cookieStore) {
        client.setCookieStore(cookieStore);
    }
}
