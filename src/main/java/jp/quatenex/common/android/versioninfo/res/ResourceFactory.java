/*
 * Returns the localized VersionInfoResources for a Locale, building each language's object on
 * first use and keeping it in a static field, so later calls for the same language get the same
 * instance. Japanese and Korean match on language alone, Chinese needs both language "zh" and
 * country "CN", and every other locale falls back to English. A null locale returns null.
 */
package jp.quatenex.common.android.versioninfo.res;

import java.util.Locale;

import jp.quatenex.android.commons.lang.LogObject;

public class ResourceFactory {
    public static LogObject LOG = new LogObject("VersionInfo");
    public static VersionInfoResources sResourceJA;
    public static VersionInfoResources sResourceKO;
    public static VersionInfoResources sResourceZH;
    public static VersionInfoResources sResourceEN;

    public static VersionInfoResources getResources(Locale locale) {
        VersionInfoResources ret = null;
        if (locale == null) {
            return ret;
        }

        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        if (language.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
            if (sResourceJA == null) {
                sResourceJA = new VersionInfoResourcesJA();
            }
            ret = sResourceJA;
        } else if (language.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
            if (sResourceKO == null) {
                sResourceKO = new VersionInfoResourcesKO();
            }
            ret = sResourceKO;
        } else if (language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("CN")) {
            if (sResourceZH == null) {
                sResourceZH = new VersionInfoResourcesZH();
            }
            ret = sResourceZH;
        } else {
            if (sResourceEN == null) {
                sResourceEN = new VersionInfoResourcesEN();
            }
            ret = sResourceEN;
        }

        return ret;
    }

}
