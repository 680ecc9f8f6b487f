/*
 * Names the intent extras and activity request codes that screens pass to each other. The sender
 * and the receiver must use the same constant for a value to arrive under its key.
 */
package jp.quatenex.webtoon.android.ui.data;

public class WebToonIntentExtraName {
    /**
     * Each request code is a distinct value, so an activity result can be matched to the screen
     * that was started.
     */
    public static final int REQCODE_RANGE_SET = 1010;
    public static final int REQCODE_SEARCH = 1020;
    public static final int REQCODE_HILIGHT_SEQUENCE = 1030;

    public static final String ACTIVITY_FINISH = "ActivityFinish";
    public static final String TOON_ITEM_TITLE = "ItemTitle";
    public static final String TOON_PAINTER = "Painter";
    public static final String TOON_CURRENT_NO = "currentNo";
    public static final String TOON_TITLE_ID = "ToonId";
    public static final String TOON_THUMBNAIL_URL = "ThumbnailUrl"; // 썸네일 URL
    public static final String HILIGHT_SEQUENCE = "HiLightSequence";
}
