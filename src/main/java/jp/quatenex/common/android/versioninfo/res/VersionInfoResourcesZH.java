/*
 * Chinese texts for the same VersionInfoResources methods, with the version name placed in the
 * same two messages.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesZH implements VersionInfoResources {
	@Override
	public String getVersionString() {
		return "版本";
	}
	
	@Override
	public String getUpdatePopupMessageString(String versionName) {
		// The name is placed in the parentheses ahead of the question, e.g. "1.0" gives
		// "有新版本(1.0)。...".
		return "有新版本(" + versionName + ")。是否立即更新？";
	}
	
	@Override
	public String getUpdatePopupBtnUpdateString() {
		return "更新";
	}
	
	@Override
	public String getUpdatePopupBtnLaterString() {
		return "稍后";
	}
	
	@Override
	public String getCheckPopupMessageString(String versionName) {
		return "您正在使用最新版本(" + versionName + ")。";
	}
	
	@Override
	public String getCheckPopupCloseString() {
		return "关闭";
	}
	
	@Override
	public String getUnableCheckLateastVersionInfo() {
		return "无法确认最新版本信息。";
	}
}
