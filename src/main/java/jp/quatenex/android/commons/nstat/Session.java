/*
 * Captures device, user and app details once, at construction, so they can be attached to events.
 * Subclasses supply the app id and the nstat version. These hooks and the other overridable ones
 * run inside this constructor before any subclass field is set, so they must not rely on subclass
 * state.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import jp.quatenex.android.commons.annotation.Immutable;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.util.Base64Utils;
import jp.quatenex.android.commons.util.MD5;

/**
 * 同じユーザーに対するセッションは１つにしてください
 * 
 */
@Immutable
public abstract class Session {

	protected static final LogObject log = LogObject.COMMONS_CORE_LOG_OBJECT;

	/**
	 * Fixed for every instance and sent as the OS name in uploads and in the user agent.
	 */
	public final String osName = "Android";
	public final String deviceName;
	public final String osVer;
	public final String buildId;
	public final Locale locale;
	public final String userId;
	public final String sessionId;
	public final String appId;
	public final String appVer;
	public final int nstatVer;

	protected Session(Context context) {
		this.deviceName = Build.MODEL;
		this.osVer = Build.VERSION.RELEASE;
		this.buildId = Build.ID;
		this.locale = context.getResources().getConfiguration().locale;
		this.userId = userId(context);
		this.sessionId = sessionId(context);
		this.appId = appId(context);
		this.appVer = appVersion(context);
		this.nstatVer = nstatVersion(context);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(256);
		b.append(Session.class.getSimpleName()).append('{');
		b.append("deviceName").append('=').append(deviceName).append(',');
		b.append("osName").append('=').append(osName).append(',');
		b.append("osVer").append('=').append(osVer).append(',');
		b.append("buildId").append('=').append(buildId).append(',');
		b.append("locale").append('=').append(locale).append(',');
		b.append("userId").append('=').append(userId).append(',');
		b.append("sessionId").append('=').append(sessionId).append(',');
		b.append("appId").append('=').append(appId).append(',');
		b.append("appVer").append('=').append(appVer).append(',');
		b.append("nstatVer").append('=').append(nstatVer);
		b.append('}');
		return b.toString();
	}

	protected String appVersion(Context context) {
		// Falls back to 1.0 when the package lookup throws.
		String result = "1.0";
		try {
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			log.warn(ex);
		}
		return result;
	}

	protected String userId(Context context) {
		String id = null;

		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Any failure here, including a missing telephony service, is logged and leads to the
			// Android ID fallback below.
			id = manager.getDeviceId();

		} catch (Exception ex) {
			log.warn(ex);
		}

		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// The raw id is not stored; userId holds the value returned by MD5.getMD5 for it.
		return MD5.getMD5(id);
	}

	protected String sessionId(Context context) {
		// Each Session gets a new id from the Base64 form of the current millisecond count, so two
		// instances made in the same millisecond share an id.
		return Base64Utils.encode(String.valueOf(System.currentTimeMillis()));
	}

	protected abstract String appId(Context context);

	protected abstract int nstatVersion(Context context);
}
