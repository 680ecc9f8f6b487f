/*
 * Sends an error report to a fixed HTTP endpoint without blocking the caller. Each send call
 * starts a new background thread. That thread fills in defaults for null arguments, packs four
 * request parameters and passes them to SimpleHttpClient.getAndConsume. The enum's single constant
 * is a shared entry point with no state of its own, so overlapping sends each run on their own
 * thread. A failure is only logged and never reaches the caller.
 */
package jp.quatenex.android.commons.util;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

@ThreadSafe
public enum ErrorReportSender {
    INSTANCE;

    public void send(String projectId, String report) {
        send(projectId, null, null, report);
    }

    public void send(String projectId, Phase phase, String report) {
        send(projectId, phase, null, report);
    }

    public void send(String projectId, Phase phase, ErrorReportLevel level, String report) {
        // Returns at once without joining the thread, so the report may still be in flight when
        // the caller goes on.
        new SenderThread(projectId, phase, level, report).start();
    }

    private static final class SenderThread extends Thread {
        private static final String SERVER_URL = "http://appreport.example/creport.nhn";

        private final String projectId;
        private final Phase phase;
        private final ErrorReportLevel level;
        private final String report;

        /**
         * Each null argument becomes a default: project id "app-report", level WARN and an empty
         * report, so run never meets a null.
         */
        private SenderThread(String projectId, Phase phase, ErrorReportLevel level, String report) {
            this.projectId = (projectId == null) ? "app-report" : projectId;
            this.level = (level == null) ? ErrorReportLevel.WARN : level;
            this.report = (report == null) ? "" : report;
            // A null phase counts as RELEASE, and any other phase except RELEASE is sent as BETA.
            // The server therefore only ever receives these two phase values.
            if (phase == null) {
                this.phase = Phase.RELEASE;
            } else {
                this.phase = (phase == Phase.RELEASE) ? Phase.RELEASE : Phase.BETA;
            }
        }

        @Override
        public void run() {
            if (AppConfig.isDebug()) {
                LogObject.COMMONS_CORE_LOG_OBJECT.verbose("[SenderThread] projectId=" + projectId
                        + ", phase=" + phase.name()
                        + ", level=" + level.name());
                LogObject.COMMONS_CORE_LOG_OBJECT.verbose(report);
            }

            // The capacity of 4 matches the four parameters added below. The report text travels
            // in the parameter named "m".
            NameValuePairList paramList = new NameValuePairList(4);
            paramList.add("instanceId", projectId);
            paramList.add("phase", phase.lowerCaseName);
            paramList.add("level", level.lowerCaseName);
            paramList.add("m", report);

            SimpleHttpClient client = new SimpleHttpClient();
            try {
                client.getAndConsume(SERVER_URL, paramList);
            } catch (Exception ex) {
                if (AppConfig.isDebug()) {
                    LogObject.COMMONS_CORE_LOG_OBJECT.info("failed to send a report : " + ex);
                } else {
                    LogObject.COMMONS_CORE_LOG_OBJECT.warn("failed to send a report.", ex);
                }
            }
            client.close();
        }
    }
}
