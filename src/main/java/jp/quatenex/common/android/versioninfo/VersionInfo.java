/*
 * Exposes only the version name, as passed to OnCheckedVersionListener callbacks.
 */
package jp.quatenex.common.android.versioninfo;

public interface VersionInfo {
	public String getVersionName();
}
