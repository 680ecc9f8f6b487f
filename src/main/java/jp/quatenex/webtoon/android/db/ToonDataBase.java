/*
 * Keeps one process-wide SQLiteDatabase handle for the app's webtoon data, opened lazily and
 * shared through static calls. open() first seeds the notice-sequence preference, then returns the
 * cached handle or opens the private database file and runs the table and index statements.
 * close() and the transaction helpers act on that same handle, so open() must have succeeded
 * before they are called. changeToPermissionOfDBIfNeed moves an existing database file into the
 * app's private databases directory on a background thread.
 */
package jp.quatenex.webtoon.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class ToonDataBase {
    private static final String TAG = "ToonDataBase";

    // Galaxy S 에서는 db 파일이 아래 FILE_DB_PATH 에 저장되어 있다
    private static final String PHONE_MODEL_GALAXY_S = "SHW-M110S";
    /**
     * This name is used both by openOrCreateDatabase and by the path that getSaveDBPath builds, so
     * the opened database and the copy target are the same file.
     */
    private static final String CAST_DATABASE_FILENAME = "ToonDatabase.db";
    /**
     * This is the external data path followed by a dot-prefixed file name, and it is read only as
     * the source path on the Galaxy S model.
     */
    private static final String FILE_DB_PATH = ReqType.EXTERNAL_DATA_PATH + "." + CAST_DATABASE_FILENAME;

    /**
     * createTables splits these statements on semicolons, so no statement may contain a semicolon
     * inside a literal. Each statement uses IF NOT EXISTS, so running them against an existing
     * database leaves it unchanged.
     */
    private static final String preQuery = "CREATE TABLE IF NOT EXISTS MyToonReadTable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,titleId VARCHAR(32) NOT NULL,sequence INTEGER,readDate BICINT);"
            + "CREATE INDEX IF NOT EXISTS titleIdIndex ON MyToonReadTable ( readDate DESC );"
            + "CREATE TABLE IF NOT EXISTS MyToonSubscriptionTable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,titleId VARCHAR(32) NOT NULL,modifyDate VARCHAR(32));"
            + "CREATE INDEX IF NOT EXISTS modifyDateIndex ON MyToonSubscriptionTable ( modifyDate DESC );"
            + "CREATE TABLE IF NOT EXISTS MyToonTemporaryImageTable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,titleId VARCHAR(32) NOT NULL,sequence INTEGER,imageNo INTEGER,imageWidth INTEGER,imageHeight INTEGER,imageUrl VARCHAR(255),deleted INTEGER);"
            + "CREATE TABLE IF NOT EXISTS MyToonTemporaryContentTable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,titleId VARCHAR(32) NOT NULL,itemTitle VARCHAR(255),thumbnailUrl VARCHAR(255),sequence INTEGER,savedDate BICINT,deleted INTEGER);";

    /**
     * A null value means no database is open. open() sets it and close() clears it.
     */
    private static SQLiteDatabase db = null;

    public static SQLiteDatabase open()
    {
        DebugMsg.i(TAG, "open()");


        // Notice Seq preference 가 없으면 -1 로 세팅해 준다.
        if(Utility.isNotExistPrefs("PREFS_NOTICE_SEQ")) {
            DebugMsg.i(TAG, "Utility.isNotExistPrefs()");
            DataController.getInstance().setToonNoticeSeq(-1);
        }

        if (db != null) {
            return db;
        }

        try {
            ToonApplication tApp = ToonApplication.getInstance();

            // Here db is still null, so callers get null back and must check for it.
            if (tApp == null) {
                DebugMsg.e(TAG, "ToonApplication is null");
                return db;
            }

            // MODE_PRIVATE keeps the file in the app's own databases directory.
            db = tApp.openOrCreateDatabase(CAST_DATABASE_FILENAME, Context.MODE_PRIVATE, null);
            createTables();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    private static void createTables() {
        // String.split drops trailing empty strings, so the final semicolon does not add an empty
        // seventh statement, and six statements run.
        String[] preQueryArray = preQuery.split(";");

        for (String sql : preQueryArray) {
            try {
                // Each statement runs on its own. A failing statement is ignored so that the
                // remaining tables and indexes are still created.
                db.execSQL(sql);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * This returns true only when a handle was open. The next open() call then opens the file
     * again.
     */
    public static boolean close() {
        if(db !=null) {
            db.close();
            db = null;
            return true;
        }

        return false;
    }

    /**
     * This requires a successful open(), because db must be non-null.
     */
    public static void beginTransaction() {
        db.beginTransaction();
    }

    public static void rollbackTransaction() {
        // Ending without setTransactionSuccessful discards the changes made since
        // beginTransaction.
        db.endTransaction();
    }

    public static void commitTransaction(){
        // The transaction must be marked successful before endTransaction for its changes to be
        // committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 저장된 DB 파일을 private memory 로 옮기고 권한을 변경한다
    public static void changeToPermissionOfDBIfNeed() {
        if (!DataController.getInstance().needToChangePermissionOfToonDB()) {
            DebugMsg.d(TAG, "not need to change permission of toon db");
            return ;
        }

        // The file copy runs off the calling thread. The flag stays set unless neither the file nor
        // its temp copy exists or the copy succeeds, so a failed move is tried again on a later call.
        Thread thread = new Thread() {
            public void run() {
                String orgDatabaseFilePath = getOrginalDBPath();

                File file = new File(orgDatabaseFilePath);
                DebugMsg.d(TAG, "db path = " + file.getAbsolutePath());
                // On models other than the Galaxy S, source and target are the same path. The file
                // is renamed aside and copied back, so the database file is created again at its
                // original name. A temp file left by an earlier failed copy holds the data.
                File moveFile = new File(orgDatabaseFilePath + ".temp");
                if (!moveFile.exists()) {
                    if (!file.exists()) {
                        DebugMsg.d(TAG, "file not exists");
                        DataController.getInstance().setNeedToChangePermissionOfToonDB(false);
                        return ;
                    }
                    file.renameTo(moveFile);
                }
                String saveDbPath = getSaveDBPath();

                // The flag is cleared only when the copy succeeds, so the temp file survives a
                // failure and is used on the next attempt.
                if (moveTo(moveFile.getAbsolutePath(), saveDbPath)) {
                    DataController.getInstance().setNeedToChangePermissionOfToonDB(false);
                }
            }

            // The method copies src to dest in 1 KB chunks and deletes src afterwards. It returns
            // true only if the copy and both closes finish without an IOException.
            private boolean moveTo(String src, String dest) {
                boolean result = false;
                InputStream in = null;
                OutputStream out = null;

                try {
                    makeDBDirectory(dest);

                    File FSrc = new File(src);
                    File FDest = new File(dest);

                    DebugMsg.d(TAG, "srcFile = " + FSrc.getAbsolutePath());
                    DebugMsg.d(TAG, "destFile = " + dest);

                    in = new FileInputStream(FSrc);
                    out = new FileOutputStream(FDest);

                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();

                    // The source is deleted only after both streams are closed, so the temp file
                    // remains whenever the copy failed part way.
                    FSrc.delete();

                    DebugMsg.d(TAG, "File is copied successful!");

                    result = true;
                } catch (IOException err) {
                    DebugMsg.e(TAG, "move err : " + err.toString());
                } finally {
                    // These closes matter when an exception left a stream open. On success the
                    // streams are already closed.
                    try {
                        if (in != null) in.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                    }
                }

                return result;
            }

            // Only on the Galaxy S model is the parent directory created. For
            // "/data/data/pkg/databases/ToonDatabase.db", dirPath becomes
            // "/data/data/pkg/databases".
            private void makeDBDirectory(String path) {
                if (PHONE_MODEL_GALAXY_S.equals(Build.MODEL)) {
                    String dirPath = path.substring(0, path.lastIndexOf("/"));
                    File file = new File(dirPath);

                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
            }

            private String getOrginalDBPath() {
                String path;
                // On the Galaxy S the source is the external file. On other models the source is
                // the same file as the destination.
                if (PHONE_MODEL_GALAXY_S.equals(Build.MODEL)) {
                    DebugMsg.d(TAG, "model = " + Build.MODEL);
                    path = FILE_DB_PATH;
                }
                else {
                    path = getSaveDBPath();
                }
                return path;
            }
            private String getSaveDBPath() {
                Context context = ToonApplication.getInstance().getApplicationContext();
                // With the usual "/data" data directory, this builds
                // "/data/data/<package>/databases/ToonDatabase.db".
                String saveDbPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases/" + CAST_DATABASE_FILENAME;
                return saveDbPath;
            }
        };

        // start() returns at once, so the caller continues while the copy runs and the flag is
        // cleared later.
        thread.start();
    }
}
