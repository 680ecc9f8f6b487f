/*
 * Maps a tab index to a banner handler: the genre index gets GenreWebToons, while the weekday
 * index and any other value get WeekDayWebToons.
 */
package jp.quatenex.webtoon.android.ui.admob;

public class AdmobFactory {

	public static final int TABIDX_WEEKDAY = 0;
	public static final int TABIDX_GENRE = 1;
	
	public static IAdmob create (int a_nTabIdx) {
		if ( a_nTabIdx == TABIDX_WEEKDAY ) {
			return new WeekDayWebToons();
		} else if ( a_nTabIdx == TABIDX_GENRE ) {
			return new GenreWebToons();
		}
		return new WeekDayWebToons();
	}
}
