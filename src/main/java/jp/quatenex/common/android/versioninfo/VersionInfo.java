package jp.quatenex.common.android.versioninfo;

public interface VersionInfo {
	public int getVersionCode();
	
	public String getVersionName();
	
	public String getMarketLink();
}
