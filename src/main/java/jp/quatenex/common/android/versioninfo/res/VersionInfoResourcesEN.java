/*
 * English texts for the version-info popups: a version label, an update prompt with two buttons, a
 * notice that the app is up to date with a close button, and the message shown when the check
 * fails.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesEN implements VersionInfoResources {
	@Override
	public String getVersionString() {
		return "Version";
	}
	
	@Override
	public String getUpdatePopupMessageString(String versionName) {
		// versionName goes in verbatim between parentheses, so "2.1" gives "A new version (2.1) is
		// available..."; a null name prints as "null".
		return "A new version (" + versionName + ") is available. Would you like to update now?";
	}
	
	@Override
	public String getUpdatePopupBtnUpdateString() {
		return "Update";
	}
	
	@Override
	public String getUpdatePopupBtnLaterString() {
		return "Later";
	}
	
	@Override
	public String getCheckPopupMessageString(String versionName) {
		return "You are using the latest version (" + versionName + ").";
	}
	
	@Override
	public String getCheckPopupCloseString() {
		return "Close";
	}
	
	@Override
	public String getUnableCheckLateastVersionInfo() {
		return "Unable to check the latest version information.";
	}
}
