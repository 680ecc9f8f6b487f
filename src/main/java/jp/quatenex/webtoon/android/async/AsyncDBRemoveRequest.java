package jp.quatenex.webtoon.android.async;

import android.database.sqlite.SQLiteDatabase;

public class AsyncDBRemoveRequest implements AsyncDBRequest {

    private SQLiteDatabase db;
    private String selection;
    private String tableName;

    public AsyncDBRemoveRequest(SQLiteDatabase db, String tableName, String selection) {
        this.db = db;
        this.tableName = tableName;
        this.selection = selection;
    }

    @Override
    public void execute() {
        db.beginTransaction();
        try {
            // The selection is used as given, with no bind arguments. A null selection deletes every
            // row, and the commit follows a successful delete.
            db.delete(tableName, selection, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

}
