/*
 * Picks the version-notice server URL from a release phase and narrows the given locale to one the
 * notice service localizes, falling back to English. Both constructors lead into init, and after
 * that the object is read only through its getters.
 */
package jp.quatenex.common.android.versioninfo;

import java.util.Locale;

import jp.quatenex.android.commons.lang.Phase;

public class VersionInfoConfig {
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
	
	public static final String DEFAULT_LANGUAGE = "en";
	
	private static final String HOST_URL_ALPHA = "https://alpha.notice-service.example:20093/app/get";
	
	private static final String HOST_URL_BETA = "https://beta.notice-service.example/app/get";
	
	private static final String HOST_URL_REAL = "https://notice-service.example/app/get";
	
	private Locale mLocale;
	
	private String mServiceName;
	
	private String mHostUrl;
	
	public VersionInfoConfig(String serviceName, Locale locale) {
		this(serviceName, locale, Phase.RELEASE);
	}
	
	/**
	 * LOCAL shares the alpha host. Any phase not listed leaves the host null, which the request
	 * code later reports as a missing host URL without contacting the network.
	 */
	public VersionInfoConfig(String serviceName, Locale locale, Phase phase) {
		String hostUrl = null;
		
		switch(phase) {
		case LOCAL:
		case ALPHA:
			hostUrl = HOST_URL_ALPHA;
			break;
		case BETA:
			hostUrl = HOST_URL_BETA;
			break;
		case RELEASE:
			hostUrl = HOST_URL_REAL;
			break;
		default:
			break;
		}
		
		init(serviceName, locale, hostUrl);
	}
	
	public String getServiceName() {
		return mServiceName;
	}
	
	public Locale getLocale() {
		return mLocale;
	}
	
	public String getLanguageCode() {
		return mLocale.getLanguage();
	}
	
	public String getHostUrl() {
		return mHostUrl;
	}
	
	private void init(String serviceName, Locale locale, String hostUrl) {
		// A null locale is treated as English before its language and country are read.
		if (locale == null) {
			locale = DEFAULT_LOCALE;
		}
		
		String lng = locale.getLanguage();
		String country = locale.getCountry();
		
		if (lng == null) {
			lng = DEFAULT_LANGUAGE;
		}
		// Traditional Chinese for Taiwan becomes English with an empty country, so zh_TW ends on
		// the default locale below rather than on a Chinese locale.
		if (lng.equalsIgnoreCase("zh") && country != null && country.equalsIgnoreCase("TW")) { 
			// zh_TW를 en으로 대체
			lng = DEFAULT_LANGUAGE;
			country = "";
		}
		
		// Only Japanese, Korean and Chinese keep their country. For example, ja_JP stays ja_JP,
		// while fr_FR or de_DE becomes English.
		if (lng.equalsIgnoreCase("ja")||lng.equalsIgnoreCase("ko")||lng.equalsIgnoreCase("zh")) {;
			mLocale = new Locale(lng, country);
		} else {
			mLocale = DEFAULT_LOCALE;
		}
		
		mServiceName = serviceName;
		mHostUrl = hostUrl;
	}
}
