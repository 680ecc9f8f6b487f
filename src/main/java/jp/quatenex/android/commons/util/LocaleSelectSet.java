/*
 * Adds to LocaleSelector the choice of a locale and the editing of which locales are supported,
 * which limits the ones that may be set.
 */
package jp.quatenex.android.commons.util;

import java.util.Locale;

public interface LocaleSelectSet extends LocaleSelector {
    Locale select(Locale locale);

    void setSupported(LocaleFlag localeFlag);

    void unsetSupported(LocaleFlag localeFlag);

    /** すべてのロケールをisSupported()==trueにする */
    void setSupportedAll();

    void unsetSupportedAll();
}
