package jp.quatenex.common.android.versioninfo.res;

/**
 * UI strings of the version info dialogs, one implementation per language (see ResourceFactory).
 */
public interface VersionInfoResources {
	public String getVersionString();
	
	public String getUpdatePopupMessageString(String versionName);
	
	public String getUpdatePopupBtnUpdateString();
	
	public String getUpdatePopupBtnLaterString();
	
	public String getCheckPopupMessageString(String versionName);
	
	public String getCheckPopupCloseString();
	
	public String getUnableCheckLateastVersionInfo();
}
