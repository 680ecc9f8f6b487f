/*
 * Provides a device id kept in the PREFS_SETTINGS preferences. getDeviceUUID reads the stored
 * value, and only when none exists does it build one with createDevicesUUID and save it through
 * setDeviceUUID, so later calls get the same string. On newer releases the value mixes hash codes
 * of build property lengths and ANDROID_ID. If the preferences object is unavailable, no id is
 * created and null is returned.
 */
package jp.quatenex.webtoon.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.PrefsHelper;

public class UUIDUtility {
  private static final String TAG = "UUIDUtility";
  
  public static String getDeviceUUID() {
    String deviceUUID = null;
    SharedPreferences prefs = PrefsHelper.getPrefs("PREFS_SETTINGS",Context.MODE_PRIVATE);
    if(prefs != null) {
      deviceUUID = prefs.getString("KEY_DEVICE_UUID", null);
      // Storing the id right after creating it is what keeps it stable; otherwise each call would
      // rebuild it, and on older releases that value is random.
      if(deviceUUID == null) {
        deviceUUID = createDevicesUUID();
        setDeviceUUID(deviceUUID);
      }
    }
    return deviceUUID;
  }
  
  private static void setDeviceUUID(String aUUID) {
    SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor("PREFS_SETTINGS",Context.MODE_PRIVATE);
    if(prefs != null) {
      prefs.putString("KEY_DEVICE_UUID", aUUID);
      // commit writes synchronously, so the value is saved before getDeviceUUID returns; its
      // boolean result is not checked.
      prefs.commit();
    }
  }
  
  private static String createDevicesUUID() {
    Context context = ToonApplication.getInstance().getApplicationContext();
    UUID devUuid;
    // From API 8 on, the value comes from build properties and ANDROID_ID. It repeats on the same
    // device after the preference is cleared, unless ANDROID_ID is unavailable. Older releases get
    // a random value each time.
    if (Build.VERSION.SDK_INT > 7) {
      // "35" followed by one digit per build property length
      String devIDShort = "35" +
          Build.BOARD.length()%10+ Build.BRAND.length()%10 +
          Build.CPU_ABI.length()%10 +
          Build.DEVICE.length()%10 +
          Build.DISPLAY.length()%10 +
          Build.HOST.length()%10 +
          Build.ID.length()%10 +
          Build.MANUFACTURER.length()%10 +
          Build.MODEL.length()%10 +
          Build.PRODUCT.length()%10 + 
          Build.TAGS.length()%10 +
          Build.TYPE.length()%10 +
          Build.USER.length()%10 ;
      String androidId = Settings.Secure.getString(context.getContentResolver(), 
        Settings.Secure.ANDROID_ID); 
      // With no ANDROID_ID a random string is hashed instead, so the id changes whenever the
      // stored preference is lost.
      if (androidId == null) androidId = UUID.randomUUID().toString();
      
      DebugMsg.d(TAG, "getDevicesUUID devIDShort == " + devIDShort);
      DebugMsg.d(TAG, "getDevicesUUID devIDShort.hashCode() == " + devIDShort.hashCode());
      DebugMsg.d(TAG, "getDevicesUUID androidId == " + androidId);
      DebugMsg.d(TAG, "getDevicesUUID androidId.hashCode() == " + androidId.hashCode());
      
      // devIDShort is 15 characters long because each length digit is appended as text, not
      // summed. Both int hash codes are sign-extended to long, so a negative hash fills the upper
      // 32 bits of its half with ones; for example, -1 becomes 0xffffffffffffffff.
      devUuid = new UUID(devIDShort.hashCode(), androidId.hashCode());
      
      DebugMsg.d(TAG, "getDevicesUUID deviceUuid == " + devUuid);
    }
    else {
      devUuid = UUID.randomUUID();
    }
    return devUuid.toString();
  }
  
  // Temporarily enables Wi-Fi if needed to read the MAC address, then restores the previous state
  private static String getWifiMacAddress() {
    WifiManager wm = (WifiManager) ToonApplication.getInstance().getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    boolean enabled = wm.isWifiEnabled();
    if(!enabled) wm.setWifiEnabled(true);
    String macAddress = wm.getConnectionInfo().getMacAddress();
    if(!enabled) wm.setWifiEnabled(false);
    
    return macAddress;
  }
  
}
