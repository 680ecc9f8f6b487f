/*
 * Keeps the UI's filtered copy of the webtoon title list and relays list-download events.
 * requestToonList sends a ToonListRequest through DataController with this manager as listener.
 * postUpdate then rebuilds mToonList from the shared ToonListItems, cloning each in-service item
 * and normalizing its painter field, and notifies the registered listener. There are two singleton
 * slots, one for a normal launch and one for a URL-scheme launch, chosen by a static flag that
 * must be set before getInstance or destroy. The static thumbnail helpers work on ToonThumbnail's
 * file cache.
 */
package jp.quatenex.webtoon.android.ui.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.data.ToonListItems;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.net.ToonListRequest;
import jp.quatenex.webtoon.android.ui.adapter.ToonListAdapter;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class ToonListManager implements IToonListListener {

    /**
     * Capacity handed to the BitmapCache created in the constructor.
     */
    public static final int MAX_THUMB_CACHE = 10;

    private static final String TAG = "ToonListManager";

    /**
     * URL 스킴으로 실행된 경우에는 cToonListManager2 를 별도로 사용한다.
     */
    private static ToonListManager cToonListManager;
    private static ToonListManager cToonListManager2;
    /**
     * Chooses which slot getInstance and destroy use; changing it between those calls makes
     * destroy act on the other slot.
     */
    private static boolean isUrlScheme = false;

    public static void setUrlScheme(boolean bUrlScheme) {
        isUrlScheme = bUrlScheme;
    }

    public static ToonListManager getInstance() {

        ToonListManager rtnToonListManager;

        if (isUrlScheme == false) {
            if (cToonListManager == null) {
                cToonListManager = new ToonListManager();
            }
            rtnToonListManager = cToonListManager;
        } else {
            if(cToonListManager2 == null) {
                cToonListManager2 = new ToonListManager();
            }
            rtnToonListManager = cToonListManager2;
        }
        return rtnToonListManager;
    }


    /**
     * Detaches the listener and empties the list of the current slot only; the other slot stays
     * alive.
     */
    public static void destroy() {

        if (isUrlScheme == false) {
            if (cToonListManager != null) {
                cToonListManager.setToonListListener(null);
                cToonListManager.clear();

                cToonListManager = null;
            }
        } else {
            if(cToonListManager2 != null) {
                cToonListManager2.setToonListListener(null);
                cToonListManager2.clear();

                cToonListManager2 = null;
            }
        }
    }

    /**
     * Event codes 0 for download failure and 1 for success, delivered through
     * onToonListManagerEvent.
     */
    public static interface IOnToonListManagerEvent {
        /** 이벤트 리스너. 웹툰 목록 다운로드 실패 */
        int EVT_DOWNLOAD_FAILED = 0;
        /** 이벤트 리스너. 웹툰 목록 다운로드 성공 */
        int EVT_DOWNLOAD_SUCCESS = 1;

        void onToonListManagerEvent(int EVT);
    }

    /**
     * Wall-clock milliseconds of the last updateToonList that found a non-empty source; 0 until
     * then.
     */
    private long mUpdateTime = 0l;

    /**
     * Receives onFailedResponse and postUpdate relayed from this manager; null means events are
     * dropped.
     */
    protected IToonListListener mOnToonListManagerEvent;
    protected BitmapCache mBitmapCache;
    /**
     * Adapters from createAdapter get this same list object, so clear and updateToonList change
     * what they show.
     */
    protected ArrayList<ToonListItem> mToonList;
    private ToonListItem mSelectedItem;

    protected ToonListManager() {
        mBitmapCache = new BitmapCache(MAX_THUMB_CACHE);
        mToonList = new ArrayList<ToonListItem>();
    }

    public BitmapCache getBitmCache() {
        return mBitmapCache;
    }

    public int size() {
        return mToonList.size();
    }

    public ToonListItem get(int index) {
        if (index >= 0 && mToonList.size() > index) {
            return mToonList.get(index);
        } else {
            return null;
        }
    }

    public ToonListItem getByToonId(String id) {
        for (ToonListItem item : mToonList) {
            // id must not be null because compareTo is called on it; findToonListItemByTitleId
            // returns null for a null id instead.
            if (id.compareTo(item.getTitleId()) == 0) {
                return item;
            }
        }
        return null;
    }

    public void clear() {
        mToonList.clear();
    }

    public void setSelectedItem(ToonListItem item) {
        mSelectedItem = item;
    }

    public ToonListItem getSelectedItem() {
        return mSelectedItem;
    }

    public ToonListAdapter createAdapter(Activity act) {
        return new ToonListAdapter(act, mToonList);
    }

    public void setToonListListener(IToonListListener listener) {
        mOnToonListManagerEvent = listener;
    }

    public void requestToonList() {

        DebugMsg.v(TAG, "requestToonList()");

        ToonListRequest req = new ToonListRequest(this);
        boolean isOK = DataController.getInstance().getToonList(req, ReqType.PRIORITY_NORMAL);
        // If DataController does not accept the request, the failure is reported to the listener
        // right away instead of arriving later.
        if (!isOK) {
            // 실패하면 fail 이벤트를 발생한다.
            if (mOnToonListManagerEvent != null) {
                mOnToonListManagerEvent.onFailedResponse(req);
            }
        }
    }

    public static Bitmap getToonThumbnailBitmap(String titleId) {
        // Reads only the local thumbnail cache and never starts a download.
        ToonThumbnail ttn = ToonThumbnail.getInstance();
        String filePath = ttn.findCachedBitmap(titleId);
        return ttn.loadCachedBitmap(filePath);
    }

    public static void requestToonThumbnail(String titleId, String url, int pos,
            IThumbnailListener listener) {
        ToonThumbnail ttn = ToonThumbnail.getInstance();
        String filePath = ttn.findCachedBitmap(titleId); // null 이면 다운로드 할 것, null 아니면 다운로드
                                                         // 실행하지 않음

        if (filePath == null) {
            // A download starts only when no cached file exists; a malformed URL is caught and
            // printed, and the listener is not called.
            try {
                DebugMsg.d(TAG, "request thumbnail. pos=" + pos + ", url=" + url);
                ThumbnailRequest req =
                        new ThumbnailRequest(titleId, pos, new URL(url), ttn, listener);
                DataController.getInstance().getToonListThumbnail(req, ReqType.PRIORITY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugMsg.d(TAG, "not request thumbnail. pos=" + pos + ", filePath=" + filePath);
        }
    }

    protected void modifyPainter(ToonListItem item) {
        String painterName = item.getPainter();

        if (painterName != null) {
            try {
                // The painter value is expected to look like "id/nick". For " abc / abc " both
                // parts trim to "abc", so painterId is set to "abc"; for "abc/def" nothing
                // changes. A value with no '/' makes indexOf return -1, and substring then throws.
                String painterId = painterName.substring(0, painterName.indexOf('/')); // painterId;
                String nickName =
                        painterName.substring(painterName.indexOf('/') + 1, painterName.length()); // nickName

                if (painterId != null) { // null 체크
                    painterId = painterId.trim();
                    if (nickName != null) { // null 체크
                        nickName = nickName.trim();

                        if (painterId.compareTo(nickName) == 0) { // 현재는 둘이 같다면 바꿔준다.
                            item.setValue("painterId", painterId);
                        }
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                // That missing-'/' case lands here and is only logged, leaving the item unchanged.
                DebugMsg.e(TAG, "painter = " + painterName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailedResponse(Request req) {
        DebugMsg.e(TAG, "onFailedResponse()");

        if (mOnToonListManagerEvent != null) {
            mOnToonListManagerEvent.onFailedResponse(req);
        }
    }

    public boolean updateToonList() {

        ArrayList<ToonListItem> list = ToonListItems.getSharedInstance().getListItems();

        // The list is cleared first, so a null or empty source leaves it empty, returns false and
        // keeps the old mUpdateTime.
        mToonList.clear(); // 다시 등록을 위해 일단 clear

        if (list == null) {
            DebugMsg.e(TAG, "ToonListItems.getSharedInstance().getListItems() is null");

        } else if (list.size() > 0) {
            for (ToonListItem item : list) {

                if (item.getServiceFlag().compareTo("Y") == 0) { // 서비스 중인 마이툰만 등록

                    // Cloning keeps the painterId change made by modifyPainter out of the shared
                    // ToonListItems entries.
                    ToonListItem clonedItem = (ToonListItem) item.clone();

                    modifyPainter(clonedItem);
                    mToonList.add(clonedItem);
                }
            }


            // This runs whenever the source is non-empty, even if no item passed the "Y" filter:
            // for example, three items all flagged "N" still return true with an empty mToonList.
            mUpdateTime = System.currentTimeMillis();

            return true;
        } else {
            DebugMsg.e(TAG, "ToonListItems.getSharedInstance().getListItems().size() <= 0");
        }

        return false;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public void postUpdate() {
        DebugMsg.v(TAG, "postUpdate()");

        // The boolean result is ignored; the listener's postUpdate is called even when the rebuild
        // found nothing.
        updateToonList();

        if (mOnToonListManagerEvent != null) {
            mOnToonListManagerEvent.postUpdate();
        }
    }


    public ToonListItem findToonListItemByTitleId(String titleId) {
        // Unlike getByToonId, a null or empty titleId returns null without throwing.
        if (TextUtils.isEmpty(titleId) || mToonList == null) {
            return null;
        }

        for (ToonListItem item : mToonList) {
            if (titleId.equals(item.getTitleId())) {
                return item;
            }
        }

        return null;
    }
}
