/*
 * Keeps the episode list of one title for the UI and refills it from the shared
 * ToonContentListItems store when a request completes. Two singletons exist, chosen by the static
 * isUrlScheme flag, so getInstance and destroy act on whichever instance the flag selects at call
 * time; set the flag before calling either. requestContentList passes DataController a request
 * with this object as listener. postUpdate then copies the items, sorts them highest sequence
 * first and forwards the update to the registered IToonListListener, and onFailedResponse forwards
 * failures the same way. A selected index marks one item for later lookup.
 */
package jp.quatenex.webtoon.android.ui.data;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonContentListItems;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ToonContentListRequest;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Manager Class of content list.
 * a separate instance is kept for url scheme comic view.
 * 
 * make instance please call "getInstance()".
 * if you want finish this class, must call "destroy()".
 */
public class ContentListManager implements IToonListListener {
    protected String            TAG                 = "ContentListManager";
    private static ContentListManager   cContentListManager;
    private static ContentListManager   cContentListManager2;
    /**
     * Decides which of the two singletons getInstance and destroy operate on; destroy does not
     * reset it.
     */
    private static boolean      isUrlScheme = false;

    /**
     * -1 means nothing is selected. The index refers to positions in mContentList, and postUpdate
     * refills the list without resetting it.
     */
    private int                 mSelectedContentIndex   = -1;
    private ArrayList<ToonContentListItem>  mContentList;
    
    /**
     * Receives the forwarded callbacks; while null, updates and failures go unreported.
     */
    private IToonListListener   mListener;
    
    protected ContentListManager() {
    	mContentList        = new ArrayList<ToonContentListItem>();
    }
    
    public static void setUrlScheme(boolean scheme) {
    	isUrlScheme = scheme;
    }
    
    public static ContentListManager getInstance() {    	
    	if (isUrlScheme == false) {
    		if (cContentListManager == null) {
    			cContentListManager = new ContentListManager();
    		}
    		return cContentListManager;
    	} else {
    		if (cContentListManager2 == null) {
    			cContentListManager2 = new ContentListManager();
    		}
    		return cContentListManager2;
    	}
    }
    
    /**
     * Detaches the listener and empties the list, then drops the instance so the next getInstance
     * builds a fresh one.
     */
    public static void destroy() {
    	if (isUrlScheme == false) {
	        if (cContentListManager != null) {
	            cContentListManager.setToonListListener(null);
	            cContentListManager.clear();
	            cContentListManager = null;
	        }
    	} else {
	        if (cContentListManager2 != null) {
	            cContentListManager2.setToonListListener(null);
	            cContentListManager2.clear();
	            cContentListManager2 = null;
	        }    		
    	}
    }
    
    /**
     * Returns the live internal list, so changes made by the caller alter this manager's contents
     * directly.
     */
    public ArrayList<ToonContentListItem> getContentList() {
        return mContentList;
    }
    
    /**
     * Any out-of-range index, including a negative one, yields null instead of throwing.
     */
    public ToonContentListItem get(int index) {
        if(index < 0 || mContentList.size() <= index) {
            return null;
        }
        return mContentList.get(index);
    }

    public void add(ToonContentListItem contentListItem) {
        mContentList.add(contentListItem);
    }

    public int size() {
        return mContentList.size();
    }
    
    public void clear() {
        mContentList.clear();
    }
    
    /**
     * check mContentList's size and order by sequence.
     * 
     * @return
     *  -1 : mContentList's size <= 0.
     *  0 : mContentList.get(0).sequence < mContentList.get(size - 1).sequence.
     *  size - 1 : otherwise.
     */
    public int getFirstSequenceItemIndex() {
        // Only the two ends are compared, so this assumes the list is ordered by sequence in one
        // direction. For sequences [5,3,1], as postUpdate leaves them, 5 >= 1 gives index 2; for
        // [1,3,5] it gives 0. Equal end sequences also pick the last index.
        int selectSeqIndex = 0;
        
        if (mContentList.size() <= 0) {
            selectSeqIndex = -1;
        } else {
            ToonContentListItem item1 = mContentList.get(0);
            ToonContentListItem item2 = mContentList.get(mContentList.size() - 1);
            if (item1.getSequence() >= item2.getSequence()) {
                selectSeqIndex = mContentList.size() - 1;
            }
        }
        return selectSeqIndex;
    }
    
    /**
     * Uses the same end comparison as getFirstSequenceItemIndex but returns the item itself, or
     * null for an empty list.
     */
    public ToonContentListItem getFirstSequenceItem() {
        ToonContentListItem selected = null;
        
        if (mContentList.size() <= 0) {
            
        } else {            
            ToonContentListItem item1 = mContentList.get(0);
            ToonContentListItem item2 = mContentList.get(mContentList.size() - 1);
            if (item1.getSequence() >= item2.getSequence()) {
                selected = item2;
            } else {
                selected = item1;
            }
        }
        
        return selected;
    }
    
    /**
     * Returns the first index holding exactly that sequence, or -1.
     */
    public int getIndexBySequence(int sequence) {
        for (int i=0; i<mContentList.size(); i++) {
            ToonContentListItem item = mContentList.get(i);
            if(item.getSequence() == sequence) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * No range check here; getSelectContentListItem validates the index when it is read.
     */
    public void setSelectContent(int i) {
        mSelectedContentIndex = i;
    }
    
    /**
     * An unset or stale index is logged and gives null.
     */
    public ToonContentListItem getSelectContentListItem() {
        if(mSelectedContentIndex >= 0 && mContentList.size() > mSelectedContentIndex) {
        	return mContentList.get(mSelectedContentIndex);
        } else {
            DebugMsg.e(TAG, "mSelectedContentIndex=" + mSelectedContentIndex + " error!");
        	Log.e("ACN", "in getSelectContentListItem() : mContentList's size = " + mContentList.size()
                            + ", mSelectedContentIndex = " + mSelectedContentIndex);
            return null;
        }

        
    }

    public void setToonListListener(IToonListListener l) {
        mListener = l;
    }

    /**
     * A null titleId is ignored without notifying anyone. When DataController refuses the request,
     * the failure goes through onFailedResponse synchronously, so the listener hears of it before
     * this call returns.
     */
    public void requestContentList(String titleId) {
        DebugMsg.v(TAG, "requestContentList()");
        if (titleId != null) {
            ToonContentListRequest req = new ToonContentListRequest(this, titleId);
            boolean isOK = DataController.getInstance().getToonContentList(req, ReqType.PRIORITY_NORMAL);
            if(isOK == false && req != null) {
            	onFailedResponse(req);
            }
        }
    }
    
    @Override
    public void onFailedResponse(Request req) {
        DebugMsg.e(TAG, "onFailedResponse()");
        
        if(mListener != null) {
            mListener.onFailedResponse(req);
        }
    }
    
    @Override
    public void postUpdate() {
        DebugMsg.v(TAG, "postUpdate()");
        // Each item is cloned, so later changes to the shared store do not alter this list.
        ArrayList<ToonContentListItem> items = ToonContentListItems.getInstance().getListItems();
        
        // If the store has no list, the previous contents remain, yet they are still re-sorted and
        // the listener is still told of an update.
        if(items != null) {
            DebugMsg.d(TAG, "items.size()=" + items.size());
            mContentList.clear();
            for (int i=0; i<items.size(); i++) {
                ToonContentListItem origin = items.get(i);
                ToonContentListItem clone = (ToonContentListItem)origin.clone();
                mContentList.add(clone);
            }
        }

        // sort
        sortSequence(mContentList);
        
        if(mListener != null) {
            mListener.postUpdate();
        }
    }
    
    private void sortSequence(ArrayList<ToonContentListItem> items) {
        // order by sequence desc
        SequenceCompare sequenceComparator = new SequenceCompare();
        Collections.sort(items, sequenceComparator);        
    }
    
    private class SequenceCompare implements Comparator<ToonContentListItem> {
        @Override
        public int compare(ToonContentListItem t1, ToonContentListItem t2) {
            // Sorts in descending order: for t1 = 7 and t2 = 3 the result is 3 - 7 = -4, which
            // places 7 before 3.
            return t2.getSequence() - t1.getSequence(); 
        }
    }
    
    /**
     * like setSelectContent(), saves the mContentList index of the item with the given content no.
     * 
     * @param contentNo	content no of toon item.
     * @return result	true if the selected index was set, false if failed/not found.
     */
	public boolean setToonContentListItemByNo(String contentNo) {
		if ((TextUtils.isEmpty(contentNo)) || (mContentList == null)) {
			return false;
		}
		
	    int iContentNo = 0;
	    try {
	    	// A contentNo such as "12" is parsed to 12 and matched against getNo. Empty or
	    	// non-numeric input returns false and leaves the selection unchanged.
	    	iContentNo = Integer.parseInt(contentNo);
	    } catch (NumberFormatException e) {
	    	return false;
	    }
	    
	    boolean isSelectContentListItem = false;
	    // The first matching item wins. When none matches, the previous selection is kept.
	    for (int i = 0; i < mContentList.size(); i++) {
	    	if (iContentNo == mContentList.get(i).getNo()) {
	    		mSelectedContentIndex = i;
			    isSelectContentListItem = true;
			    
		    	Log.e("ACN", "mContentList's size = " + mContentList.size() + ", mSelectedContentIndex = " + mSelectedContentIndex);
			    break;
			}
	    }
	    
		return isSelectContentListItem;
		
	}
}
