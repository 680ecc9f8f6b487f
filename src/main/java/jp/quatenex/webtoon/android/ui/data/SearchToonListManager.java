/*
 * Specializes ToonListManager for keyword search results. requestSearchToonList registers the
 * caller as listener and sends the request through DataController. updateToonList rebuilds the
 * inherited list from the shared ToonSearchListItems store. One lazily created instance is kept
 * until destroy clears and drops it.
 */
package jp.quatenex.webtoon.android.ui.data;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.data.ToonSearchListItems;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.ToonListRequest;

public class SearchToonListManager extends ToonListManager {
    private static SearchToonListManager cSearchToonListManager = null;

    /**
     * Returns the same singleton as getInstance_2, typed as the base class.
     */
    public static ToonListManager getInstance() {
        return (ToonListManager)getInstance_2() ;
    }

    public static SearchToonListManager getInstance_2() {
        if(cSearchToonListManager == null) {
            cSearchToonListManager = new SearchToonListManager();
        }
        
        return cSearchToonListManager;
    }
    
    public static void destroy() {
        if(cSearchToonListManager != null) {
            cSearchToonListManager.clear();
            cSearchToonListManager = null;
        }
    }
    
    private SearchToonListManager() {
        super();
    }
    
    /**
     * A null keyword does nothing and does not notify the listener. The listener is stored before
     * sending so later callbacks reach it, and a refused request reports failure synchronously.
     */
    public void requestSearchToonList(String keyword, IToonListListener l) {
        if(keyword != null) {
            mOnToonListManagerEvent = l;
            ToonListRequest req = new ToonListRequest(this);
            boolean isOK = DataController.getInstance().getSearchList(req, ReqType.PRIORITY_NORMAL, keyword); 
            if(isOK == false && mOnToonListManagerEvent!= null) {
                mOnToonListManagerEvent.onFailedResponse(req);
            }
        }
    } 
    
    @Override
    public boolean updateToonList() {
        ArrayList<ToonListItem> items = ToonSearchListItems.getInstance().getListItems();

        // Keeps only items whose service flag is "Y", cloned and passed through modifyPainter.
        // Returns true whenever the store has a list, even if every item was filtered out; false
        // leaves the previous list untouched.
        if(items != null) {
            mToonList.clear();
            for(ToonListItem item : items) {
            	if (item.getServiceFlag().compareTo("Y") == 0) {
            		ToonListItem cloneItem = (ToonListItem)item.clone();
                    modifyPainter(cloneItem);
            		mToonList.add(cloneItem);
            	}
            }
            return true;
        }
        
        return false;
    }
}
