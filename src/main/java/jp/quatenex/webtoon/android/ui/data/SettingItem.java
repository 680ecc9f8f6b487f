/*
 * Holds the text and row kind of one entry in a settings list, where type is one of the TYPE_
 * constants and TYPE_COUNT gives the number of kinds.
 */
package jp.quatenex.webtoon.android.ui.data;

/**
 * Data class of a setting list entry.
 * type --> 0:separator, 1:setting menu, 2:action menu
 */
public class SettingItem {
    public static final int TYPE_SEPARATOR      = 0;
    public static final int TYPE_CHECK_SETTING  = 1;
    public static final int TYPE_ACTION         = 2;
    /**
     * Count of row kinds, one more than the highest type value, so it can size per-type tables.
     */
    public static final int TYPE_COUNT          = 3;

    private String      mainText;
    private String      subText;
    private int         type;
    private int         res;    
    
    public SettingItem(String mainText, int type) {
        this(mainText, null, type);
    }
    
    public SettingItem(String mainText, String subText, int type) {
        this.mainText = mainText;
        this.subText = subText;
        this.type = type;
    }
    
    /**
     * This variant stores a resource id instead of sub text, so subText stays null, and no getter
     * reads res back.
     */
    public SettingItem(String mainText, int res, int type) {
	    this.mainText = mainText;
	    this.res      = res;
	    this.type     = type;
	}

    public String getMainText() {
        return mainText;
    }
    
    public String getSubText() {
        return subText;
    }
    
    public int getType() {
        return type;
    }
}
