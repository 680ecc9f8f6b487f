/*
 * Keeps in memory the temporarily saved episodes of one title, together with the index of the
 * selected episode. updateTempSaveContentList reloads the list from DataController's
 * temporary-toon store and can skip rows flagged as deleted. The sequence helpers inspect only the
 * first and last entries, so they rely on the list being ordered by sequence, either ascending or
 * descending. The manager is a singleton whose destroy method empties the list before dropping it.
 */
package jp.quatenex.webtoon.android.ui.data;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class TempSaveContentListManager {

    private static final String TAG = "ContentListManager";

    private static TempSaveContentListManager cTempSaveContentListManager;

    public static TempSaveContentListManager getInstance() {
        if (cTempSaveContentListManager == null) {
            cTempSaveContentListManager = new TempSaveContentListManager();
        }

        return cTempSaveContentListManager;
    }

    public static void destroy() {
        if (cTempSaveContentListManager != null) {
            cTempSaveContentListManager.clear();
            cTempSaveContentListManager = null;
        }
    }

    /**
     * Only clear and updateTempSaveContentList lock this list; the getters and lookups read it
     * without locking.
     */
    private ArrayList<TempSaveContentItem> mContentList;
    /**
     * -1 means nothing is selected. setSelectContent stores any value unchecked, and
     * getSelectContentListItem returns null when the index is out of range.
     */
    private int mSelectedContentIndex;
    private String mToonId;

    private TempSaveContentListManager() {
        mSelectedContentIndex = -1;
        mContentList = new ArrayList<TempSaveContentItem>();
    }

    public ArrayList<TempSaveContentItem> getContentList() {
        return mContentList;
    }

    public int size() {
        return mContentList.size();
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public TempSaveContentItem get(int index) {
        if (index >= 0 && mContentList.size() > index) {
            return mContentList.get(index);
        } else {
            return null;
        }
    }

    public void clear() {
        synchronized (mContentList) {
            mContentList.clear();
        }
    }


    /**
     * @return 첫 회차의 인덱스값
     */
    public int getFirstSequenceItemIndex() {
        // Throws on an empty list. If the first entry's sequence is 12 and the last is 1, the list
        // is descending and the last index is returned; with 1 and 12 it returns 0. Equal
        // sequences also return the last index.
        TempSaveContentItem itemFirst = mContentList.get(0);
        TempSaveContentItem itemLast = mContentList.get(mContentList.size() - 1);

        int sequenceFirst = itemFirst.getSequence();
        int sequenceLast = itemLast.getSequence();

        if (sequenceFirst >= sequenceLast) {
            return mContentList.size() - 1;
        }

        return 0;
    }


    /**
     * @return 마지막 회차의 항목
     */
    public TempSaveContentItem getLastSequenceItem() {
        // Same end comparison as getFirstSequenceItemIndex: first 12 and last 1 give the first
        // item, first 1 and last 12 give the last item. Throws on an empty list.
        TempSaveContentItem itemFirst = mContentList.get(0);
        TempSaveContentItem itemLast = mContentList.get(mContentList.size() - 1);
        TempSaveContentItem rtnItem = null;

        int sequenceFirst = itemFirst.getSequence();
        int sequenceLast = itemLast.getSequence();

        if (sequenceFirst >= sequenceLast) {
            rtnItem =  itemFirst;
        } else {
            rtnItem =  itemLast;
        }

        return rtnItem ;
    }

    public int getIndexBySequence(int sequence) {
        // Linear scan that returns the first matching position, or -1 when no item has that
        // sequence.
        for (int i = 0 ; i < mContentList.size() ; i++) {
            TempSaveContentItem item = mContentList.get(i);
            int contentSequence = item.getSequence();
            if (contentSequence == sequence) {
                return i;
            }
        }

        return -1;
    }

    public void setSelectContent(int index) {
        mSelectedContentIndex = index;
    }

    public TempSaveContentItem getSelectContentListItem() {
        TempSaveContentItem item;

        if (mSelectedContentIndex >= 0 && mContentList.size() > mSelectedContentIndex) {
            item = mContentList.get(mSelectedContentIndex);
        } else {
            DebugMsg.e(TAG, "mSelectedContentIndex=" + mSelectedContentIndex + " error!");
            return null;
        }

        return item;
    }

    public int getSelectContentListItemIndex() {
        return mSelectedContentIndex;
    }

    public void updateTempSaveContentList(String toonId, boolean includeDeleteItem) {
        // A null toonId returns early and leaves the previous title's list and mToonId in place.
        if (toonId == null) {
            return;
        }

        mToonId = toonId;

        synchronized (mContentList) {
            // The list is cleared before loading, so a null result from the store leaves it empty.
            mContentList.clear();

            ArrayList<MyToonTemporaryDBHelper.ContentItem> tempSaveList =
                    DataController.getInstance().getTemporaryToonContentList(mToonId);

            if (tempSaveList != null) {
                DebugMsg.i(TAG, "tempSaveList.size:" + tempSaveList.size());
                for (MyToonTemporaryDBHelper.ContentItem item : tempSaveList) {
                    // With includeDeleteItem false, rows whose deleted flag is 1 are skipped;
                    // other values are kept.
                    if (!includeDeleteItem && item.deleted == 1) {
                        continue;
                    }

                    TempSaveContentItem contentItem = new TempSaveContentItem(item);
                    mContentList.add(contentItem);
                }
            }
        }
    }
}
