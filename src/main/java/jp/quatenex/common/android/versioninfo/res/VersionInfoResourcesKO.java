/*
 * Korean texts for the same VersionInfoResources methods, with the version name placed in the same
 * two messages.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesKO implements VersionInfoResources {
	@Override
	public String getVersionString() {
		return "버전";
	}
	
	@Override
	public String getUpdatePopupMessageString(String versionName) {
		// The name is placed in the parentheses ahead of the question, e.g. "1.0" gives "새
		// 버전(1.0)이 있습니다. ...".
		return "새 버전(" + versionName + ")이 있습니다. 업데이트하시겠습니까?";
	}
	
	@Override
	public String getUpdatePopupBtnUpdateString() {
		return "업데이트";
	}
	
	@Override
	public String getUpdatePopupBtnLaterString() {
		return "나중에";
	}
	
	@Override
	public String getCheckPopupMessageString(String versionName) {
		return "최신 버전(" + versionName + ")을 사용 중입니다.";
	}
	
	@Override
	public String getCheckPopupCloseString() {
		return "닫기";
	}
	
	@Override
	public String getUnableCheckLateastVersionInfo() {
		return "최신 버전 정보를 확인할 수 없습니다.";
	}
}
