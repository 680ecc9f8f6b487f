package jp.quatenex.android.commons.lang;

import java.util.Locale;

/**
 * Server phase of an application.
 */
public enum Phase {
    LOCAL, ALPHA, BETA, RELEASE;

    /**
     * The name in lower case, e.g. "release".
     */
    public final String lowerCaseName;

    private Phase() {
        lowerCaseName = name().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Matches the name ignoring case and surrounding spaces.
     * 
     * @param name phase name, e.g. "beta"
     * @return the phase, or null for null or unknown text
     */
    public static Phase getInstance(String name) {
        if (name == null) {
            return null;
        }
        final String trimmed = name.trim();
        for (Phase phase : values()) {
            if (phase.name().equalsIgnoreCase(trimmed)) {
                return phase;
            }
        }
        return null;
    }
}
