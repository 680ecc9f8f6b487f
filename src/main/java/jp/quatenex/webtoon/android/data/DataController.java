/*
 * Acts as the one shared entry point that turns screen requests into network work and local
 * storage. Title-list and episode-list calls first read stored request times from shared
 * preferences. When the time is missing, too old (five minutes for titles, sixty for episodes) or
 * no downloaded file exists, they build the request URL, set the matching shared list object as
 * the request's listener and queue it on the single NetworkController. Otherwise they parse the
 * downloaded file and post the listener's postUpdate to the UI handler. Read history,
 * subscriptions and saved episodes go through the database helpers, while read marks, settings and
 * request times live in named preference files.
 */
package jp.quatenex.webtoon.android.data;

import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.db.MyToonReadDBHelper;
import jp.quatenex.webtoon.android.db.MyToonSubscriptionDBHelper;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.NetworkController;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.StarScoreRequest;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.net.ToonContentListRequest;
import jp.quatenex.webtoon.android.net.ToonListRequest;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.TimeUtility;
import jp.quatenex.webtoon.android.util.Utility;

/**
 * Main controller. The controller of every form of request,
 * including requests for toon, images and etc
 */
public class DataController {

    private static String TAG = "DataController";
    
    /**
     * Cache lifetime for the title list: 5 × 60 × 1000 = 300000 ms, or five minutes. Episode lists
     * use twelve times this, 3600000 ms or one hour.
     */
    private final static int EXPIREDAY_MILISECOND = 5 * 60 * 1000;

    /**
     * The single queue that every request-issuing method enqueues into; destroyDataController
     * clears it.
     */
    private final NetworkController netController;

    /**
     * Created lazily by getInstance. Later calls return the same object, so every caller shares
     * one netController.
     */
    private static DataController instance;

    private DataController() {
        netController = new NetworkController();
    }

    /**
     * The first call builds the instance and with it a new NetworkController; each call after that
     * returns that same object.
     */
    public static DataController getInstance() {
        if (instance == null) {
            instance = new DataController();
        }
        return instance;
    }

    /**
     * To confirm the on/off of the network 
     * @return boolean
     */
    public boolean isNetworkConnected() {
    	final ToonApplication app = ToonApplication.getInstance();
    	
        // The device counts as online when either Wi-Fi or mobile data is reported connected. Each
        // server-request method except getToonImage checks this first.
        boolean result = app.isWifiConnected() || app.isMobile3G();
        
        return result;
    }
    
    // objectType: 0 = ToonListItems, otherwise ToonContentListItems
    private boolean loadDownloadedList(Object obj, File downloadedList,
                                       int objectType) {
        // Reads the whole file into a buffer of the file's length cast to int, then gives the
        // bytes to the parser chosen by objectType. The result is false when the parser reports
        // failure.
        int fileSize = (int)downloadedList.length();
        byte[] temp = new byte[fileSize];
        Utility.readBytes(temp, downloadedList);
        
        boolean result = true;
        
        if(temp.length != fileSize) {
            DebugMsg.i(TAG, "read failed.." + downloadedList.getAbsolutePath());
            result = false;
        } else if (objectType == 0)  {
            result = ((ToonListItems)obj).parseToXml(temp);
        } else {
            result = ((ToonContentListItems)obj).parseToXml(temp);
        }
        
        return result;
    }

    /**
     * Requests the toon title list from the server.
     * @param list
     * @param request
     */
    public boolean requestToonListFromServer(ToonListItems list,
                                             ToonListRequest request, int priority) {
        // When offline it returns false without setting a URL or listener on the request.
        if (!isNetworkConnected()) {
            DebugMsg.e(TAG, "is not NetworkConnected");
            return false;
        }
        try {
        	final String url = "http://api.comicservice.example/api/apigateway_webtoon_titlelist.nhn";

            request.setUrl(new URL(url));
            // The shared title list becomes the listener, so the response is handled by that
            // object; the request is then queued at the given priority.
            request.setRequestListener(list);
            netController.enqueue(request, priority);
        } catch (Exception e) {
            // An exception here is printed and swallowed, and the method still returns true
            // because the network check passed.
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Chooses between a server fetch and a local reply by the age of KEY_UPDATE_TIME in
     * PREFS_SETTINGS. Each fetch path stamps the current time before queuing, so requests within
     * five minutes of it are answered locally.
     */
    public boolean getToonList(ToonListRequest request, int priority) {
    	final ToonListItems toonList = ToonListItems.getSharedInstance();
    	final IToonListListener listener = request.getToonListListener();
    	
        boolean result = false;
        //if it is less than 5 minutes that it does not request HTTP.
        if (DataController.getInstance().getServerRequestTime() == 0) {
            // first.
            DataController.getInstance().setServerRequestTime(
                    System.currentTimeMillis());

            // A stored time of 0 means no request has been recorded, which is also the state after
            // removeServerRequestTime. The clock is stamped and a fetch is made.
            result = requestToonListFromServer(toonList,
                                               request, priority);

        } else if ((System.currentTimeMillis() -
                    DataController.getInstance().getServerRequestTime()) >= EXPIREDAY_MILISECOND) {
            // over 5 minutes.
            DataController.getInstance().setServerRequestTime(
                    System.currentTimeMillis());

            // Example: stored 1000000 and now 1300000 gives a difference of 300000, which reaches
            // the limit, so it refetches. At 1299999 the call falls to the cache branch instead.
            result = requestToonListFromServer(toonList,
                                               request, priority);

        } else {
            // Inside the five-minute window an empty shared list is refilled from the downloaded
            // file. A list that already has entries only triggers the listener notification.
            if (!toonList.hasEntries()) {
                File downloadedList = toonList.getDownloadedList();
                if (downloadedList != null) {
                    // On a successful parse, the parsed list's own last build date is copied to
                    // the static local build date.
                    result = loadDownloadedList(toonList, downloadedList, 0);
                    if (result) {
                        ToonListItems.setLocalLastBuildDate(
                        		toonList.getLastBuildDate());   // Last modify date

                        if (listener != null) {
                            Handler handler = ToonApplication.getInstance().getUiHandler();
                            // postUpdate goes through the application's UI handler with a 10 ms
                            // delay, so the listener runs later on that handler's thread and never
                            // inside this call.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.postUpdate();
                                }
                            } , 10);
                        }
                    }
                } else {
                    // With no downloaded file, the time is restamped and a fetch is made. Its
                    // result is returned directly, skipping the true below.
                    DataController.getInstance().setServerRequestTime(System.currentTimeMillis());
                    return requestToonListFromServer(toonList, request, priority);
                }
            } else {
                if (listener != null) {
                    Handler handler = ToonApplication.getInstance().getUiHandler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.postUpdate();
                        }
                    }, 10);
                }
            }
            // Every path that reaches here returns true, including a failed file parse; only the
            // fetch paths can return false.
            result = true;
        }
        return result;
    }

    /**
     * While offline, thumbnail requests are dropped without queuing and without any signal to the
     * caller.
     */
    public void getToonListThumbnail(ThumbnailRequest request, int priority) {
        if(isNetworkConnected()) {
            netController.enqueue(request, priority);
        }
    }
    
    /**
     * Uses the same cache scheme as getToonList, but keyed per title id in PREFS_CONTENT_SETTINGS
     * and with a one-hour limit.
     */
    public boolean getToonContentList(ToonContentListRequest request, int priority) {
    	ToonContentListItems contentLists = ToonContentListItems.getInstance();
    	          
        boolean result = false;
        
        // A null request returns false before the listener is read.
        if (request == null) {
            return result;
        }
        final IToonListListener listener = request.getToonListListener();

        // The request id must parse as an int here, or parseInt throws NumberFormatException. An
        // id with no stored Long time counts as never fetched.
        if (!DataController.isContentKey(Integer.parseInt(request.getId()))) {
            DataController.getInstance()
                .setServerContentRequestTime(request.getId(),
                                             System.currentTimeMillis());
            result = requestContentListFromServer(contentLists,
                                                  request, priority);

        } else if ((System.currentTimeMillis() - DataController.getInstance()
                    .getServerContentRequestTime(request.getId())) >= (EXPIREDAY_MILISECOND * 12)) { // 5 minutes * 12 = 60 minutes. 
            DataController.getInstance()
                .setServerContentRequestTime(request.getId(),
                                             System.currentTimeMillis());

            // Example: a time stored at 0 and a call at 3600000 gives a difference that reaches
            // EXPIREDAY_MILISECOND × 12, so a new fetch is queued and the time restamped.
            result = requestContentListFromServer(contentLists,
                                                  request, priority);

        } else {
            // Within the hour, the per-title downloaded file is parsed into the shared episode
            // list. On success, a 100 ms delayed postUpdate follows.
            File downloadedList = contentLists.getDownloadedContentList(request
                                                                        .getId());
            if (downloadedList != null) {
                result = loadDownloadedList(contentLists, downloadedList, 1);
                if (result && listener != null) {
        	        Handler handler = ToonApplication.getInstance().getUiHandler();
           	    	handler.postDelayed(new Runnable() {
           	        	@Override
					    public void run() {
           	            	listener.postUpdate();
           	        	}
           	    	}, 100);
                }
            } else {
                // A missing file forces a fetch and returns its result, skipping the unconditional
                // true below.
                DataController.getInstance()
                    .setServerContentRequestTime(request.getId(),
                                                 System.currentTimeMillis());
                return requestContentListFromServer(contentLists,
                                                    request, priority);
            }
            result = true;
        }

        return result;
    }

    public void getToonContentsListThumbnail(ThumbnailRequest request, int priority) {
        if(isNetworkConnected()) {
            netController.enqueue(request, priority);
        }
    }

    /**
     * Image requests skip the network check and are always queued.
     */
    public void getToonImage(Request request, int priority) {
        netController.enqueue(request, priority);
    }

    /**
     * Requests the episode list of a title from the server.
     * @param contentLists
     * @param request
     */
    private boolean requestContentListFromServer(
            ToonContentListItems contentLists, ToonContentListRequest request,
            int priority) {
    	
    	// The split height is sent to the server as the imgSplitHeight query parameter, next to
    	// titleid.
    	final int imgSplitHeight = 1600;
    	
        boolean result = false;
        // Returns false when offline or when building the URL throws. It returns true once the
        // request is queued with the shared episode list as its listener.
        if (isNetworkConnected()) {
            try {
                String url = "http://api.comicservice.example/apigateway_webtoon_list.nhn" +
                    	     "?titleid=" + request.getId() +
                    		 "&imgSplitHeight=" + imgSplitHeight;

                request.setUrl(new URL(url));

            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            request.setRequestListener(contentLists);
            netController.enqueue(request, priority);
            result = true;
        }

        return result;
    }

    /**
     * Records a read episode in two stores: as a key in the title's read-preference file and as a
     * row in the read database.
     */
    public void setReadToonList(String id, int sequence) {
    	final long time = System.currentTimeMillis();
    	
    	DebugMsg.v(TAG, "setReadToonList:" + id + "," + sequence);
    	// A null id returns before either store is touched.
    	if (id == null) {
    	    return;
        }
        setReadToon(id, String.valueOf(sequence));

        MyToonReadDBHelper myToonDBHelper = new MyToonReadDBHelper(id, sequence);
        // Loads every row ordered by read date and scans for the title id. A match updates that
        // row's sequence and time and returns; otherwise a new row is inserted. So this method
        // adds a row only for a title not yet present.
        ArrayList<MyToonReadDBHelper.Item> list = myToonDBHelper.queryMyToon("readDate ASC");
                
        if (list != null) {
            Iterator<MyToonReadDBHelper.Item> itr = list.iterator();
            MyToonReadDBHelper.Item item;

            while (itr.hasNext()) {
                item = itr.next();
                if (item.id.equals(id)) {
                    myToonDBHelper.updateMyToon(id, sequence, time);
                    return;
                }
            }
        	boolean b = myToonDBHelper.insertMyToon(id, sequence, time);
			DebugMsg.i(TAG, "insertMyToon:"+ b);
        } else {
            // A null query result skips both update and insert; the preference mark written above
            // stays.
            DebugMsg.e(TAG, "insertMyToonReadDB error: list is null");
        }
    }

    public void deleteReadToonList(String id) {
        // The helper is built with a -1 sequence, and removal is passed the id alone.
        final MyToonReadDBHelper myToonDBHelper = new MyToonReadDBHelper(id, -1);
        myToonDBHelper.removeMyToon(id);

    }

    public void deleteReadToonListAll() {
        final MyToonReadDBHelper myToonDBHelper = new MyToonReadDBHelper(null, -1);
        myToonDBHelper.removeAllMyToon();
    }

    public ArrayList<MyToonReadDBHelper.Item> getReadToonListId(String orderBy) {
        final MyToonReadDBHelper myToonDBHelper = new MyToonReadDBHelper(null, 0);

        // A null order falls back to the most recently read first.
        if (orderBy == null) {
            orderBy = "readDate DESC";
        }
        return myToonDBHelper.queryMyToon(orderBy);
    }

    // For Followed Toon
    public void setSubscriptionToonList(String id, String modifyDate) {
        // Each subscription method makes a fresh helper and keeps none between calls.
        MyToonSubscriptionDBHelper dbHelper = new MyToonSubscriptionDBHelper();
        dbHelper.insertMyToon(id, modifyDate);
    }

    public ArrayList<MyToonSubscriptionDBHelper.Item> getSubscriptionToonList() {
		MyToonSubscriptionDBHelper dbHelper = new MyToonSubscriptionDBHelper();
        return dbHelper.queryMyToon();
    }

    public int updateSubscriptionToonList(String id, String modifyDate) {
		MyToonSubscriptionDBHelper dbHelper = new MyToonSubscriptionDBHelper();
        return dbHelper.updateMyToon(id, modifyDate);
    }

    public void deleteSubscriptionToon(String id) {
		MyToonSubscriptionDBHelper dbHelper = new MyToonSubscriptionDBHelper();
        // Single-id removal goes through removeMyToonAcync and returns nothing, unlike
        // deleteSubscriptionToonList, which sums counts.
        dbHelper.removeMyToonAcync(id);
    }

    public int deleteSubscriptionToonList(ArrayList<String> id_list) {
		MyToonSubscriptionDBHelper dbHelper = new MyToonSubscriptionDBHelper();
		int result = 0;	

        if (id_list != null) {
            for (String id : id_list) {
            	DebugMsg.v(TAG, "delete :" + id);
                // Adds up the value removeMyToon returns for each id; a null or empty list gives
                // 0.
                result += dbHelper.removeMyToon(id);
            }
        }
        return result;
    }

    public void deleteSubscriptionToonListAll() {
		MyToonSubscriptionDBHelper dbHelper = new MyToonSubscriptionDBHelper();
        dbHelper.removeAllMyToon();
    }	

    // for Temporary Table
    /**
     * Temporary Savelist
     */
    public boolean saveTemporaryToonContentList(String titleId, String contentTitle,
					                    		String thumbnailFileName, int sequence) {
        // The saved-episode methods all share the helper returned by getInatance instead of
        // building one per call.
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        boolean result = dbHelper.asyncInsertTemporaryContentList(titleId, sequence,
        												contentTitle, thumbnailFileName);
        return result;
    }

    public boolean executeQueryTemporaryTables(ImageRequest request) {
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        return dbHelper.executeQueryTemporaryTables(request);
    }

    /**
     * Return Temporary Save toonID list 
     * @return ArrayList
     */
    public ArrayList<String> getTemporaryToonIdList() {
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        return dbHelper.queryTemporaryListId();
    }

    /**
     * Return Saved ToonContent Sequence list 
     * @return ArrayList
     */
    public ArrayList<Integer> getTemporaryToonContentSequenceList(String id) {
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        return dbHelper.queryTemporaryListSequence(id);
    }

    /**
     * Return Saved ToonContent list 
     * @return ArrayList
     */
    public ArrayList<MyToonTemporaryDBHelper.ContentItem> getTemporaryToonContentList(String id) {
        final String orderBy = "sequence DESC";
        
        final StringBuilder sb = new StringBuilder();
        // The id is wrapped in single quotes with any embedded quote doubled, so ab'c becomes
        // titleId='ab''c'. String.valueOf turns a null id into the text null.
        sb.append("titleId='").append(String.valueOf(id).replace("'", "''")).append("'");
    	
        final MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        
                 
        // Episodes come back newest sequence first.
        return dbHelper.queryTemporaryContentList(true, sb.toString(), orderBy);
    }

    /**
     * Return saved image list of an episode
     * @return ArrayList
     */
    public ArrayList<MyToonTemporaryDBHelper.ImageItem> getTemporaryToonImage(String id, int sequence) {
        final String orderBy = "imageNo ASC";

        final StringBuilder sb = new StringBuilder();
        sb.append("titleId='").append(String.valueOf(id).replace("'", "''")).append("'");
        sb.append(" and ");
        // Builds a filter such as titleId='42' and sequence=3. The images come back in ascending
        // imageNo order.
        sb.append("sequence=").append(sequence);

        final MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        
        return dbHelper.queryTemporaryImage(false, sb.toString(), orderBy);
    }	
    
    /* 
     * delete saved image, db 
     */
    public void deleteTemporaryToonList(String id) {
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        // Passes -1 as the sequence and false for the read-toon flag. It then deletes the
        // directory named by the title id under TOON_TEMPORORY_IMAGE_DIR.
        dbHelper.removeTemporaryList(id, -1, false);

        String filePathName = ReqType.TOON_TEMPORORY_IMAGE_DIR + id;
        	
        Utility.deleteListOfFiles(filePathName);
    }
    
    public void clearTemporaryDBQueryList() {
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        // Delegates to the helper's clearQueryList, which works on the same shared helper used by
        // executeQueryTemporaryTables.
        dbHelper.clearQueryList();
    }
    
    /* 
     * delete saved image, db 
     */
    public void deleteTemporaryContentList(String id, int sequence, boolean isDeleteReadToon) {
    	DebugMsg.v(TAG, "deleteTemporaryToonList(" + id + ", " + sequence + ")");
        final MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        dbHelper.removeTemporaryList(id, sequence, isDeleteReadToon);

        // Episode images live under TOON_TEMPORORY_IMAGE_DIR plus id, a slash and the sequence.
        // For example, id 42 and sequence 3 give that directory followed by 42/3.
        String filePathName = ReqType.TOON_TEMPORORY_IMAGE_DIR + id + "/" + sequence;
            
        Utility.deleteListOfFiles(filePathName);
    }

    public void deleteTemporaryToonListAll() {
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        dbHelper.removeAllTemporaryList();
        
        // Removes all saved rows, then the whole saved-image root directory.
        Utility.deleteListOfFiles(ReqType.TOON_TEMPORORY_IMAGE_DIR);
    }

    public void deleteTemporaryToonListExpire(String id) {
        // A null id does nothing; otherwise the helper receives the id and the current time.
        if (id != null) {
            final long time = System.currentTimeMillis();
	        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
	        dbHelper.removeExpireTemporaryList(id, time);
        }
    }


    /**
     * Deletes only the image folders of episodes whose savedDate is more than seven days old. It
     * does not remove any database rows itself.
     */
    public void autoDeleteTemporaryToonListExpire(String titleId) {
    	final long time = System.currentTimeMillis();
    	ArrayList<MyToonTemporaryDBHelper.ContentItem> contentList = getTemporaryExpireList(titleId, time);
    	
    	if (contentList != null) {
    		for (MyToonTemporaryDBHelper.ContentItem item : contentList) {
    			final StringBuilder sb = new StringBuilder();
    			sb.append(ReqType.TOON_TEMPORORY_IMAGE_DIR).append(titleId);
    			sb.append("/");
    			sb.append(item.sequence);

    			Utility.deleteListOfFiles(sb.toString());
    		}
    	}
    }

    private ArrayList<MyToonTemporaryDBHelper.ContentItem> getTemporaryExpireList(String id, long currentTimeMillis) {
    	final String orderBy = "sequence ASC";
    	
        // saved episodes expire after 7 days
        final Long expireDay = currentTimeMillis - 604800000L;
        
        final StringBuilder sb = new StringBuilder();
        sb.append("titleId='").append(String.valueOf(id).replace("'", "''")).append("'");
        sb.append(" and ");
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000. For example, now = 1000000000000 gives the
        // filter savedDate<999395200000.
        sb.append("savedDate<").append(expireDay);
    	
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        
        return dbHelper.queryTemporaryContentList(true, sb.toString(), orderBy);
    }	

    /**
     * Requests the search result list for the given keyword.
     * @param request
     * @param priority
     * @param searchKey
     * @return true if the request was queued
     */
    public boolean getSearchList(ToonListRequest request, int priority, String searchKey) {
        boolean result = false;

        // Returns false when offline or when the request is null.
        if (!isNetworkConnected() || request == null) {
            return result;
        }
        
        try {
            // The key is URL-encoded as UTF-8, so "a b" is sent as a+b. A null searchKey makes
            // encode throw, which is caught and yields false.
            final String strKeyword = URLEncoder.encode(searchKey, "utf-8");

            final String url = "http://api.comicservice.example/apigateway_search.nhn" +
            				   "?keyword=" + strKeyword;

            request.setUrl(new URL(url));

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        
        ToonSearchListItems searchListItems = ToonSearchListItems.getInstance();

        // Results are handled by the shared search-list object, which is set as the listener
        // before queuing.
        request.setRequestListener(searchListItems);
        netController.enqueue(request, priority);
        
        result = true;

        return result;
    }    

    /**
     * Marks an episode as read in the preferences of its title.
     * @param id_date 
     * @param id_seq
     */
    private void setReadToon(String id_date, String id_seq) {
        // Each title has its own preference file, named PREFS_READ_TOON_ plus the id, with episode
        // sequence strings as keys.
        final String prefsName = "PREFS_READ_TOON_" + id_date;
    	final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);

     	// An existing key leaves the file untouched. Only the key's presence matters to
     	// isReadToon, so the stored value READED is not checked.
     	if (prefs.contains(id_seq)){
        	DebugMsg.v(TAG, "read toon setted aleady..");
        } else {
	    	final SharedPreferences.Editor prefs_edit = PrefsHelper.getPrefsEditor(prefsName, 0);
	        if (prefs_edit != null) {
	        	prefs_edit.putString(id_seq, "READED");
	        	prefs_edit.commit();
	        }
        }
    }

    /**
     * Read toon if the reading is read according to the sequence of confirmation functions
     * @param id 
     * @param sequence
     * 
     * true: read, false: unread
     */
    public boolean isReadToon(String id, int sequence) {
        boolean result = false;
        final String id_seq = String.valueOf(sequence);
        final String prefsName = "PREFS_READ_TOON_" + id; 
        final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);

        // true only if the title's file holds the sequence as a key; for example, sequence 7 is
        // looked up as "7".
        result = prefs.contains(id_seq);
        return result;
    }
    
    /**
     * Returns all read-episode entries stored for the title.
     * @param id
     */ 
    public Map<String, ?> getReadToonList(String id, int sequence) {
        final String prefsName = "PREFS_READ_TOON_" + id;
    	final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);

     	// Returns every entry of the title's read file, each mapping a sequence string to its
     	// stored value.
     	Map<String, ?> prefsMap = prefs.getAll();
     	return prefsMap;
    }
    
    /**
     * Favoring the status of the auto-rotate screen auto-rotate is activated based on the True
     * @param isRotate
     */
    public void setAutoRotate(boolean isRotate) {
    	final String prefsName = "PREFS_SETTINGS";
        final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);

        if (prefs != null) {
            prefs.putBoolean("KEY_AUTO_ROTATE", isRotate);
            prefs.commit();
        }
    }

    /**
     * Returns the status of the set of auto-rotation display autorotation is activated based on the True
     */
    public boolean getAutoRotate() {
        // Defaults to true when no value or no preferences object exists.
        boolean isAutoRotate = true;
        
        final String prefsName = "PREFS_SETTINGS";
    	final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);
     	
        if (prefs != null) {
            isAutoRotate = prefs.getBoolean("KEY_AUTO_ROTATE", true);
        }
        
        return isAutoRotate;
    }

    /**
     * Save the Episode, the serialized date.
     * @param id_date
     * @param date
     */
    public void setServerContentRequestTime(String id_date, long date) {
        // Keys are title ids and values the millis of the last episode-list request. isContentKey
        // scans this same file.
        final String prefsName = "PREFS_CONTENT_SETTINGS";
    	final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);

     	if (prefs != null) {
            prefs.putLong(id_date, date);
	        prefs.commit();
        }
    }

    /**
     * Walks every entry, parsing each key as an int, and returns true only for a key equal to the
     * given id whose value is a Long. Integer.valueOf throws NumberFormatException if any key in
     * this file is not numeric.
     */
    public static boolean isContentKey(int key) {
        boolean isContainKey = false;
    	final String prefsName = "PREFS_CONTENT_SETTINGS";
        final SharedPreferences pref = PrefsHelper.getPrefs(prefsName, 0);
        final Map<String, ?> contentSaveTimeList = pref.getAll();

        final Iterator<?> it = contentSaveTimeList.entrySet().iterator();

        while (it.hasNext()) {
            final Map.Entry<String, ?> entry = (Map.Entry<String, ?>)it.next();
            final String itemKey = entry.getKey();
            final int keyValue = Integer.valueOf(itemKey);
            final Object contentSaveTime = entry.getValue();

            if (key == keyValue && contentSaveTime instanceof Long) {
                isContainKey = true;
                break;
            }
        }
        return isContainKey;
    }

    /**
     * The date stored in the content.
     * @param id_date
     * @return
     */
    public long getServerContentRequestTime(String id_date) {
    	// Returns 0 when the id has no stored time.
    	long date = 0;

        final String prefsName = "PREFS_CONTENT_SETTINGS";
    	final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);
     	
        if (prefs != null) {
            date = prefs.getLong(id_date, 0);
        }
        return date;
    }

    /**
     * Clears all stored episode-list request times.
     * @return
     */
    public boolean removeServerContentRequestTime() {
        // Clears every title's time at once, so the next getToonContentList call for any title
        // fetches from the server.
        boolean isSuccess = false;
        
        final String prefsName = "PREFS_CONTENT_SETTINGS";
    	final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);
     	
        if (prefs != null) {
            prefs.clear();
            isSuccess = prefs.commit();
        }
        return isSuccess;
    }

    /**
     * Stores the time of the last title-list request.
     * @param date
     */
    public void setServerRequestTime(long date){
        // Read by getToonList for its five-minute check. It is stored as KEY_UPDATE_TIME in
        // PREFS_SETTINGS, the same file that holds the auto-rotate and first-run flags.
        final String prefsName = "PREFS_SETTINGS";
        final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);
     	
        if (prefs != null) {
            prefs.putLong("KEY_UPDATE_TIME", date);
        	prefs.commit();
        }
    }

    /**
     * Returns the time of the last title-list request.
     * @return
     */
    public long getServerRequestTime(){
        long date = 0;
        
        final String prefsName = "PREFS_SETTINGS";
        final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);
     	
        if (prefs != null) {
            date = prefs.getLong("KEY_UPDATE_TIME", 0);
        }
        return date;
    }

    /**
     * Removing the key makes getServerRequestTime return 0, so the next getToonList call fetches
     * from the server.
     */
    public boolean removeServerRequestTime(){
        boolean isSuccess = false;
        
        final String prefsName = "PREFS_SETTINGS";
        final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);
          if (prefs != null) {
            prefs.remove("KEY_UPDATE_TIME");
            isSuccess = prefs.commit();
        }
        return isSuccess;
    }

    public void setShow3gPopup(boolean isShow) {
        final String prefsName = "PREFS_SHOW_3G_POPUP";
        final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);
          if (prefs != null) {
            prefs.putBoolean("SHOW_3G_POPUP", isShow);
            prefs.commit();
        }
    }

    /**
     * Returns true until setIsFirstRunning stores a value, or when no preferences object exists.
     */
    public boolean isFirstRunning() {
    	boolean isFirstRun = true;

        final String prefsName = "PREFS_SETTINGS";
	 	SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);

        if (prefs != null) {
            isFirstRun = prefs.getBoolean("IS_FIRST_RUNNING", true);
        }

        return isFirstRun;
    }

    public void setIsFirstRunning(boolean isFirstRunning) {
        final String prefsName = "PREFS_SETTINGS";

        final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);

        if (prefs != null) {
            prefs.putBoolean("IS_FIRST_RUNNING", isFirstRunning);
            prefs.commit();
        }
    }
    
    public boolean isShow3gPopup() {
       	boolean isShow = false;
        final String prefsName = "PREFS_SHOW_3G_POPUP";
        
    	SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);

     	// A null preferences object yields true, while a missing key yields false.
     	if(prefs == null) {
     		return true;
    	}
        isShow = prefs.getBoolean("SHOW_3G_POPUP", false);

        return isShow;
    }

    public void setToonNoticeSeq(int noticeSeq) {
    	DebugMsg.i(TAG, "setToonNoticeSeq");
        final String prefsName = "PREFS_NOTICE_SEQ";
    	final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);
   	
   	    SharedPreferences.Editor prefs_edit = prefs.edit();
 	
        // Clears the whole PREFS_NOTICE_SEQ file before writing, so KEY_NOTICE is its only entry
        // afterward.
        prefs_edit.clear();
        prefs_edit.putInt("KEY_NOTICE", noticeSeq);
        prefs_edit.commit();
        DebugMsg.i(TAG, "prefs.commit()");
    }
    
    
    /**
     * Cancels the network requests of the given state.
     */
    public void cancelRequestAll(int type) {
        // Forwards the type to the network controller, which decides which queued requests match
        // it.
        netController.cancel(type);
    }

    public void cancelThumbnailRequest() {
        netController.cancelThumbnailWaitingRequests();
    }

    /**
     * destroy ToonListItems and ToonContentListItems.
     */
    public void destroyDataController() {
        // Clears the network queue first, then destroys the shared title, search, episode,
        // thumbnail and image objects, and the image service if one exists.
        netController.clear();
        ToonListItems.destroyToonListItems();
        ToonSearchListItems.destroyToonListItems();
        ToonContentListItems.destroyToonContentListItems();
        ToonThumbnail.destroyToonThumbnail();
        ToonImage.destroyToonImage();
        
        if (ToonImageService.getInstance() != null) {
        	ToonImageService.getInstance().destroyToonImageService();
        }
    }

    /**
     * Builds the score-read URL from title id, episode no, uuid and the current date from
     * TimeUtility. It does nothing when offline.
     */
    public void getStarScore(StarScoreRequest request, int priority) {
    	if (isNetworkConnected()) {
    		try {
    		    final StringBuilder sb = new StringBuilder();
    			sb.append("http://api.comicservice.example/api/apigateway_get_starscore.nhn");
        		sb.append("?titleId=");
        		sb.append(request.getTitleId());
        		sb.append("&no=");
        		sb.append(request.getNo());
        		sb.append("&uuid=");
            	sb.append(request.getUuid());
            	sb.append("&time=");
            	sb.append(TimeUtility.getNowDate());
            	
        		DebugMsg.d(TAG, "request URL == " + sb.toString());

                final URL url = new URL(sb.toString());
                if (url != null)
                	request.setUrl(url);
            } catch (Exception e) {
                // A URL construction failure returns without queuing.
                e.printStackTrace();
                return;
            }
        
            // Queues only if the request now has a URL.
            if (request.getUrl() != null)
            	netController.enqueue(request, priority);
    	}    	
    }

    /**
     * Builds the score-write URL from title id, episode no, score and uuid, with no time
     * parameter; it does nothing when offline.
     */
    public void setStarScore(StarScoreRequest request, int priority) {
    	if (isNetworkConnected()) {
    		try {
    		    final StringBuilder sb = new StringBuilder();
    			sb.append("http://api.comicservice.example/api/apigateway_set_starscore.nhn");
    			sb.append("?titleId=");
    			sb.append(request.getTitleId());
    			sb.append("&no=");
    			sb.append(request.getNo());
    			sb.append("&score=");
    			sb.append(request.getScore());
    			sb.append("&uuid=");
    			sb.append(request.getUuid());
        	
        		DebugMsg.d(TAG, "request URL == " + sb.toString());

                final URL url = new URL(sb.toString());
                if (url != null)
                	request.setUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        
            if (request.getUrl() != null)
            	netController.enqueue(request, priority);
    	}    	
    }
    
    public void setNeedToChangePermissionOfToonDB(boolean isFinish) {
        final String prefsName = "PREF_APP_SETTING";
        final SharedPreferences.Editor prefs = PrefsHelper.getPrefsEditor(prefsName, 0);
    	
        if (prefs != null) {
            // Stored in its own PREF_APP_SETTING file, separate from PREFS_SETTINGS.
            prefs.putBoolean("KEY_NEED_TO_CHANGE_PERMISSION_OF_DB", isFinish);
            prefs.commit();
        }
    }    
    
    public boolean needToChangePermissionOfToonDB() {
    	boolean b = true;
        final String prefsName = "PREF_APP_SETTING";
        final SharedPreferences prefs = PrefsHelper.getPrefs(prefsName, 0);
    	if (prefs != null) {
            // Defaults to true when nothing is stored or no preferences object exists.
            b = prefs.getBoolean("KEY_NEED_TO_CHANGE_PERMISSION_OF_DB", true);
    	}

    	return b;
    }
}
