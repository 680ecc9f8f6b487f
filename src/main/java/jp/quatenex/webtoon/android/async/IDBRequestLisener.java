/*
 * Callbacks for database requests; AsyncTemporaryDBSqlRequest posts executeCompleted on the UI
 * thread after its commit.
 */
package jp.quatenex.webtoon.android.async;

public interface IDBRequestLisener {
    /**
    * Current state locked
    */
   void currentStateLocked();
   
   void executeCompleted();
}
