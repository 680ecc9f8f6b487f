/*
 * Holds the page type and version number shared by the statistics classes, and it cannot be
 * instantiated.
 */
package jp.quatenex.webtoon.android.net.nstate;

public final class NstatConstant {
	public static final String PAGE_TYPE = "androidapp.webtoon";
	public static final int NSTAT_VER=1;
	
	private NstatConstant(){
		
	}
}
