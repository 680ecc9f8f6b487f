/*
 * getInstance creates the shared instance and registers its receiver, and destroy unregisters and
 * drops it. Listeners added before destroy are lost and must be added again to the instance that
 * the next getInstance returns. Listeners receive no detail of the change and read the current
 * state through the is* methods and getSimState.
 */
package jp.quatenex.webtoon.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Process-wide watcher of connectivity, Wi-Fi state and airplane mode. A receiver registered on
 * the application context calls every listener on each change; the is* methods read the current
 * state from the system services.
 */
public class NetworkStater {

    private static final String TAG = "NetworkStater";
    /**
     * Guarded by the class lock in getInstance and destroy; it is null before the first call and
     * after destroy.
     */
    private static NetworkStater networkStater;

    public interface INetworkStateChangedListener {
        public void onNetworkStateChanged();
    }

    private final Context context;
    /**
     * Duplicates are allowed, so a listener added twice is called twice. onReceive walks this list
     * directly, so a listener must not add or remove listeners from inside onNetworkStateChanged.
     */
    private final ArrayList<INetworkStateChangedListener> listeners = new ArrayList<INetworkStateChangedListener>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugMsg.i(TAG, "onReceive() " + intent.getAction());
            // Every listener is called for any of the three actions, without being told which one
            // fired.
            for (INetworkStateChangedListener l : listeners) {
                l.onNetworkStateChanged();
            }
        }
    };

    private NetworkStater(Context context) {
        // The application context is kept, so the shared instance does not hold an activity, and
        // destroy unregisters the receiver on the same context it was registered on.
        this.context = context.getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized NetworkStater getInstance(Context context) {
        if (networkStater == null) {
            networkStater = new NetworkStater(context);
        }
        return networkStater;
    }

    /**
     * Unregisters the receiver; the next getInstance makes a new instance.
     */
    public static synchronized void destroy() {
        if (networkStater != null) {
            networkStater.context.unregisterReceiver(networkStater.receiver);
            networkStater = null;
        }
    }

    public void addWifiStateChangedListener(INetworkStateChangedListener listener) {
        listeners.add(listener);
    }

    public void removeWifiStateChangedListener(INetworkStateChangedListener listener) {
        // Removes only the first match and does nothing when the listener is absent.
        listeners.remove(listener);
    }

    public boolean isWifiEnabled() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A device without a Wi-Fi service reports false.
        return wm != null && wm.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isAirplaneModeOn() {
        // From API 17 the airplane-mode flag is read from Settings.Global, and before that from
        // Settings.System; a missing value counts as 0, which means off.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * One of the TelephonyManager.SIM_STATE_* values.
     */
    public int getSimState() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState();
    }

    /**
     * A device without this network type (a tablet without mobile data) has no NetworkInfo for
     * it and counts as not connected.
     */
    private boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }
}
