/*
 * Shows the installed app version and a button that offers an update when the version check
 * reports one. onCreate configures VersionInfoManager for the "webtoon" service with a Japanese
 * locale before any check or popup call. onResume starts a new server check each time the screen
 * returns, and onPause calls the manager's cancel. The answer comes through VersionCheckListener,
 * which hands it to currentVersion. currentVersion sets the label and the button's text, enabled
 * state and color, and the button opens the manager's version popup.
 */
package jp.quatenex.webtoon.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.common.android.versioninfo.OnCheckedVersionListener;
import jp.quatenex.common.android.versioninfo.VersionInfo;
import jp.quatenex.common.android.versioninfo.VersionInfoConfig;
import jp.quatenex.common.android.versioninfo.VersionInfoManager;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Version;

public class ProgramInfoActivity extends BaseActivity {
    private static final String TAG = "ProgramInfoActivity";
    public static final String VERSION_INFO_SERVICE_NAME = "webtoon";

    TextView version = null;
    ImageView versionNew = null;
    Button updateBtn = null;

    public void onCreate(Bundle savedInstanceState) {
        DebugMsg.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // The config is set here, before the check in onResume and the popup on click use the
        // manager.
        VersionInfoManager.setConfig(new VersionInfoConfig(VERSION_INFO_SERVICE_NAME, new Locale("ja")));
        setContentView(R.layout.program_info_layout);

        updateBtn = (Button)findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionInfoManager.showVersionPopupDialog(ProgramInfoActivity.this);
            }
        });

        version = (TextView)findViewById(R.id.infoVersionView);

        initInfoActivity();

    }

    private void initInfoActivity() {

        // Title
        TitleView titleView = (TitleView)findViewById(R.id.infoTitleView);
        titleView.setTitleText(getResources().getString(R.string.program_info));
        titleView.setButtonVisible(TitleView.TITLE_BTN_LEFT, false, true);
        titleView.setButtonVisible(TitleView.TITLE_BTN_OHTER_RIGHT, false, true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        setClickedFlag(false);

        // The check interval is set to zero and the debug flag refreshed right before every check.
        // Debug is on in any phase other than RELEASE.
        VersionInfoManager.setCheckInterval(0L);
        AppConfig.setDebug(AppConfig.getPhase() != Phase.RELEASE);
        // A new listener is passed on each resume.
        VersionInfoManager.checkLateastVersionFromServer(this, new VersionCheckListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
        VersionInfoManager.cancel();
    }

    /**
     * Non-static inner class, so its callback can call currentVersion on this activity.
     */
    class VersionCheckListener implements OnCheckedVersionListener {

        @Override
        public void onReceiveVersionInfo(final boolean isUpdate, final VersionInfo versionInfo) {
            currentVersion(isUpdate, versionInfo);
        }
    }

    private void currentVersion(final boolean isUpdate, final VersionInfo versionInfo) {
        // The version code is read only for logging.
        int curVersionCode = Version.getCurrentVersionCode(this);
        String curVersionName = Version.getCurrentVersionName(this);
        // The label shows the installed version; the button names the check result's.
        version.setText(curVersionName);

        String updateText = null;
        // Looks up the same view the updateBtn field holds; this local name shadows the field.
        Button updateBtn = (Button)findViewById(R.id.updateBtn);
        if (isUpdate) {
            // versionInfo is read only on this branch, so a result without an update never
            // dereferences it.
            updateText = String.format(getResources().getString(R.string.update_recent_version_fmt),
                    versionInfo.getVersionName());
            // The stored result, handed over first, may have disabled it before this one came.
            updateBtn.setEnabled(true);
            updateBtn.setTextColor(getResources().getColor(R.color.black));
        } else {
            // Without an update, the button shows the installed version name in the same format,
            // disabled and in the off color.
            updateText = String.format(getResources().getString(R.string.update_recent_version_fmt), curVersionName);
            updateBtn.setEnabled(false);
            updateBtn.setTextColor(getResources().getColor(R.color.program_info_btn_off));
        }

        updateBtn.setText(updateText);

        DebugMsg.i(TAG, "isUpdate=" + isUpdate);
        DebugMsg.i(TAG, "curVersionCode=" + curVersionCode);
        DebugMsg.i(TAG, "curVersionName=" + curVersionName);
    }

}
