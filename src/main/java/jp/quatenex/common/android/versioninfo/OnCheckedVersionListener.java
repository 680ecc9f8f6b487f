package jp.quatenex.common.android.versioninfo;

public interface OnCheckedVersionListener {
	/**
	 * Called on the thread that started the check.
	 * 
	 * @param needUpdate true when the server names a newer version than the installed one
	 * @param versionInfo the newer version when needUpdate, otherwise the installed version
	 */
	public void onReceiveVersionInfo(boolean needUpdate, VersionInfo versionInfo);
}
