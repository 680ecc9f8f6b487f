/*
 * Splash screen that either opens a content list or viewer from a view intent's URI, or waits
 * briefly and then opens MainActivity. For the content list and viewer URIs, onCreate registers
 * this activity as the list listener and requests the toon list. postUpdate then uses reqType to
 * walk through the toon list response and, for the viewer, a second content list response, before
 * starting the target screen. Any lookup failure goes to onFailedResponse, which falls back to the
 * normal start path. On that path deleteFilesRunnable runs 500 ms after onStart or the failure and
 * then schedules RunMainActivityRannable; onStop and back-press cancel both callbacks.
 */
package jp.quatenex.webtoon.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.nstate.NClicksThread;
import jp.quatenex.webtoon.android.net.nstate.WebToonEvent;
import jp.quatenex.webtoon.android.net.nstate.WebToonSession;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class IntroActivity extends BaseActivity implements
    IToonListListener {

    static final String TAG = "IntroActivity";

    private static final int REQ_NONE = 0;
    private static final int REQ_TOON_LIST = 1;
    private static final int REQ_CONTENT_LIST = 2;

    private static final int DEFAULT = 0;
    private static final int CONTENT_LIST = 1;
    private static final int CONTENT_VIEWER = 2;

    static final int RUN_MAINACTIVITY_TIME = 1000;
    private Handler mHandler;
    private RunMainActivityRannable mRunMainActivityRunnable;
    /**
     * Which list response postUpdate expects next; only the CONTENT_VIEWER flow moves it off
     * REQ_NONE.
     */
    private int reqType = REQ_NONE;

    /**
     * urlSchemeType, version, titleId and no are filled in by getInfoFromUri from the intent URI.
     */
    private int urlSchemeType = DEFAULT;
    private int version = 0;
    private String titleId = null;
    private String no = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugMsg.v(TAG, "onCreate()");
        DebugMsg.printMemoryInfo();

        setContentView(R.layout.intro);

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // The reset matters because getInfoFromUri may set urlSchemeType before it finds a
            // parameter missing. For example, host contentList without titleId leaves CONTENT_LIST
            // set but returns false.
            if (!getInfoFromUri(uri)) {
                Log.e("ACN", "getInfoFromUri() made false");
                urlSchemeType = DEFAULT;
            }

            if (urlSchemeType == CONTENT_LIST || urlSchemeType == CONTENT_VIEWER) {
                ToonListManager.setUrlScheme(true);

                ContentListManager.setUrlScheme(true);

                fromUrlScheme = true;

                // The listener is set before the request so that the response reaches postUpdate
                // on this activity.
                ToonListManager.getInstance().setToonListListener(this);
                ToonListManager.getInstance().requestToonList();

                // CONTENT_LIST leaves reqType at REQ_NONE, because postUpdate handles it by
                // urlSchemeType alone after one response.
                if (urlSchemeType == CONTENT_VIEWER) {
                    reqType = REQ_TOON_LIST;
                }
                // Returning here leaves mHandler null, so onStart posts nothing. The fallback to
                // MainActivity then only happens through onFailedResponse.
                return;
            }
        }

        // NClick for App Start
        new NClicksThread(this).start();
        EventCollector.appStart(this, WebToonSession.getInstance(this),
                                new EventFactory(WebToonEvent.webToonPageType));

        mHandler = new Handler();

        mRunMainActivityRunnable = new RunMainActivityRannable();
    }

    @Override
    public void postUpdate() {
        // The content list needs only the toon list, so the title is resolved straight away. A
        // titleId not found in the list counts as a failure.
        if (urlSchemeType == CONTENT_LIST) {
            ToonListManager.getInstance().setSelectedItem(
                ToonListManager.getInstance().findToonListItemByTitleId(titleId));

            if (ToonListManager.getInstance().getSelectedItem() == null) {
                // error handling
                onFailedResponse(null);
            } else {
                Intent intent = new Intent(this, ContentListActivity.class);
                intent.putExtra("fromUrlScheme", true);
                startActivity(intent);
                finish();
            }

        } else if (urlSchemeType == CONTENT_VIEWER) {
            // The viewer needs two chained responses: first the toon list, to find the title, then
            // that title's content list, to find episode no.
            if (reqType == REQ_TOON_LIST) {
                // reqType is advanced before the second request is issued, so its response lands
                // in the REQ_CONTENT_LIST branch below.
                reqType = REQ_CONTENT_LIST;
                ToonListManager.getInstance().setSelectedItem(
                    ToonListManager.getInstance().findToonListItemByTitleId(titleId));

                if (ToonListManager.getInstance().getSelectedItem() == null) {
                    // error handling
                    onFailedResponse(null);
                } else {
                    ContentListManager contentListMgr = ContentListManager.getInstance();
                    contentListMgr.setToonListListener(this);
                    contentListMgr.requestContentList(titleId);
                }

            } else if (reqType == REQ_CONTENT_LIST) {
                // reqType is cleared so that a further callback triggers nothing.
                reqType = REQ_NONE;
                if (!ContentListManager.getInstance().setToonContentListItemByNo(no)) {
                    // error handling
                    onFailedResponse(null);
                } else {
                    Intent intent = new Intent(this, ContentViewerActivity.class);
                    intent.putExtra("ToonId", titleId);
                    intent.putExtra("fromUrlScheme", true);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onFailedResponse(Request request) {
        // NClick for App Start
        EventCollector.appStart(this, WebToonSession.getInstance(this),
            new EventFactory(WebToonEvent.webToonPageType));

        // The handler is created here because the URI path returned before onCreate made one. The
        // delete runnable is posted directly because onStart has already run with a null handler.
        mHandler = new Handler();

        mHandler.postDelayed(deleteFilesRunnable, 500);

        mRunMainActivityRunnable = new RunMainActivityRannable();
    }

    /**
     * Returns true only when version parses to exactly 1 and the host is known with all the
     * parameters it needs. A missing version gives Integer.parseInt(null), which throws
     * NumberFormatException, so the result is false. Host contentViewer with titleId but no no
     * sets CONTENT_VIEWER and titleId, then returns false.
     */
    private boolean getInfoFromUri(Uri uri) {
        boolean result = false;

        try {
            this.version = Integer.parseInt(uri.getQueryParameter("version"));

            if (this.version != 1) {
                return result;
            }
        } catch (NumberFormatException e) {
            return result;
        }

        String host = uri.getHost();
        if ("default".equals(host)) {
            urlSchemeType = DEFAULT;
            result = true;
        } else if ("contentList".equals(host)) {
            urlSchemeType = CONTENT_LIST;
            titleId = uri.getQueryParameter("titleId");

            if (titleId != null) {
                result = true;
            }
        } else if ("contentViewer".equals(host)) {
            urlSchemeType = CONTENT_VIEWER;
            titleId = uri.getQueryParameter("titleId");

            if (titleId != null) {
                no = uri.getQueryParameter("no");

                if (no != null) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Runs 500 ms after it is posted and always ends by scheduling MainActivity, so file cleanup
     * happens before the switch.
     */
    private Runnable deleteFilesRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleanup runs only when the notice preference is absent and DataController also
            // reports a first run.
            if (isFirstRunning()) {
                Utility.deleteListOfFiles(ReqType.EXTERNAL_DATA_PATH);
            }

            runMainTimerTask();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMsg.v(TAG, "onStart()");

        // mHandler is null on the URI path, so the splash timer does not start there.
        if (mHandler != null) {
            mHandler.postDelayed(deleteFilesRunnable, 500);
        }
    }

    private boolean isFirstRunning() {
        return (Utility.isNotExistPrefs("PREFS_NOTICE_SEQ") && DataController.getInstance()
            .isFirstRunning());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugMsg.v(TAG, "onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugMsg.v(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugMsg.v(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugMsg.v(TAG, "onStop()");

        // Removing both callbacks stops a hidden splash from launching MainActivity. On return,
        // onStart posts the delete runnable again and restarts the whole delay.
        if (mHandler != null) {
            mHandler.removeCallbacks(deleteFilesRunnable);
            mHandler.removeCallbacks(mRunMainActivityRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugMsg.v(TAG, "onDestroy()");
    }

    @Override
    public void onBackPressed() {
        DebugMsg.e(TAG, "onBackPressed()");

        // Pending callbacks are cancelled before the activity closes, so MainActivity is not
        // opened after the user backs out.
        if (mHandler != null) {
            mHandler.removeCallbacks(deleteFilesRunnable);
            mHandler.removeCallbacks(mRunMainActivityRunnable);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    /**
     * Added to the earlier 500 ms, this gives about 1500 ms from onStart to MainActivity.
     */
    private void runMainTimerTask() {
        mHandler.postDelayed(mRunMainActivityRunnable, RUN_MAINACTIVITY_TIME);
    }

    /**
     * Finishes after starting MainActivity so that back from there does not return to the splash.
     * Exceptions are printed, not rethrown.
     */
    class RunMainActivityRannable implements Runnable {
        @Override
        public void run() {
            try {
            	Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            	startActivity(intent);
            	finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
