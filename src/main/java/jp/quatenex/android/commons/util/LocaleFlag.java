/*
 * Maps the four supported languages to enum constants. Lookups go by language code only, except
 * that traditional Chinese is excluded. The map is built once from values() when the class loads,
 * and each ordinal doubles as an array index in LocaleSelectSetImpl.
 */
package jp.quatenex.android.commons.util;

import java.util.HashMap;
import java.util.Locale;

public enum LocaleFlag {
    en(Locale.ENGLISH), ja(Locale.JAPANESE), ko(Locale.KOREAN), zh_CN(Locale.SIMPLIFIED_CHINESE);

    public final Locale locale;

    private static final HashMap<String, LocaleFlag> instanceMap = new HashMap<String, LocaleFlag>();

    static {
        for (LocaleFlag localeFlag : values()) {
            // The key is the language alone, so zh_CN is stored under "zh".
            instanceMap.put(localeFlag.locale.getLanguage(), localeFlag);
        }
    }

    LocaleFlag(Locale locale) {
        this.locale = locale;
    }

    public static LocaleFlag getInstance(Locale locale) {
        LocaleFlag localeFlag;

        if (locale == null) {
            localeFlag = null;
        } else {
            localeFlag = instanceMap.get(locale.getLanguage());

            // Every "zh" locale first maps to zh_CN. The country of Locale.TRADITIONAL_CHINESE
            // (TW) turns that back into null, so zh_TW gives null while zh_HK or plain zh still
            // give zh_CN.
            if ((localeFlag == zh_CN) && (Locale.TRADITIONAL_CHINESE.getCountry().equals(locale.getCountry()))) {
                localeFlag = null;
            }
        }

        return localeFlag;
    }

}
