/*
 * Reads a properties resource through the class loader and copies its debug flag and two Phase
 * values into the static AppConfig settings. initAppConfig() loads the default resource name and
 * passes the result on. load never returns null: it yields an empty Properties when the resource
 * is missing or unreadable, so a bad file leaves debug off and sets both phases from whatever
 * Phase.getInstance gives for null.
 */
package jp.quatenex.android.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;

public final class AppConfigLoader {

    public static final String DEFAULT_CONFIG_FILE_NAME = "app-config.properties";

    public static final String KEY_DEBUG = "debug";
    public static final String KEY_PHASE = "phase";
    public static final String KEY_NSTAT_PHASE = "nstat.phase";

    private AppConfigLoader() {
    }

    public static void initAppConfig() {
        initAppConfig(load());
    }

    /**
     * A null argument returns before any setter runs, so AppConfig keeps its earlier values.
     */
    public static void initAppConfig(Properties prop) {
        if (prop == null) {
            return;
        }

        // Only the text "true", in any case, turns debug on: "TRUE" gives true, while "yes", "1"
        // or a missing key give false. It is set first so the isDebug check below sees the new
        // value.
        AppConfig.setDebug("true".equalsIgnoreCase(prop.getProperty(KEY_DEBUG)));
        AppConfig.setPhase(Phase.getInstance(prop.getProperty(KEY_PHASE)));
        AppConfig.setNstatPhase(Phase.getInstance(prop.getProperty(KEY_NSTAT_PHASE)));

        if (AppConfig.isDebug()) {
            LogObject.COMMONS_CORE_LOG_OBJECT.verbose("phase : " + AppConfig.getPhase());
            LogObject.COMMONS_CORE_LOG_OBJECT.verbose("nstat phase : " + AppConfig.getNstatPhase());
        }
    }

    public static Properties load() {
        return load(DEFAULT_CONFIG_FILE_NAME);
    }

    public static Properties load(String fileName) {
        Properties config = new Properties();
        InputStream in = null;
        try {
            in = AppConfigLoader.class.getClassLoader().getResourceAsStream(fileName);
            config.load(in);
        } catch (Exception e) {
            LogObject.COMMONS_CORE_LOG_OBJECT.info(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogObject.COMMONS_CORE_LOG_OBJECT.info(e);
                }
            }
        }

        return config;
    }
}
