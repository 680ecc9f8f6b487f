/*
 * Keeps one row per app id, holding the last version seen, in a local SQLite table and reports
 * whether this start is the first, follows a version change, or is normal. Each call makes a new
 * helper, compares the stored version with the session's, writes the new version when they differ,
 * and closes the database before returning.
 */
package jp.quatenex.android.commons.nstat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;

public class NstatDB extends SQLiteOpenHelper {

	private static final LogObject log = LogObject.COMMONS_CORE_LOG_OBJECT;

	/**
	 * Raising this runs onUpgrade, which drops the table, so every app id looks new and the next
	 * check reports INITIALIZED.
	 */
	private static final int VERSION = 1;

	private static final String DB_NAME = "naver_app_nstat";

	private static final String TABLE_NAME = "nstat";

	private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(app TEXT NOT NULL,ver TEXT NOT NULL);";

	private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	private static final String COLUMN_APP = "app";

	private static final String COLUMN_VER = "ver";

	private static final String SQL_SELECT_VER = "SELECT " + COLUMN_VER
			+ " FROM " + TABLE_NAME + " WHERE " + COLUMN_APP + "=?";

	private static final String SQL_UPDATE_WHERE = COLUMN_APP + "=?";

	private NstatDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Appのバージョンを以前保存していたものと比較し、新しいバージョンを保存します。
	 * 保存済みのものがなければ INSERT、異なれば UPDATE を行います。
	 * 
	 * @deprecated
	 * @param context
	 *            AndoridのContext
	 * @param session
	 *            セッションデータ
	 * @return 初回起動時ならtrue、そうでないならfalse
	 */
	@Deprecated
	public static boolean checkAppUpdated(Context context, Session session) {
		NstatDB nstatDb = new NstatDB(context);
		AppStatus result = nstatDb.checkAppStatus(session.appId, session.appVer);
		// Returns true only for a first start; a version change returns false. The call also saves
		// the new version, so a later getAppStatus for that same version returns NORMAL.
		return (result == AppStatus.INITIALIZED);
	}

	static AppStatus getAppStatus(Context context, Session session) {
		NstatDB nstatDb = new NstatDB(context);
		return nstatDb.checkAppStatus(session.appId, session.appVer);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db);
		createTable(db);
	}

	private AppStatus checkAppStatus(String appId, String appVer) {

		// An empty id or version skips the database and is treated as a normal start.
		if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appVer)) {
			log.warn("illegal status : appId=" + appId + ", appVer=" + appVer);
			return AppStatus.NORMAL;
		}

		AppStatus result = AppStatus.NORMAL;
		SQLiteDatabase db = getReadableDatabase();
		try {
			String oldAppVer = selectAppVersion(db, appId);
			if (AppConfig.isDebug()) {
				log.verbose("NstatDB : appId=" + appId + ", appVer=" + appVer
						+ ", oldAppVer=" + oldAppVer);
			}

			// This is checked first so an unchanged version causes no write. oldAppVer may be
			// null, and equals then returns false.
			if (appVer.equals(oldAppVer)) {
				result = AppStatus.NORMAL;
				return result;
			}

			// Example: no row leads to an INSERT and INITIALIZED, while a stored 1.0 with a
			// current 1.1 leads to an UPDATE and UPDATED. A failed write is only logged, and the
			// status is still returned.
			if (oldAppVer == null) {
				if (!insertAppData(db, appId, appVer)) {
					log.warn("insert failed.");
				}
				result = AppStatus.INITIALIZED;
			} else {
				if (!updateAppData(db, appId, appVer)) {
					log.warn("update failed.");
				}
				result = AppStatus.UPDATED;
			}
		} catch (Exception e) {
			// An exception in the lookup or in a write leaves result at NORMAL, since result is
			// assigned only after those calls return.
			log.warn(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	private void createTable(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	private void dropTable(SQLiteDatabase db) {
		db.execSQL(SQL_DROP_TABLE);
	}

	private boolean insertAppData(SQLiteDatabase db, String appId,
			String appVer) throws Exception {
		ContentValues values = new ContentValues();
		values.put(COLUMN_APP, appId);
		values.put(COLUMN_VER, appVer);
		if (db.insert(TABLE_NAME, null, values) < 0) {
			return false;
		}
		return true;
	}

	private String selectAppVersion(SQLiteDatabase db, String appId)
			throws Exception {
		Cursor cur = null;
		try {
			cur = db.rawQuery(SQL_SELECT_VER, new String[] { appId });
			// Only the first matching row is read. No row gives null, which the caller takes as a
			// first start.
			if (!cur.moveToFirst()) {
				return null;
			}
			return cur.getString(0);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	private boolean updateAppData(SQLiteDatabase db, String appId, String appVer)
			throws Exception {
		ContentValues values = new ContentValues();
		values.put(COLUMN_VER, appVer);
		// Success means at least one row changed; zero changed rows gives false.
		if (db.update(TABLE_NAME, values, SQL_UPDATE_WHERE,
				new String[] { appId }) > 0)
			return true;
		return false;
	}

	enum AppStatus {
		INITIALIZED, NORMAL, UPDATED
	}
}
