/*
 * Contract for tracking, per LocaleFlag, whether a locale is supported and whether it is set, plus
 * a default. set and setDefault may refuse a locale with NotSupportedLocaleException.
 */
package jp.quatenex.android.commons.util;

public interface LocaleSelector {
    LocaleFlag getDefault();

    boolean isSet(LocaleFlag localeFlag);

    boolean isSupported(LocaleFlag localeFlag);

    void set(LocaleFlag localeFlag) throws NotSupportedLocaleException;

    /** 基本的に，サポートするロケールのみを対象とする */
    void setAll();

    void setDefault(LocaleFlag localeFlag) throws NotSupportedLocaleException;

    void unset(LocaleFlag localeFlag);

    /** すべてisSet()==falseにする */
    void unsetAll();
}
