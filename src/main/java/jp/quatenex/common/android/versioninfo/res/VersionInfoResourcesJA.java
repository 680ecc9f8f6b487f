/*
 * Japanese texts for the same VersionInfoResources methods, with the version name placed in the
 * same two messages.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesJA implements VersionInfoResources {
	@Override
	public String getVersionString() {
		return "バージョン";
	}
	
	@Override
	public String getUpdatePopupMessageString(String versionName) {
		// The name is placed inside the full-width-style parentheses before the question, e.g.
		// "1.0" gives "新しいバージョン(1.0)があります。...".
		return "新しいバージョン(" + versionName + ")があります。アップデートしますか？";
	}
	
	@Override
	public String getUpdatePopupBtnUpdateString() {
		return "アップデート";
	}
	
	@Override
	public String getUpdatePopupBtnLaterString() {
		return "後で";
	}
	
	@Override
	public String getCheckPopupMessageString(String versionName) {
		return "最新バージョン(" + versionName + ")をご利用中です。";
	}
	
	@Override
	public String getCheckPopupCloseString() {
		return "閉じる";
	}
	
	@Override
	public String getUnableCheckLateastVersionInfo() {
		return "最新バージョン情報を確認できませんでした。";
	}
}
