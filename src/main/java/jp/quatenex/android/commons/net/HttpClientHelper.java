/*
 * Builds the User-Agent text for Apache HttpClient requests and a connection manager for plain and
 * TLS sockets. Both makeUserAgent entry points gather app, OS, locale and device details and hand
 * them to the package-private formatter. The first result is stored in a shared static field, and
 * every later call returns that stored text, whatever its arguments. The connection manager
 * factory does not depend on the user agent.
 */
package jp.quatenex.android.commons.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

import jp.quatenex.android.commons.Constants;
import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.Session;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * org.apache.http.client.HttpClient 의 Class Helper.
 */
@ThreadSafe
public final class HttpClientHelper {

    /**
     * Set by the first makeUserAgent call that gets past its empty-input check and never cleared,
     * so a later change of locale or app version is not reflected.
     */
    private static volatile String userAgent;

    private HttpClientHelper() {
    }

    /**
     * <code>org.apache.http.client.HttpClient</code> 에 설정할 user agent 를 생성한다.
     * 
     * @param context app 의 context
     * @param appId app id
     * @return user agent
     */
    public static String makeUserAgent(Context context, String appId) {
        // An empty appId returns "" without touching the cache, so a later call with a real id
        // still builds one.
        if (StringUtils.isEmpty(appId)) {
            return "";

        } else if (userAgent != null) {
            return userAgent;
        }

        final Locale locale = context.getResources().getConfiguration().locale;

        // Fallback used when the package lookup throws; the exception is logged at warn and
        // building continues.
        String appVer = "1.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = pi.versionName;

        } catch (Exception e) {
            LogObject.COMMONS_CORE_LOG_OBJECT.warn(e);
        }

        userAgent = makeUserAgent(appId, appVer, Build.VERSION.RELEASE, locale, Build.MODEL, Build.ID);
        return userAgent;
    }

    /**
     * <code>org.apache.http.client.HttpClient</code> 에 설정할 user agent 를 생성한다.
     * 
     * @param session Session model
     * @return user agent
     */
    public static String makeUserAgent(Session session) {
        // A null session returns "" and leaves the cache unset; an empty appId inside the session
        // is not checked here.
        if (session == null) {
            return "";

        } else if (userAgent != null) {
            return userAgent;
        }

        userAgent = makeUserAgent(session.appId, session.appVer, session.osVer, session.locale,
                session.deviceName, session.buildId);
        return userAgent;
    }

    /**
     * <code>org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager</code> 생성.
     * 
     * @param defaultParams 기본 HTTP parameters
     * @return <code>org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager</code> 객체
     * @see org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager
     */
    public static ClientConnectionManager newClientConnectionManager(HttpParams defaultParams) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers http on port 80 with plain sockets and https on 443 with the default SSL
        // factory. ThreadSafeClientConnManager pools connections, so one manager can serve several
        // threads.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new ThreadSafeClientConnManager(defaultParams, schemeRegistry);
    }

    /**
     * Example: appId "app.id", appVer "2.1", osVer "4.0.3", locale ja_JP, device "X1" and buildId
     * "B2" give "app.id/2.1 (Linux; U; Android 4.0.3; ja-JP; X1 Build/B2)". A locale without a
     * country yields "ja-", because getCountry returns "".
     */
    static String makeUserAgent(String appId, String appVer, String osVer, Locale locale, String deviceName,
            String buildId) {
        // (예) app.id/1.0 (Linux; U; Android 4.0.3; ko-KR; SHV-E160K Build/IML74K)
        StringBuilder sb = new StringBuilder(128);
        sb.append(appId).append('/').append(appVer)
                .append(" (Linux; U; ").append(Constants.ANDROID).append(' ').append(osVer).append("; ")
                .append(locale.getLanguage()).append('-').append(locale.getCountry()).append("; ")
                .append(deviceName).append(" Build/").append(buildId).append(')');
        return sb.toString();
    }
}
