/*
 * One queued row insert: the database, values and table are captured at construction, and execute
 * inserts the row inside its own transaction.
 */
package jp.quatenex.webtoon.android.async;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class AsyncDBInsertRequest implements AsyncDBRequest {

    private SQLiteDatabase db;
    private ContentValues values;
    private String tableName;
    
    public AsyncDBInsertRequest(SQLiteDatabase db , ContentValues values, String tableName){
        this.db = db;
        this.values = values;
        this.tableName = tableName;
    }

    @Override
    public void execute() {
        db.beginTransaction();
        // SQLiteDatabase.insert returns -1 on error, so the transaction is marked successful only
        // for a real row ID; otherwise endTransaction rolls the insert back.
        if (db.insert(tableName, null, values) >= 0){
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

}
