package me.ralratia.sticky.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

/**
 * This class is used to help SQLiteStmtManager handle SQLiteStatement.
 */
class SQLiteStatementHelper {

    private String mDef;
    /**
     * Keys are the 1-based SQLite parameter indexes; values may be null, String, Double, Float,
     * Long or Integer.
     */
    private SparseArray<Object> mArgs;
    private boolean mIsInsertSQL;

    private SQLiteStatement mStmt;
    private long mLastInsertId;

    SQLiteStatementHelper(String def, SparseArray<Object> args, boolean isInsertSQL) {
        mDef = def;
        mArgs = args;
        mIsInsertSQL = isInsertSQL;
    }

    /**
     * Compile SQL statement and bind parameters.
     * @param db target database
     */
    public void compile(SQLiteDatabase db) {
        // db must be open when this runs; execution happens later through execute().
        mStmt = db.compileStatement(mDef);
        // bind parameter according to arguments' type.
        for (int i = 0; i < mArgs.size(); i++) {
            int key = mArgs.keyAt(i);
            Object argument = mArgs.get(key);

            // A value of any other type matches no branch and is not bound.
            if (argument == null){
                mStmt.bindNull(key);
            }else if (argument instanceof String) {
                mStmt.bindString(key, (String) argument);
            } else if (argument instanceof Double) {
                mStmt.bindDouble(key, (Double) argument);
            } else if (argument instanceof Float) {
                // Float is widened to double, so 0.1f binds as 0.10000000149011612.
                mStmt.bindDouble(key, (Float) argument);
            } else if (argument instanceof Long) {
                mStmt.bindLong(key, (Long) argument);
            } else if (argument instanceof Integer) {
                mStmt.bindLong(key, (Integer) argument);
            }
        }
    }

    /**
     * Execute SQLite statement, then close it.
     */
    public void execute() {
        // Only insert statements record a row id; any other statement leaves mLastInsertId at 0 or
        // at its earlier value.
        try {
            if (mIsInsertSQL) {
                mLastInsertId = mStmt.executeInsert();
            } else {
                mStmt.execute();
            }
        } finally {
            mStmt.close();
        }
    }

    /**
     * Get last insert id of statement.
     * Be sure only run this method after called execute().
     * @return last insert id
     */
    public long getLastInsertId() {
        return mLastInsertId;
    }
}
