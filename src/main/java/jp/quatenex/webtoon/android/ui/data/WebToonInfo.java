/*
 * Shared constants for webtoon metadata. Genre codes are strings, either numeric ones from "1" to
 * "10" or named story forms. Service weekdays run from 1 for Sunday to 7 for Saturday, the same
 * numbering as java.util.Calendar's day-of-week values. Service flags are single letters, and
 * ToonListManager keeps only titles flagged "Y".
 */
package jp.quatenex.webtoon.android.ui.data;

public class WebToonInfo {

    /**
     * Genre codes are strings and must be compared as strings: "10" is a different code from "1".
     */
    public static final String GENRE_DAYLIFE = "1";
    public static final String GENRE_GAG = "2";
    public static final String GENRE_FANTASY = "3";
    public static final String GENRE_ACTION = "4";
    public static final String GENRE_DRAMA = "5";
    public static final String GENRE_ROMANCE = "6";
    public static final String GENRE_SENSITIVITY = "7";
    public static final String GENRE_THRILLER = "8";
    public static final String GENRE_HISTORICAL = "9";
    public static final String GENRE_SPORTS = "10";
    public static final String GENRE_STORY = "STORY";
    public static final String GENRE_EPISODE = "EPISODE";
    public static final String GENRE_OMNIBUS = "OMNIBUS";
    public static final String GENRE_EMPTY_CELL = "0";

    /**
     * An int weekday can be matched directly against Calendar.get(Calendar.DAY_OF_WEEK), because
     * both use 1 for Sunday through 7 for Saturday.
     */
    public static final int SRVWD_SUNDAY = 1;
    public static final int SRVWD_MONDAY = 2;
    public static final int SRVWD_TUESDAY = 3;
    public static final int SRVWD_WEDENSDAY = 4;
    public static final int SRVWD_THURSDAY = 5;
    public static final int SRVWD_FRIDAY = 6;
    public static final int SRVWD_SATURDAY = 7;

    public static final String SERVICE_FLAG_Y = "Y"; // 서비스 중
    public static final String SERVICE_FLAG_N = "N";
    public static final String SERVICE_FLAG_D = "D";
}
