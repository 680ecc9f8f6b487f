/*
 * Mutable holder for a version's code, name and market link. VersionInfoXmlParser fills it, and
 * VersionInfoPreference saves and loads it.
 */
package jp.quatenex.common.android.versioninfo.data;

import jp.quatenex.common.android.versioninfo.VersionInfo;

public class VersionInfoImpl implements VersionInfo {
	private int mVersionCode;
	
	private String mVersionName;
	
	private String mMarketLink;
	
	/**
	 * Starts with code 0 and empty strings, the same defaults VersionInfoPreference uses for
	 * missing keys.
	 */
	public VersionInfoImpl() {
		mVersionCode = 0;
		mVersionName = "";
		mMarketLink = "";
	}
	
	public int getVersionCode() {
		return mVersionCode;
	}
	
	@Override
	public String getVersionName() {
		return mVersionName;
	}
	
	public String getMarketLink() {
		return mMarketLink;
	}
	
	public void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}
	
	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}
	
	public void setMarketLink(String marketLink) {
		mMarketLink = marketLink;
	}
	
	/**
	 * Overwrites all three fields from other, which must not be null.
	 */
	public void copyFrom(VersionInfoImpl other) {
		mVersionCode = other.mVersionCode;
		mVersionName = other.mVersionName;
		mMarketLink = other.mMarketLink;
	}
	
	@Override
	public String toString() {
		return "VersionInfo{versionCode=" + mVersionCode + ", versionName=" + mVersionName
				+ ", marketLink=" + mMarketLink + "}";
	}
}
