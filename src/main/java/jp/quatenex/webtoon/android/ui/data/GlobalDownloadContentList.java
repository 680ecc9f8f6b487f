/*
 * Keeps one process-wide static list of downloaded episode items, shared by every caller without
 * locking. Lookups by sequence scan in list order, so their results depend on the order in which
 * items were added.
 */
package jp.quatenex.webtoon.android.ui.data;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.data.ToonContentListItem;

/**
 * this content list is global downloaded content list.
 */
public class GlobalDownloadContentList {
    private static ArrayList<ToonContentListItem>   cContentList = new ArrayList<ToonContentListItem>();
    
    public static int getIndexBySequence(int sequence) {
        for (int i=0; i<cContentList.size(); i++) {
            ToonContentListItem item = cContentList.get(i);
            if(item.getSequence() == sequence) {
                return i;
            }
        }
        return -1;
    }
    
    public static ToonContentListItem getBySequence(int sequence) {
        for(ToonContentListItem item : cContentList) {
            if(item.getSequence() == sequence) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Returns the item right after the first one with the given sequence. If that item is last,
     * get(i + 1) throws IndexOutOfBoundsException, which is caught, printed and turned into null;
     * null is also returned when no item matches.
     */
    public static ToonContentListItem getNextBySequence(int sequence) {
    	try {
	        for (int i = 0; i < cContentList.size(); i++) {
	            ToonContentListItem item = cContentList.get(i);
	            if(item.getSequence() == sequence) {
	            	return cContentList.get(i + 1);
	            }
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        return null;
    }
    
    /**
     * The index is not checked, so out-of-range values throw from ArrayList.
     */
    public static ToonContentListItem get(int index) {
        return cContentList.get(index);
    }

    public static void remove(int index) {
        cContentList.remove(index);
    }
    
    /**
     * Removes the first element equal to the argument under ToonContentListItem.equals.
     */
    public static void remove(ToonContentListItem contentListItem) {
        cContentList.remove(contentListItem);
    }

    public static void add(ToonContentListItem contentListItem) {
        cContentList.add(contentListItem);
    }

    /**
     * Inserts at pos and shifts later items; pos equal to size appends.
     */
    public static void add(int pos, ToonContentListItem contentListItem) {
        cContentList.add(pos, contentListItem);
    }
    
    public static void clear() {
        cContentList.clear();
    }
    
    public static int size() {
        return cContentList.size();
    }
    
}
