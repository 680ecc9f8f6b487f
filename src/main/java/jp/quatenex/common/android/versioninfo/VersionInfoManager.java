/*
 * Coordinates an app's version check and its dialogs. setConfig must run first, because the config
 * and localized resources it stores are read without null checks by the other methods.
 * checkLateastVersionFromServer reports the stored version info at once, then at most once per
 * interval fetches fresh data through VersionInfoGetter, stores successful results and reports
 * again on the caller's thread. showVersionPopupDialog uses only the stored data to choose a
 * failure, update or up-to-date dialog. The listener lives in a static field, so a new call or
 * cancel replaces it for any later server response.
 */
package jp.quatenex.common.android.versioninfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import jp.quatenex.common.android.versioninfo.data.ResponseStatus;
import jp.quatenex.common.android.versioninfo.data.VersionInfoGetter;
import jp.quatenex.common.android.versioninfo.data.VersionInfoImpl;
import jp.quatenex.common.android.versioninfo.data.VersionInfoPreference;
import jp.quatenex.common.android.versioninfo.res.ResourceFactory;
import jp.quatenex.common.android.versioninfo.res.VersionInfoResources;

public class VersionInfoManager {
	private static final long DEFAULT_CHECK_VERSION_INTERVAL = 600000; // 10분
	
	private static VersionInfoConfig sConfig;
	
	private static VersionInfoResources sResources;
	
	private static OnCheckedVersionListener sListener;
	
	/**
	 * Ten minutes in milliseconds unless setCheckInterval changes it. A value of zero or less
	 * makes every call past the same millisecond fetch again.
	 */
	private static long sCheckVersionInterval = DEFAULT_CHECK_VERSION_INTERVAL;
	
	public static void setConfig(VersionInfoConfig config) {
		if (config == null) {
			throw new RuntimeException("VersionInfoConfig must not be null.");
		}
		
		sConfig = config;
		
		// Resources follow the config's narrowed locale, so the dialog texts match the language
		// code sent to the server.
		sResources = ResourceFactory.getResources(sConfig.getLocale());
	}
	
	public static String getVersionLabel() {
		return sResources.getVersionString();
	}
	
	public static void setCheckInterval(long interval) {
		sCheckVersionInterval = interval;
	}
	
	public synchronized static void checkLateastVersionFromServer(Context context, OnCheckedVersionListener listener) {
		final Context appContext = context.getApplicationContext();
		// The Handler binds to the calling thread's looper, so this must be called on a thread
		// with a looper, and the listener runs there rather than on the download thread.
		final Handler handler = new Handler();
		
		sListener = listener;
		
		// 먼저 저장 되어 있는 데이터를 가져와서 리스너를 호출한다.
		VersionInfoImpl lateastVersionInfo = VersionInfoPreference.getVersionInfo(appContext, sConfig.getLocale());
		invokeListener(appContext, handler, sListener, lateastVersionInfo);
		
		// 일정시간이 경과하지 않았으면 리턴
		long currTime = System.currentTimeMillis();
		long lastCheckTime = VersionInfoPreference.getLastCheckTime(context, sConfig.getLocale());
		// Example: with the default interval, a check 300000 ms ago gives 300000 <= 600000, so the
		// method returns without a request. The stored data was already reported above.
		if (currTime - lastCheckTime <= sCheckVersionInterval) {
			return;
		}

		// 서버로부터 버전정보를 가져온다.
		VersionInfoGetter.getVersionInfoAsync(new VersionInfoGetter.OnReceiveVersionInfoListener() {
			@Override
			public void onReceiveVersionInfo(ResponseStatus responseStatus,
					VersionInfoImpl versionInfo) {
				// 마지막 체크 시간을 저장
				VersionInfoPreference.setLastCheckTime(appContext, sConfig.getLocale(), System.currentTimeMillis());

				// The check time is saved before this test, so a failed request also waits out the
				// full interval. Only successful data is stored, yet the listener is still called
				// with the unfilled object. Storing happens before invokeListener, whose version
				// comparison may overwrite the code and name, so the saved copy keeps the server's
				// values.
				if (responseStatus.code == ResponseStatus.ResultCode.SUCCESS) {
					// 정상적으로 받아온 경우 다음 번에 바로 보여줄 수 있도록 로컬 스토리지에 저장
					VersionInfoPreference.setVersionInfo(appContext, sConfig.getLocale(), versionInfo);
				}
				
				// 리스너를 호출 해 준다. 
				invokeListener(appContext, handler, sListener, versionInfo);
			}
		}, sConfig.getHostUrl(), sConfig.getServiceName(), sConfig.getLanguageCode());
	}
	
	public synchronized static void cancel() {
		// Later server callbacks pass the cleared field to invokeListener and are dropped.
		// Runnables already posted to the handler still run.
		sListener = null;
	}
	
	/**
	 * 저장된 버전 정보에 따라 실패, 업데이트, 또는 현재 버전 다이얼로그를 보여준다.
	 */
	public static void showVersionPopupDialog(Context context) {
		final VersionInfoImpl versionInfo = VersionInfoPreference.getVersionInfo(context, sConfig.getLocale());
		
		// Null means no successful fetch has been stored for this locale.
		if (versionInfo == null) {
			showFailDialog(context);
		} else if (compareWithCurrentVersion(context, versionInfo)) { // 업데이트 필요한 경우
			showUpdateDialog(context, versionInfo);
		} else { // 현재 최신 버전을 사용중인 경우
			showNormalDialog(context, versionInfo);
		}
	}
	
	private static void invokeListener(final Context context, final Handler handler, final OnCheckedVersionListener listener, 
			VersionInfoImpl versionInfo) {
		if (listener == null) {
			return;
		}
		
		// An empty object replaces missing data so the listener never receives null.
		if (versionInfo == null) {
			versionInfo = new VersionInfoImpl();
		}
		
		final VersionInfoImpl localVersionInfo = versionInfo;
		// The comparison runs here, before posting, and may rewrite versionInfo's code and name to
		// the installed app's values.
		final boolean needUpdate = compareWithCurrentVersion(context, localVersionInfo);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveVersionInfo(needUpdate, localVersionInfo);
			}
		});
	}
	
	private static void showUpdateDialog(final Context context, final VersionInfoImpl versionInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setMessage(sResources.getUpdatePopupMessageString(versionInfo.getVersionName()));
		builder.setPositiveButton(sResources.getUpdatePopupBtnUpdateString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri;

						// A link that fails to parse ends the click after logging. A failing
						// startActivity, for example when no app handles the URI, is only logged.
						try {
							uri = Uri.parse(versionInfo.getMarketLink());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(sResources.getUpdatePopupBtnLaterString(), null);
		builder.show();
	}
	
	private static void showNormalDialog(Context context, VersionInfoImpl versionInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(null);
		builder.setMessage(sResources.getCheckPopupMessageString(versionInfo.getVersionName()));
		builder.setPositiveButton(sResources.getCheckPopupCloseString(), null);
		builder.show();
	}
	
	private static void showFailDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(null);
		builder.setMessage(sResources.getUnableCheckLateastVersionInfo());
		builder.setPositiveButton(sResources.getCheckPopupCloseString(), null);
		builder.show();
	}
	
	private static String getCurrentAppVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		// Stays empty if the package lookup throws. The version-code helper below likewise falls
		// back to 0.
		String versionName = "";

		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			
			versionName = packageInfo.versionName;;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	private static int getCurrentAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		int versionCode = 0;

		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	private static boolean compareWithCurrentVersion(Context context, VersionInfoImpl versionInfo) {
		int currAppVersionCode = getCurrentAppVersionCode(context);
		boolean needUpdate;
		// An update is needed only when the server code is strictly greater. For example,
		// installed 12 against server 12 gives false, and the info is rewritten to the installed
		// code and name so that the up-to-date dialog shows the installed version.
		if (currAppVersionCode < versionInfo.getVersionCode()) {
			needUpdate = true;
		} else {
			// 현재 버전 정보로 수정
			needUpdate = false;
			
			versionInfo.setVersionCode(currAppVersionCode);
			versionInfo.setVersionName(getCurrentAppVersionName(context));
		}
		
		return needUpdate;
	}
	
}
