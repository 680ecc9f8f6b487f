/*
 * Holds two parallel flag arrays indexed by LocaleFlag ordinal: supported marks the locales
 * allowed at all, and set marks those enabled within them. An optional default sits on top. set
 * requires the supported flag, and setDefault requires the set flag. Clearing a supported flag
 * also clears its set flag, and clearing either flag on the default locale nulls the default.
 * select uses this state to map any requested locale to one enabled locale.
 */
package jp.quatenex.android.commons.util;

import java.util.Locale;

import jp.quatenex.android.commons.annotation.NotThreadSafe;

@NotThreadSafe
public class LocaleSelectSetImpl implements LocaleSelectSet {

    /**
     * One entry per LocaleFlag constant, in ordinal order; both arrays always have the same
     * length.
     */
    protected final boolean[] supportedFlags;

    /** 特に設定しなくても，補完されたすべてのロケールに対してtrue */
    protected final boolean[] setFlags;

    /**
     * May be null after unset, unsetAll, unsetSupported or unsetSupportedAll. In that case select
     * falls back to the first set flag.
     */
    protected LocaleFlag defaultFlag;

    public LocaleSelectSetImpl() {
        supportedFlags = new boolean[LocaleFlag.values().length];
        setFlags = new boolean[supportedFlags.length];
        init();
    }

    /**
     * Both arrays are freshly allocated and then filled from src, so the copy shares no arrays
     * with it.
     */
    public LocaleSelectSetImpl(LocaleSelectSetImpl src) {
        this.supportedFlags = new boolean[src.supportedFlags.length];
        setFlags = new boolean[supportedFlags.length];
        clone(src);
    }

    protected void init() {
        for (int i = 0; i < supportedFlags.length; i++) {
            supportedFlags[i] = true;
            setFlags[i] = true;
        }
        defaultFlag = LocaleFlag.en;
    }

    protected void clone(LocaleSelectSetImpl src) {
        int length = supportedFlags.length;
        // Copies exactly this instance's array length from src. Both arrays are sized from
        // LocaleFlag.values(), so the lengths match.
        System.arraycopy(src.supportedFlags, 0, this.supportedFlags, 0, length);
        System.arraycopy(src.setFlags, 0, this.setFlags, 0, length);
        defaultFlag = src.defaultFlag;
    }

    @Override
    public LocaleFlag getDefault() {
        return defaultFlag;
    }

    @Override
    public boolean isSet(LocaleFlag localeFlag) {
        return (localeFlag == null) ? false : setFlags[localeFlag.ordinal()];
    }

    @Override
    public boolean isSupported(LocaleFlag localeFlag) {
        return (localeFlag == null) ? false : supportedFlags[localeFlag.ordinal()];
    }

    @Override
    public void set(LocaleFlag localeFlag) throws NotSupportedLocaleException {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }
        // Only a supported locale may be set. Marking an already set locale again changes nothing.
        if (!supportedFlags[localeFlag.ordinal()]) {
            throw new NotSupportedLocaleException(localeFlag + " isn't supported.");
        }
        setFlags[localeFlag.ordinal()] = true;
    }

    /** isSupported()==trueのロケールをisSet()==trueにする */
    @Override
    public void setAll() {
        for (int i = 0; i < setFlags.length; i++) {
            setFlags[i] = supportedFlags[i];
        }
    }

    @Override
    public void setDefault(LocaleFlag localeFlag) throws NotSupportedLocaleException {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }
        // The default must already be set. Otherwise it is refused, even though the exception
        // message speaks of support.
        if (!setFlags[localeFlag.ordinal()]) {
            throw new NotSupportedLocaleException(localeFlag + " isn't supported.");
        }
        defaultFlag = localeFlag;
    }

    @Override
    public void setSupported(LocaleFlag localeFlag) {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }
        // Only widens what may be set; the locale's set flag stays as it was.
        supportedFlags[localeFlag.ordinal()] = true;
    }

    @Override
    public void setSupportedAll() {
        for (int i = 0; i < supportedFlags.length; i++) {
            supportedFlags[i] = true;
        }
    }

    @Override
    public Locale select(Locale locale) {
        LocaleFlag selectedFlag = null;
        LocaleFlag localeFlag = LocaleFlag.getInstance(locale);

        // A requested locale is used only if it maps to a LocaleFlag whose set flag is true.
        // Otherwise the default is used, and without a default the lowest set ordinal is used.
        // Example: with only ja and ko set and no default, a French locale maps to null, and the
        // scan returns Japanese. With ko as default, it returns Korean. With nothing set and no
        // default, a RuntimeException is thrown.
        if ((localeFlag != null) && (setFlags[localeFlag.ordinal()])) {
            selectedFlag = localeFlag;
        }
        if (selectedFlag == null) {
            if (defaultFlag == null) {
                for (int i = 0; i < setFlags.length; i++) {
                    if (setFlags[i]) {
                        selectedFlag = LocaleFlag.values()[i];
                        break;
                    }
                }
                if (selectedFlag == null) {
                    throw new RuntimeException("Supported locale doesn't exist.");
                }
            } else {
                selectedFlag = defaultFlag;
            }
        }
        return selectedFlag.locale;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(128);
        // Each flag value is followed by a comma, including the last one in each array.
        buf.append(getClass().getSimpleName());
        buf.append("{supportedFlags=[");
        for (boolean b : supportedFlags) {
            buf.append(b).append(',');
        }
        buf.append("], setFlags=[");
        for (boolean b : setFlags) {
            buf.append(b).append(',');
        }
        buf.append("], defaultFlag=").append(defaultFlag).append('}');
        return buf.toString();
    }

    @Override
    public void unset(LocaleFlag localeFlag) {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }
        // Unsetting the default also clears it, so select never returns a default whose set flag
        // is off.
        setFlags[localeFlag.ordinal()] = false;
        if (defaultFlag == localeFlag) {
            defaultFlag = null;
        }
    }

    @Override
    public void unsetAll() {
        for (int i = 0; i < setFlags.length; i++) {
            setFlags[i] = false;
        }
        defaultFlag = null;
    }

    @Override
    public void unsetSupported(LocaleFlag localeFlag) {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }

        int flagIndex = localeFlag.ordinal();
        // Withdrawing support also unsets the locale and drops it as default, keeping every set
        // flag within the supported ones.
        supportedFlags[flagIndex] = false;
        if (setFlags[flagIndex]) {
            setFlags[flagIndex] = false;
        }
        if (defaultFlag == localeFlag) {
            defaultFlag = null;
        }
    }

    @Override
    public void unsetSupportedAll() {
        // Clears every flag and the default. set and select cannot succeed again until some locale
        // is supported and set.
        for (int i = 0; i < supportedFlags.length; i++) {
            supportedFlags[i] = false;
            setFlags[i] = false;
        }
        defaultFlag = null;
    }
}
