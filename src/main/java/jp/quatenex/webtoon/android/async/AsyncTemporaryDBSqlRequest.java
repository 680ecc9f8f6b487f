/*
 * Runs a list of raw SQL statements as one transaction on the worker thread, then, when a listener
 * is set, posts executeCompleted to the UI thread.
 */
package jp.quatenex.webtoon.android.async;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class AsyncTemporaryDBSqlRequest implements AsyncDBRequest{
    
    private static final String TAG = "AsyncDBSqlRequest";
    private SQLiteDatabase db;
    private ArrayList<String> queryList;
    private IDBRequestLisener listener = null;
    
    public AsyncTemporaryDBSqlRequest(SQLiteDatabase db, ArrayList<String> queryList){
        this.db = db;
        this.queryList = queryList;
    }

    @Override
    public void execute() {
        DebugMsg.i(TAG, "execute:"+queryList);
        // A null list does nothing, and no callback is made.
        if (queryList != null ){
            db.beginTransaction();
            try {
                Iterator<String> iter = queryList.iterator();
                while (iter.hasNext()) {
                    String query = iter.next();
                    DebugMsg.i(TAG, "query:"+query);
                    // If any statement throws, setTransactionSuccessful is skipped and
                    // endTransaction rolls back every statement in the list; the exception then
                    // leaves execute, so the callback is not posted.
                    db.execSQL(query);
                }
                
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // Clears the caller's list whether or not the commit happened, so a second execute
                // runs nothing.
                queryList.clear();
            }
            
            if (listener == null) {
                DebugMsg.i(TAG, "listener == null");
            } else {
                // Posting to the application's UI handler makes executeCompleted run on the main
                // thread; if the handler is null, no callback happens.
                Handler handler = ToonApplication.getInstance().getUiHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.executeCompleted();
                        }
                    });
                }
            }
        }
    }

}
