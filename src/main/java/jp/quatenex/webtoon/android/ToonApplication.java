/*
 * Application object that keeps itself in a static, owns a main-thread Handler and caches network
 * state. onCreate clears the 3G permission, takes a first network snapshot from NetworkStater,
 * registers for changes, and then sets up stats, error reporting and logging. Each change
 * notification copies NetworkStater's values into fields, so the getters return the last snapshot
 * rather than live state. showNetworkCheckDialog asks the user to confirm; OK grants useAllow3G
 * and then calls the listener back, while Back reports the negative choice.
 */
package jp.quatenex.webtoon.android;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.android.commons.util.ErrorReporter;
import jp.quatenex.webtoon.android.data.I3gDialogListener;
import jp.quatenex.webtoon.android.db.ToonDataBase;
import jp.quatenex.webtoon.android.net.NetworkStater;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.NeloLogUtility;
import jp.quatenex.webtoon.android.util.Version;

public class ToonApplication extends Application implements NetworkStater.INetworkStateChangedListener {

    private static final String TAG = "ToonApplication";
    public static final String ERROR_REPORTER_PROJECT_ID = "webtoon-android";
    /**
     * Set in onCreate; until then getInstance logs an error and returns null.
     */
    private static ToonApplication toonApplication;

    /**
     * Created once with the no-argument Handler constructor, which binds to the looper of the
     * thread running onCreate, the main thread for an Application, so posts to it run on the UI
     * thread.
     */
    private static Handler uiHandler;
    private NetworkStater networkStater;
    private boolean isWifiEnabled;
    private boolean isWifiConnected;
    private boolean isMobile3G;
    private boolean isNetworkConnected;
    private boolean isAirplaneMode;
    private int simState;

    /**
     * Per process run: cleared on every onCreate and set to true only by the dialog's OK button or
     * setUseAllow3G.
     */
    private boolean useAllow3G;
    /**
     * These popup flags are static, start false and change only through their setters.
     */
    private static boolean isShowOnce3gPopupViewer = false;
    private static boolean isShowOnce3gPopupTemp = false;

    private static boolean isShowOnceExpirePopup = false;


	@Override
	public void onCreate() {
		super.onCreate();

		toonApplication = this;
		createUiHandler();

        // Reset before the network snapshot, so a new process always starts without 3G permission.
        setUseAllow3G(false);
        networkStater = NetworkStater.getInstance(this);
        // Called once directly so the cached fields hold real values before the first change
        // notification; without it the getters would return false and 0 until the network changed.
        onNetworkStateChanged();
        networkStater.addWifiStateChangedListener(this);
         

		// initNstat must run first here: it sets the nstat phase that the debug flag and
		// ErrorReporter.setup then read through AppConfig.getPhase().
		initNstat();
		initNelo();
		ToonDataBase.changeToPermissionOfDBIfNeed();
 	}

    public static ToonApplication getInstance() {
        if (toonApplication == null) {
            DebugMsg.e(TAG, "Application was killed!!!");
        }
        return toonApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters this listener before destroying the NetworkStater singleton.
        networkStater.removeWifiStateChangedListener(this);
        NetworkStater.destroy();
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    private void createUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
    }
        
    private void initNstat() {
		AppConfig.setNstatPhase(ReqType.getNstateStatusList());
		// Debug is on when BuildConfig.DEBUG is true or the phase is anything other than RELEASE.
		AppConfig.setDebug(BuildConfig.DEBUG || AppConfig.getPhase() != Phase.RELEASE);
		ErrorReporter.setup(this, ERROR_REPORTER_PROJECT_ID, AppConfig.getPhase());

		NstatFactory.init(this, "androidapp.webtoon", 1);
	}
    
    private void initNelo(){
    	NeloLogUtility.initNeloLog(this, Version.getCurrentVersionName(this));
    }

	public void showNetworkCheckDialog(Context context, final I3gDialogListener listener,
        final Object object, final int position) {
        DebugMsg.i(TAG, "showNetworkCheckDialog()");

        AlertDialog.Builder ab = new AlertDialog.Builder(context);

        ab.setTitle(getResources().getString(R.string.title_confirm));
        ab.setMessage(getResources().getString(R.string.network_wifi_not_available));

        ab.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Permission is granted before the listener runs, so the listener already sees
                // getUseAllow3G() as true.
                setUseAllow3G(true);
                dialog.dismiss();

                listener.onClickPositiveButton(object, position);
            }
        });

        // There is no negative button, so Back is the only way to report the negative choice. It
        // is reported once, on key-up. Returning false for Back lets the dialog's default handling
        // dismiss it. The keys matched by isNotActionKeyCode are consumed so they do nothing, and
        // any other key gets default handling.
        ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                       listener.onClickNegativeButton(object, position);
                    }
                    return false;
                } else if (isNotActionKeyCode(keyCode)) {
                    return true;
                }
                return false;
            }
        });
        ab.show();

    }

    /**
     * Menu, search and the five d-pad keys: center, down, left, right and up.
     */
    protected boolean isNotActionKeyCode(final int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH
            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    @Override
    public void onNetworkStateChanged() {
         
        // Each field is overwritten from NetworkStater, and the getters below return these copies.
        isWifiEnabled = networkStater.isWifiEnabled();
        isWifiConnected = networkStater.isWifiConnected();
        isMobile3G = networkStater.isMobileConnected();
        isNetworkConnected = networkStater.isNetworkConnected();
        isAirplaneMode = networkStater.isAirplaneModeOn();
        simState = networkStater.getSimState();

        DebugMsg.i(TAG, "onNetworkStateChanged()"+isWifiEnabled);
        DebugMsg.i(TAG, "isWifiEnabled : " + isWifiEnabled);
        DebugMsg.i(TAG, "isWifiConnected : " + isWifiConnected);
        DebugMsg.i(TAG, "isMobile3G : " + isMobile3G);
        DebugMsg.i(TAG, "isNetworkConnected : " + isNetworkConnected);
        DebugMsg.i(TAG, "isAirplaneMode : " + isAirplaneMode);
        DebugMsg.i(TAG, "simState : " + simState);
    }

    /**
     * This getter and the ones below it log the cached value and return it, without asking
     * NetworkStater again.
     */
    public boolean isWifiEnabled() {
        DebugMsg.i(TAG, "isWifiEnabled :" + isWifiEnabled);
        return isWifiEnabled;
    }

    public boolean isWifiConnected() {
        DebugMsg.i(TAG, "isWifiConnected :" + isWifiConnected);
        return isWifiConnected;
    }

    public boolean isNetworkConnected() {
        DebugMsg.i(TAG, "isNetworkConnected :" + isNetworkConnected);
        return isNetworkConnected;
    }

    public boolean isMobile3G() {
        DebugMsg.i(TAG, "isMobile3G :" + isMobile3G);
        return isMobile3G;
    }

    public boolean isAirplaneMode() {
        DebugMsg.i(TAG, "isAirplaneMode :" + isAirplaneMode);
        return isAirplaneMode;
    }

    public int getSimState() {
        return simState;
    }

    public boolean getUseAllow3G() {
        DebugMsg.i(TAG, "getUseAllow3G :"+useAllow3G);
        return useAllow3G;
    }

    public void setUseAllow3G(boolean val) {
        useAllow3G = val;
        DebugMsg.i(TAG, "setUseAllow3G :"+useAllow3G);
    }

    public boolean isShowOnce3gPopupViewer() {
        DebugMsg.i(TAG, "isShowOnce3gPopup:"+isShowOnce3gPopupViewer);
        return isShowOnce3gPopupViewer;
    }

    public void setShowOnce3gPopupViewer(boolean value) {
        DebugMsg.i(TAG, "setShowOnce3gPopup:"+value);
        isShowOnce3gPopupViewer = value;
    }

    public boolean isShowOnce3gPopupTemp() {
        DebugMsg.i(TAG, "isShowOnce3gPopupTemp:"+isShowOnce3gPopupTemp);
        return isShowOnce3gPopupTemp;
    }

    public void setShowOnce3gPopupTemp(boolean value) {
        DebugMsg.i(TAG, "setShowOnce3gPopupTemp:"+value);
        isShowOnce3gPopupTemp = value;
    }

    public boolean isShowOnceExpirePopup() {
        DebugMsg.i(TAG, "isShowOnceExpirePopup:"+isShowOnceExpirePopup);
        return isShowOnceExpirePopup;
    }

    public void setShowOnceExpirePopup(boolean value) {
        DebugMsg.i(TAG, "setShowOnceExpirePopup:"+value);
        isShowOnceExpirePopup = value;
    }
    
}
