package jp.quatenex.android.navernotice.bbs;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Network settings for notice requests. A new instance starts with the defaults from
 * BBSNoticeConstants.
 */
public class BBSNoticeNetConfig {
    private String baseURL;
    private int defaultPageSize;
    private Locale locale;
    private String serviceId;
    private long recentNoticeTimestamp;

    public BBSNoticeNetConfig() {
        baseURL = BBSNoticeConstants.DEFAULT_API_DOMAIN;
        defaultPageSize = BBSNoticeConstants.DEFAULT_PAGE_SIZE;
        locale = BBSNoticeConstants.DEFAULT_LOCALE;
        serviceId = BBSNoticeConstants.DEFAULT_SERVICE_ID;
        // Starts at the moment of construction, in milliseconds since the epoch.
        recentNoticeTimestamp = System.currentTimeMillis();
    }

    public void setBaseURL(String noticeBaseURL) {
        baseURL = noticeBaseURL;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /** @deprecated deprecated in favor of {@link #setLocale(java.util.Locale)} */
    @Deprecated
    public void setLanguageCode(String languageCode) {
        // Null or empty falls back to the default locale. Any other code becomes a language-only
        // Locale and then goes through the same filtering as setLocale.
        if (StringUtils.isEmpty(languageCode))
            setLocale(BBSNoticeConstants.DEFAULT_LOCALE);
        else
            setLocale(new Locale(languageCode));
    }

    /** The locale's language is the notification's language. If the locale's
     *  language does not match one of this application's supported languages
     *  an appropriate default language shall be selected. A null {@code locale}
     *  is acceptable.
     */
    public void setLocale(Locale locale) {
        if (locale == null)
            locale = BBSNoticeConstants.DEFAULT_LOCALE;

        String lng = locale.getLanguage();
        String country = locale.getCountry();

        if (lng == null)
            lng = "en";

        // zh keeps its country except TW: zh_CN is kept, zh_TW becomes English. ko, ja and en are
        // kept with any country. Any other language, and an empty one, becomes English.
        if (lng.equalsIgnoreCase("zh") && country != null) {
            if (country.equalsIgnoreCase("TW")) {
                // Taiwan falls back to the default locale
                locale = BBSNoticeConstants.DEFAULT_LOCALE;
            }
        }
        else if (!(lng.equalsIgnoreCase("ko") || lng.equalsIgnoreCase("ja") ||
                   lng.equalsIgnoreCase("en"))) {
            // default if user is on device in other language
            locale = BBSNoticeConstants.DEFAULT_LOCALE;
        }

        this.locale = locale;
    }

    /**
     * Returns just the language, such as "ja" for Locale.JAPAN.
     */
    public String getLanguageCode() {
        if (locale == null)
            setLocale(null);  // uses default

        return locale.getLanguage();
    }

    public void setDefaultPageSize(int defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setRecentNoticeTimestamp(long recentNoticeTimestamp) {
        this.recentNoticeTimestamp = recentNoticeTimestamp;
    }

    public long getRecentNoticeTimestamp() {
        return recentNoticeTimestamp;
    }
}
