package me.ralratia.sticky.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/*
  This helper class is for SQLite statement executing in a transaction.
 */
class SQLiteStmtManager {

    public static final String TAG = SQLiteStmtManager.class.getName();

    private SQLiteDatabase mDb;
    private ArrayList<SQLiteStatementHelper> mStmtHelpers;

    SQLiteStmtManager(SQLiteDatabase db) {
        mStmtHelpers = new ArrayList<>();
        init(db);
    }

    /**
     * Add SQLiteHelper to SQLiteStatmentManager
     */
    SQLiteStmtManager compile(SQLiteStatementHelper stmtHelper) {
        // Each statement is compiled at once against the current db but runs later in execute, in
        // the order it was added.
        stmtHelper.compile(mDb);
        mStmtHelpers.add(stmtHelper);
        return this;
    }

    /**
     * Execute regular transaction manually.
     */
    void executeStatement() {
        for (SQLiteStatementHelper stmt : mStmtHelpers) {
            stmt.execute();
        }
    }

    /**
     * Clearing lets one manager be reused for a new batch; earlier helpers are dropped without
     * running.
     */
    void init(SQLiteDatabase db) {
        mDb = db;
        mStmtHelpers.clear();
    }

    boolean execute(SQLiteDatabase db) {
        return execute(db, true);
    }

    /**
     * Execute transaction simply.
     *
     * @return true if successfully finish execution.
     */
    boolean execute(SQLiteDatabase db, boolean closeDb) {
        // All statements share one transaction. An SQLException skips setTransactionSuccessful, so
        // endTransaction rolls back every statement in the batch.
        db.beginTransaction();
        try {
            executeStatement();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
            return false; // if not finish the transaction.
        } finally {
            db.endTransaction();
            // Closing is the default from the one-argument overload; pass false to keep db open
            // for further work.
            if (closeDb) {
                // close database after execution.
                db.close();
            }
        }
        return true;
    }
}
