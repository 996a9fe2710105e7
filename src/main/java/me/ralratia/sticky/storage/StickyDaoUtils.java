/*
 * Stores sticky notes and the boards ("screens") that hold them in SQLite, and reads them back.
 * One note is spread over several tables: Stickies holds its text and times, then Positions,
 * Attributes and Sort, a Sticky_Screen_Rels row ties it to a screen, and Widgets rows point widget
 * ids at it. The joined SELECT constants put these back together in a fixed column order that the
 * cursor loops read by index. Writes go a different way: the nested SQLCompiler pairs each SQL
 * constant with its bind values, a SQLiteStmtManager queues them and runs them in one execute
 * call, and most write methods close mHelper afterwards. The NoteData and BoardData methods only
 * convert to NoteInfo or ScreenInfo and hand off to the matching method.
 */
package me.ralratia.sticky.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;

/**
 * Each instance owns one StickyDaoHelper. Most public methods are synchronized on the instance, so
 * calls through the same object never interleave.
 */
public class StickyDaoUtils {
	/**
	 * Log tag, set to the fully qualified class name.
	 */
	public static final String TAG = StickyDaoUtils.class.getName();

	/**
	 * Every handle in this class comes from this helper. Only deleteDatabase replaces it, and only
	 * after it has deleted the database file.
	 */
	private StickyDaoHelper mHelper;

	/**
	 * Selectの場合は本メソッドを使用して、DBハンドラを取得する
	 * 
	 * @return DBバージョンが最新の場合は、READABLEで取得し、そうでない場合はWRITABLEで取得する
	 */
	private SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase sqLiteDatabase = mHelper.getReadableDatabase();
		// If the version of the opened database is not StickyDaoHelper.DB_VERSION, the writable
		// handle is returned instead. Every select that uses this wrapper closes whichever handle
		// it got in its finally block.
		return sqLiteDatabase.getVersion() != StickyDaoHelper.DB_VERSION ? mHelper.getWritableDatabase() : sqLiteDatabase;
	}

	/**
	 * データベースを削除します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 削除に成功した場合は、true、失敗した場合はfalse
	 */
	public boolean deleteDatabase(Context context) {
		// The helper is closed first so no open handle of this class still uses the file when it
		// is deleted.
		mHelper.close();
		File file = context.getDatabasePath(StickyDaoHelper.DB_NAME);
		// If there is no regular file at the database path, nothing is deleted and false is
		// returned. In that case mHelper stays the helper that was just closed.
		if (file.isFile()) {
			boolean result = file.delete();
			if (result) {
				// A new helper is built only after a successful delete. On failure the closed
				// helper stays in place for later calls.
				mHelper = new StickyDaoHelper(context);
			}
			return result;
		}
		return false;
	}

	/**
	 * Builds the helper, then runs the preference-file checks once per process. They run only
	 * while the static flag is still null, so later instances skip them and keep the stored
	 * answers.
	 */
	public StickyDaoUtils(Context context) {
		mHelper = new StickyDaoHelper(context);
		StickyPreferenceManager pm = new StickyPreferenceManager(context);
		if (sIsExistPastPreference == null) {
			// This assignment both stores the first check's result and picks the branch. When old
			// preference files are found, the second flag is set to false without running the
			// second check.
			if (sIsExistPastPreference = pm.isExistPastPreferenceFiles()) {
				sIsExistPastPreference4SamsungDevice = false;
			} else {
				sIsExistPastPreference4SamsungDevice = pm.isExistPastPreferenceFiles4SamsungDevice();
			}
		}
	}

	/**
	 * Each factory below pairs one SQL constant with a SparseArray whose keys are the 1-based
	 * positions of that statement's ? placeholders. Values must be appended in placeholder order,
	 * or they bind to the wrong columns. The third constructor argument is true for the INSERT
	 * factories and false for the UPDATE and DELETE ones.
	 */
	private static class SQLCompiler {
		private static SQLiteStatementHelper insertSticky(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// Binds create_time, update_time, text and title in INSERT_STICKY's column order. The
			// id is not bound; the new row's id is read back afterwards through getLastInsertId.
			bindArgs.append(1, noteInfo.getCreateTime());
			bindArgs.append(2, noteInfo.getUpdateTime());
			bindArgs.append(3, noteInfo.getText());
			bindArgs.append(4, noteInfo.getTitle());
			return new SQLiteStatementHelper(INSERT_STICKY, bindArgs, true);
		}

		private static SQLiteStatementHelper insertPosition(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The note's id must already be the new Stickies row id. addNewSticky calls setId
			// before it builds this statement and the other dependent ones.
			bindArgs.append(1, noteInfo.getId());
			bindArgs.append(2, noteInfo.getX());
			bindArgs.append(3, noteInfo.getY());
			bindArgs.append(4, noteInfo.getWidth());
			bindArgs.append(5, noteInfo.getHeight());
			return new SQLiteStatementHelper(INSERT_POSITION, bindArgs, true);
		}

		private static SQLiteStatementHelper insertAttr(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, noteInfo.getId());
			// Colors are bound through the WithAlpha getters. INSERT_ATTR lists no selection
			// column, so only six values are bound.
			bindArgs.append(2, noteInfo.getBackgroundColorWithAlpha());
			bindArgs.append(3, noteInfo.getStickyShape());
			bindArgs.append(4, noteInfo.getTextSize());
			bindArgs.append(5, noteInfo.getTextColorWithAlpha());
			bindArgs.append(6, noteInfo.getAlign());
			return new SQLiteStatementHelper(INSERT_ATTR, bindArgs, true);
		}

		private static SQLiteStatementHelper insertSort(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, noteInfo.getId());
			// sort_order starts as the current time in milliseconds. updateSort rewrites orders as
			// list indexes 0..n-1, so a note added after that has a far larger value and comes
			// last in ascending sort order.
			bindArgs.append(2, System.currentTimeMillis());
			return new SQLiteStatementHelper(INSERT_SORT, bindArgs, true);
		}

		private static SQLiteStatementHelper insertStickyScreenRels(NoteInfo noteInfo, long screenId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, noteInfo.getId());
			bindArgs.append(2, screenId);
			return new SQLiteStatementHelper(INSERT_STICKY_SCREEN_REL, bindArgs, true);
		}

		private static SQLiteStatementHelper insertScreenWithId(ScreenInfo screenInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The screen's own id is bound first, to fill the explicit id column. create_time and
			// update_time come from two separate clock reads, so they can differ by a millisecond.
			bindArgs.append(1, screenInfo.getScreenId());
			bindArgs.append(2, screenInfo.getName());
			bindArgs.append(3, System.currentTimeMillis());
			bindArgs.append(4, System.currentTimeMillis());
			return new SQLiteStatementHelper(INSERT_SCREEN_WITH_ID, bindArgs, true);
		}

		private static SQLiteStatementHelper insertScreen(ScreenInfo screenInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, screenInfo.getName());
			// No id is bound, so Screens picks the id. Both timestamps are read from the clock
			// separately.
			bindArgs.append(2, System.currentTimeMillis());
			bindArgs.append(3, System.currentTimeMillis());
			return new SQLiteStatementHelper(INSERT_SCREEN, bindArgs, true);
		}

		/**
		 * INSERT_SCREEN_SORT is INSERT OR IGNORE, so if a row for this screen already exists its
		 * sort_order is kept.
		 */
		private static SQLiteStatementHelper insertScreenSort(long screenId, long order) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, screenId);
			bindArgs.append(2, order);
			return new SQLiteStatementHelper(INSERT_SCREEN_SORT, bindArgs, true);
		}

		private static SQLiteStatementHelper updateSticky(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The id goes last because UPDATE_STICKY names it in the trailing where clause.
			bindArgs.append(1, noteInfo.getUpdateTime());
			bindArgs.append(2, noteInfo.getText());
			bindArgs.append(3, noteInfo.getTitle());
			bindArgs.append(4, noteInfo.getId());
			return new SQLiteStatementHelper(UPDATE_STICKY, bindArgs, false);
		}

		private static SQLiteStatementHelper updatePosition(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// x, y, width and height fill the SET list, and the note id fills sticky_id in the
			// where clause at index 5.
			bindArgs.append(1, noteInfo.getX());
			bindArgs.append(2, noteInfo.getY());
			bindArgs.append(3, noteInfo.getWidth());
			bindArgs.append(4, noteInfo.getHeight());
			bindArgs.append(5, noteInfo.getId());
			return new SQLiteStatementHelper(UPDATE_POSITION, bindArgs, false);
		}

		private static SQLiteStatementHelper updateAttr(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The five attribute values fill the SET list in order, and the note id goes to index
			// 6 for the where clause.
			bindArgs.append(1, noteInfo.getBackgroundColorWithAlpha());
			bindArgs.append(2, noteInfo.getStickyShape());
			bindArgs.append(3, noteInfo.getTextSize());
			bindArgs.append(4, noteInfo.getTextColor());
			bindArgs.append(5, noteInfo.getAlign());
			bindArgs.append(6, noteInfo.getId());
			return new SQLiteStatementHelper(UPDATE_ATTR, bindArgs, false);
		}

		private static SQLiteStatementHelper updateScreen(ScreenInfo screenInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, screenInfo.getName());
			// Only name and update_time are written, with update_time set to now. create_time
			// keeps the value it got on insert.
			bindArgs.append(2, System.currentTimeMillis());
			bindArgs.append(3, screenInfo.getScreenId());
			return new SQLiteStatementHelper(UPDATE_SCREEN, bindArgs, false);
		}

		private static SQLiteStatementHelper updateStickyScreenRels(NoteInfo noteInfo, long screenId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The target screen fills SET at index 1 and the note id fills WHERE at index 2, which
			// moves this one note to screenId.
			bindArgs.append(1, screenId);
			bindArgs.append(2, noteInfo.getId());
			return new SQLiteStatementHelper(UPDATE_STICKY_SCREEN_REL, bindArgs, false);
		}

		private static SQLiteStatementHelper updateSortByUpdateTime(NoteInfo noteInfo) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// Reuses UPDATE_SORT but writes the note's update time as sort_order. A moved note is
			// then placed by that timestamp among notes whose orders are indexes or other
			// timestamps.
			bindArgs.append(1, noteInfo.getUpdateTime());
			bindArgs.append(2, noteInfo.getId());
			return new SQLiteStatementHelper(UPDATE_SORT, bindArgs, false);
		}

		private static SQLiteStatementHelper updateStickyScreenRelsByScreenId(long oldScreenId, long newScreenId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The new id is bound before the old one to match "SET screen_id=? WHERE screen_id=?".
			// Every note on the old screen moves in one statement.
			bindArgs.append(1, newScreenId);
			bindArgs.append(2, oldScreenId);
			return new SQLiteStatementHelper(UPDATE_STICKY_SCREEN_REL_BY_SCREEN_ID, bindArgs, false);
		}

		private static SQLiteStatementHelper updateSort(NoteInfo noteInfo, int i) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The list position i becomes the stored order. For example, the third note in the
			// list gets sort_order 2.
			bindArgs.append(1, i);
			bindArgs.append(2, noteInfo.getId());
			return new SQLiteStatementHelper(UPDATE_SORT, bindArgs, false);
		}

		private static SQLiteStatementHelper updateScreenSort(ScreenInfo screenInfo, int i) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// Same scheme as updateSort, applied to ScreenSort by screen id.
			bindArgs.append(1, i);
			bindArgs.append(2, screenInfo.getScreenId());
			return new SQLiteStatementHelper(UPDATE_SCREEN_SORT, bindArgs, false);
		}

		private static SQLiteStatementHelper updateWidget(int widgetId, long stickyId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The note id fills SET and the widget id fills WHERE, so this repoints an existing
			// widget row at another note.
			bindArgs.append(1, stickyId);
			bindArgs.append(2, widgetId);
			return new SQLiteStatementHelper(UPDATE_WIDGET, bindArgs, false);
		}

		/**
		 * Deletes only the Stickies row. Positions, Attributes, Sort, relation and widget rows are
		 * not touched by this statement.
		 */
		private static SQLiteStatementHelper deleteSticky(long stickyId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, stickyId);
			return new SQLiteStatementHelper(DELETE_STICKY, bindArgs, false);
		}

		private static SQLiteStatementHelper deleteWidget(long stickyId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// The match is by sticky_id, so every widget row that points at the note is removed.
			bindArgs.append(1, stickyId);
			return new SQLiteStatementHelper(DELETE_WIDGET, bindArgs, false);
		}

		private static SQLiteStatementHelper deleteScreen(long screenId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, screenId);
			return new SQLiteStatementHelper(DELETE_SCREEN, bindArgs, false);
		}

		/**
		 * The EXISTS test reads Sticky_Screen_Rels. It only finds notes while their relation rows
		 * are still there, so it must run before those rows are deleted.
		 */
		private static SQLiteStatementHelper deleteStickyByScreenId(long screenId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, screenId);
			return new SQLiteStatementHelper(DELETE_STICKY_BY_SCREEN_ID, bindArgs, false);
		}

		private static SQLiteStatementHelper deleteStickyScreenRels(long stickyId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, stickyId);
			return new SQLiteStatementHelper(DELETE_STICKY_SCREEN_REL_BY_STICKY_ID, bindArgs, false);
		}

		private static SQLiteStatementHelper deleteStickyScreenRelsByScreenId(long screenId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			bindArgs.append(1, screenId);
			return new SQLiteStatementHelper(DELETE_STICKY_SCREEN_REL_BY_SCREEN_ID, bindArgs, false);
		}

		private static SQLiteStatementHelper deleteWidgetByWidgetIdAndType(int widgetId) {
			SparseArray<Object> bindArgs = new SparseArray<Object>();
			// Removes the single Widgets row whose id is this widget id.
			bindArgs.append(1, widgetId);
			return new SQLiteStatementHelper(DELETE_WIDGET_BY_WIDGET_ID_AND_TYPE, bindArgs, false);
		}
	}

	/**
	 * Maps each Widgets id to its sticky_id. On SQLException it returns whatever rows were read
	 * before the error, which may be none.
	 */
	public synchronized SparseArray<Integer> selectWidgets() {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		SparseArray<Integer> result = new SparseArray<Integer>();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(SELECT_WIDGET, null);
			// moveToFirst returns false on an empty result, so the loop body never runs and an
			// empty array is returned.
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				// SparseArray.append is fastest when keys arrive in ascending order. It still
				// stores keys that arrive out of order.
				result.append(cursor.getInt(0), cursor.getInt(1));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select");
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	/**
	 * Returns the ids of all widgets that point at this note, or an empty list if there are none.
	 */
	public synchronized ArrayList<Integer> selectWidgetByStickyId(long stickyId) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		ArrayList<Integer> result = new ArrayList<Integer>();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(SELECT_WIDGET_BY_STICKY_ID, new String[] { String.valueOf(stickyId) });
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				result.add(cursor.getInt(0));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select");
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	/**
	 * Delegates the query to selectNoteInfoByWidgetId and converts the NoteInfo it returns.
	 */
	public synchronized NoteData selectNoteByWidgetId(int widgetId) {
		return NoteData.convertFromNoteInfo(selectNoteInfoByWidgetId(widgetId));
	}

	/**
	 * Returns null when no widget row has this id. If several rows matched, each pass overwrites
	 * noteInfo, so the last row under the create_time ASC order wins.
	 */
	public synchronized NoteInfo selectNoteInfoByWidgetId(int widgetId) {
		NoteInfo noteInfo = null;
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(SELECT_JOINED_BY_WIDGET_ID_AND_TYPE, new String[] { String.valueOf(widgetId) });
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				long id = cursor.getLong(0);
				long createTime = cursor.getLong(1);
				long updateTime = cursor.getLong(2);
				String text = cursor.getString(3);
				String title = cursor.getString(4);
				// REAL columns are read as double and narrowed to float. Integer columns are read
				// with getLong and cast to int, which keeps the low 32 bits; for example,
				// 4294901760L becomes -65536.
				float x = (float) cursor.getDouble(5);
				float y = (float) cursor.getDouble(6);
				float width = (float) cursor.getDouble(7);
				float height = (float) cursor.getDouble(8);
				int bgColor = (int) cursor.getLong(9);
				int bgType = (int) cursor.getLong(10);
				float textSize = (float) cursor.getDouble(11);
				int textColor = (int) cursor.getLong(12);
				int align = (int) cursor.getLong(13);
				// Index 14 is A.selection, the last column of SELECT_JOINED_BY_WIDGET_ID_AND_TYPE.
				int selection = (int) cursor.getLong(14);
				noteInfo = new NoteInfo(id, createTime, updateTime, text, title, x, y, width, height, bgColor, bgType, textSize, textColor, align, selection);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select");
		} finally {
			sqLiteDatabase.close();
		}
		return noteInfo;
	}

	/**
	 * Board-named entry point. Runs the screen query, then converts each NoteInfo in order.
	 */
	public synchronized ArrayList<NoteData> selectStickiesByBoardId(long screenId, boolean createAscend) {
		ArrayList<NoteInfo> noteInfos = selectStickiesByScreenId(screenId, createAscend);
		ArrayList<NoteData> noteDatas = new ArrayList<NoteData>();
		for (NoteInfo info : noteInfos) {
			noteDatas.add(NoteData.convertFromNoteInfo(info));
		}
		return noteDatas;
	}

	/**
	 * Reads columns 0 to 13 only. Every NoteInfo built here gets 0 as its last constructor
	 * argument, even though the query also returns A.selection at index 14.
	 */
	public synchronized ArrayList<NoteInfo> selectStickiesByScreenId(long screenId, boolean createAscend) {
		ArrayList<NoteInfo> result = new ArrayList<NoteInfo>();
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		try {
			String query = SELECT_STICKY_BY_SCREEN_ID;
			// The base query ends with a space, so the appended ORDER clause forms valid SQL.
			// createAscend picks create_time; otherwise update_time is used. Both sort ascending.
			if (createAscend) {
				query += "ORDER by S.create_time ASC";
			} else {
				query += "ORDER by S.update_time ASC";
			}
			// The screen id is bound as a string to the only placeholder, which sits in the ON
			// clause of the Sticky_Screen_Rels join.
			Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(screenId) });
			// A new cursor starts before the first row, so moveToNext visits every row, the same
			// as the moveToFirst loops above.
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				long createTime = cursor.getLong(1);
				long updateTime = cursor.getLong(2);
				String text = cursor.getString(3);
				String title = cursor.getString(4);
				float x = (float) cursor.getDouble(5);
				float y = (float) cursor.getDouble(6);
				float width = (float) cursor.getDouble(7);
				float height = (float) cursor.getDouble(8);
				int bgColor = (int) cursor.getLong(9);
				int bgType = (int) cursor.getLong(10);
				float textSize = (float) cursor.getDouble(11);
				int textColor = (int) cursor.getLong(12);
				int align = (int) cursor.getLong(13);
				result.add(new NoteInfo(id, createTime, updateTime, text, title, x, y, width, height, bgColor, bgType, textSize, textColor, align,
						0));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select:" + e.getMessage());
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	/**
	 * Returns 0 when the query fails. A COUNT query always yields one row, so the loop runs once.
	 */
	public synchronized long selectStickiesCountByScreenId(long screenId) {
		long result = 0L;
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(SELECT_STICKY_COUNT_BY_SCREEN_ID, new String[] { String.valueOf(screenId) });
			while (cursor.moveToNext()) {
				result = cursor.getLong(0);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select:" + e.getMessage());
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	/**
	 * Board-named form of the sort-order query, converting each NoteInfo in turn.
	 */
	public synchronized ArrayList<NoteData> selectStickiesByBoardIdOrderBySort(long screenId, boolean sortAscend) {
		ArrayList<NoteInfo> noteInfos = selectStickiesByScreenIdOrderBySort(screenId, sortAscend);
		ArrayList<NoteData> noteDatas = new ArrayList<NoteData>();
		for (NoteInfo info : noteInfos) {
			noteDatas.add(NoteData.convertFromNoteInfo(info));
		}
		return noteDatas;
	}

	/**
	 * The inner join on Sort leaves out notes that have no Sort row. sortAscend picks ASC or DESC
	 * on SO.sort_order.
	 */
	public synchronized ArrayList<NoteInfo> selectStickiesByScreenIdOrderBySort(long screenId, boolean sortAscend) {
		ArrayList<NoteInfo> result = new ArrayList<NoteInfo>();
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		try {
			// The base query ends with a space, so "ORDER by" can be appended directly.
			String query = SELECT_STICKY_BY_SCREEN_ID_ORDER_BY_SORT + "ORDER by SO.sort_order ";
			if (sortAscend) {
				query += "ASC";
			} else {
				query += "DESC";
			}
			Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(screenId) });
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				long createTime = cursor.getLong(1);
				long updateTime = cursor.getLong(2);
				String text = cursor.getString(3);
				String title = cursor.getString(4);
				float x = (float) cursor.getDouble(5);
				float y = (float) cursor.getDouble(6);
				float width = (float) cursor.getDouble(7);
				float height = (float) cursor.getDouble(8);
				int bgColor = (int) cursor.getLong(9);
				int bgType = (int) cursor.getLong(10);
				float textSize = (float) cursor.getDouble(11);
				int textColor = (int) cursor.getLong(12);
				// Index 13 is the last column read. A.selection at 14 and SO.sort_order at 15 are
				// skipped, and the last constructor argument is 0.
				int align = (int) cursor.getLong(13);
				result.add(new NoteInfo(id, createTime, updateTime, text, title, x, y, width, height, bgColor, bgType, textSize, textColor, align,
						0));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select:" + e.getMessage());
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	/**
	 * Not synchronized itself, but it calls the synchronized overload with createAscend true and
	 * then converts each result.
	 */
	public ArrayList<NoteData> selectAllStickies() {
		ArrayList<NoteData> noteDatas = new ArrayList<NoteData>();
		ArrayList<NoteInfo> noteInfos = selectAllStickies(true);
		for (NoteInfo info : noteInfos) {
			noteDatas.add(NoteData.convertFromNoteInfo(info));
		}
		return noteDatas;
	}

	/**
	 * Left outer joins keep notes that lack a Positions, Attributes or Sort row; those columns
	 * come back NULL. It covers notes on every screen.
	 */
	public synchronized ArrayList<NoteInfo> selectAllStickies(boolean createAscend) {
		ArrayList<NoteInfo> result = new ArrayList<NoteInfo>();
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		try {
			String query = SELECT_JOINED;
			if (createAscend) {
				// The leading space is needed because SELECT_JOINED ends without one.
				query += " ORDER by S.create_time ASC";
			} else {
				query += " ORDER by S.update_time ASC";
			}
			Cursor cursor = sqLiteDatabase.rawQuery(query, null);
			boolean next = cursor.moveToFirst();
			while (next) {
				long id = cursor.getLong(0);
				long createTime = cursor.getLong(1);
				long updateTime = cursor.getLong(2);
				String text = cursor.getString(3);
				String title = cursor.getString(4);
				float x = (float) cursor.getDouble(5);
				float y = (float) cursor.getDouble(6);
				float width = (float) cursor.getDouble(7);
				float height = (float) cursor.getDouble(8);
				int bgColor = (int) cursor.getLong(9);
				int bgType = (int) cursor.getLong(10);
				float textSize = (float) cursor.getDouble(11);
				int textColor = (int) cursor.getLong(12);
				int align = (int) cursor.getLong(13);
				// Unlike the screen-scoped queries, this one does read A.selection and pass it
				// through.
				int selection = (int) cursor.getLong(14);
				result.add(new NoteInfo(id, createTime, updateTime, text, title, x, y, width, height, bgColor, bgType, textSize, textColor, align,
						selection));
				next = cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select:" + e.getMessage());
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	public synchronized ArrayList<NoteInfo> selectAllStickiesBySort(boolean sortAscend) {
		ArrayList<NoteInfo> result = new ArrayList<NoteInfo>();
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		try {
			// SQLite places NULL first in ascending order, so notes with no Sort row come first
			// when sortAscend is true and last when it is false.
			String query = SELECT_JOINED + " ORDER by SO.sort_order ";
			if (sortAscend) {
				query += "ASC";
			} else {
				query += "DESC";
			}
			// Logs the full SQL text at info level on every call.
			Log.i(TAG, query);
			Cursor cursor = sqLiteDatabase.rawQuery(query, null);
			boolean next = cursor.moveToFirst();
			while (next) {
				long id = cursor.getLong(0);
				long createTime = cursor.getLong(1);
				long updateTime = cursor.getLong(2);
				String text = cursor.getString(3);
				String title = cursor.getString(4);
				float x = (float) cursor.getDouble(5);
				float y = (float) cursor.getDouble(6);
				float width = (float) cursor.getDouble(7);
				float height = (float) cursor.getDouble(8);
				int bgColor = (int) cursor.getLong(9);
				int bgType = (int) cursor.getLong(10);
				float textSize = (float) cursor.getDouble(11);
				int textColor = (int) cursor.getLong(12);
				int align = (int) cursor.getLong(13);
				int selection = (int) cursor.getLong(14);
				result.add(new NoteInfo(id, createTime, updateTime, text, title, x, y, width, height, bgColor, bgType, textSize, textColor, align,
						selection));
				next = cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed Select:" + e.getMessage());
		} finally {
			sqLiteDatabase.close();
		}
		return result;
	}

	/**
	 * Low-level binder for a statement the caller compiled from INSERT_STICKY. It does not open or
	 * close any handle, and any SQLException reaches the caller.
	 */
	public synchronized long insertSticky(SQLiteStatement sqLiteStatement, String text, String title, long createTime, long updateTime)
			throws SQLException {
		sqLiteStatement.bindLong(1, createTime);
		sqLiteStatement.bindLong(2, updateTime);
		sqLiteStatement.bindString(3, text);
		sqLiteStatement.bindString(4, title);
		return sqLiteStatement.executeInsert();
	}

	/**
	 * The bind order matches UPDATE_STICKY, with the id last for the where clause. The statement
	 * is run with executeInsert.
	 */
	public synchronized long updateSticky(SQLiteStatement sqLiteStatement, long noteId, String text, String title, long updateTime) {
		sqLiteStatement.bindLong(1, updateTime);
		sqLiteStatement.bindString(2, text);
		sqLiteStatement.bindString(3, title);
		sqLiteStatement.bindLong(4, noteId);
		return sqLiteStatement.executeInsert();
	}

	/**
	 * Float coordinates are widened to double for the REAL binds. The note id goes first, to match
	 * INSERT_POSITION.
	 */
	public synchronized long insertPosition(SQLiteStatement sqLiteStatement, long noteId, float x, float y, float width, float height) {
		sqLiteStatement.bindLong(1, noteId);
		sqLiteStatement.bindDouble(2, x);
		sqLiteStatement.bindDouble(3, y);
		sqLiteStatement.bindDouble(4, width);
		sqLiteStatement.bindDouble(5, height);
		return sqLiteStatement.executeInsert();
	}

	public synchronized void updatePosition(SQLiteStatement sqLiteStatement, long noteId, float x, float y, float width, float height) {
		sqLiteStatement.bindDouble(1, x);
		sqLiteStatement.bindDouble(2, y);
		sqLiteStatement.bindDouble(3, width);
		sqLiteStatement.bindDouble(4, height);
		sqLiteStatement.bindLong(5, noteId);
		sqLiteStatement.execute();
	}

	/**
	 * align is bound as the constant 0 at index 6. There is no parameter for it.
	 */
	public synchronized long insertAttr(SQLiteStatement sqLiteStatement, long noteId, int bgColor, int bgType, float textSize, int textColor) {
		sqLiteStatement.bindLong(1, noteId);
		sqLiteStatement.bindLong(2, bgColor);
		sqLiteStatement.bindLong(3, bgType);
		sqLiteStatement.bindDouble(4, textSize);
		sqLiteStatement.bindLong(5, textColor);
		sqLiteStatement.bindLong(6, 0);
		return sqLiteStatement.executeInsert();
	}

	/**
	 * The same attribute values as insertAttr, but align (index 5) is again fixed at 0 and the
	 * note id moves to index 6 for the where clause.
	 */
	public synchronized void updateAttr(SQLiteStatement sqLiteStatement, long noteId, int bgColor, int bgType, float textSize, int textColor) {
		sqLiteStatement.bindLong(1, bgColor);
		sqLiteStatement.bindLong(2, bgType);
		sqLiteStatement.bindDouble(3, textSize);
		sqLiteStatement.bindLong(4, textColor);
		sqLiteStatement.bindLong(5, 0);
		sqLiteStatement.bindLong(6, noteId);
		sqLiteStatement.execute();
	}

	/**
	 * Meant for a statement compiled from INSERT_WIDGET: the widget id fills id and the note id
	 * fills sticky_id.
	 */
	public synchronized long insertWidget(SQLiteStatement sqLiteStatement, long widgetId, long noteId) {
		sqLiteStatement.bindLong(1, widgetId);
		sqLiteStatement.bindLong(2, noteId);
		return sqLiteStatement.executeInsert();
	}

	/**
	 * The noteId argument fills the SET column and widgetId the where clause, following
	 * UPDATE_WIDGET's placeholder order.
	 */
	public synchronized void updateWidget(SQLiteStatement sqLiteStatement, int noteId, int widgetId) {
		sqLiteStatement.bindLong(1, noteId);
		sqLiteStatement.bindLong(2, widgetId);
		sqLiteStatement.execute();
	}

	/**
	 * This is the pattern the write methods below follow: open a writable handle, queue the
	 * compiled statements, execute them, and close the helper. The return value is whatever
	 * execute reports.
	 */
	public synchronized boolean updateScreen(ScreenInfo screenInfo) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.updateScreen(screenInfo))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	public synchronized boolean updateBoard(BoardData boardData) {
		return updateScreen(BoardData.convertBoardData2ScreenInfo(boardData));
	}

	/**
	 * Two statements go in one batch: the note's relation row moves to screenId, then its
	 * sort_order is set to its update time.
	 */
	public synchronized boolean updateStickyScreenRels(NoteInfo noteInfo, long screenId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.updateStickyScreenRels(noteInfo, screenId))
				.compile(SQLCompiler.updateSortByUpdateTime(noteInfo))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Moves every note from oldScreenId to newScreenId. Neither screen's own row, nor its
	 * ScreenSort row, is changed.
	 */
	public synchronized boolean updateStickyScreenRelsByScreenId(long oldScreenId,
			long newScreenId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.updateStickyScreenRelsByScreenId(oldScreenId,
						newScreenId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Writes the Stickies, Positions and Attributes rows in one batch. An UPDATE that finds no row
	 * for the note changes nothing and adds no row.
	 */
	public synchronized boolean updateSticky(NoteInfo noteInfo) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.updateSticky(noteInfo))
				.compile(SQLCompiler.updatePosition(noteInfo))
				.compile(SQLCompiler.updateAttr(noteInfo))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Removes only the Stickies row, as SQLCompiler.deleteSticky describes.
	 */
	public synchronized boolean deleteSticky(long stickyId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.deleteSticky(stickyId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	public synchronized boolean deleteWidget(long stickyId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.deleteWidget(stickyId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Deletes the Screens row alone; its notes and relation rows stay.
	 */
	public synchronized boolean deleteScreen(long screenId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.deleteScreen(screenId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	public synchronized boolean deleteBoard(long screenId) {
		return deleteScreen(screenId);
	}

	public synchronized boolean deleteBoardAndStickiesByScreenId(long screenId) {
		return deleteScreenAndStickiesByScreenId(screenId);
	}

	/**
	 * The order matters. The screen row goes first, then the notes found through the EXISTS
	 * subquery, then the relation rows. If the last two were swapped, the subquery would find no
	 * relations and the notes would stay.
	 */
	public synchronized boolean deleteScreenAndStickiesByScreenId(long screenId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.deleteScreen(screenId))
				.compile(SQLCompiler.deleteStickyByScreenId(screenId))
				.compile(SQLCompiler.deleteStickyScreenRelsByScreenId(screenId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Removes the relation row for this note, leaving it on no screen.
	 */
	public synchronized boolean deleteStickyScreenRelByStickyId(long stickyId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.deleteStickyScreenRels(stickyId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Runs one statement with no placeholders, so it gets an empty bind array. It changes only the
	 * Screens row in sqlite_sequence.
	 */
	public synchronized boolean resetScreenAutoIncrementValues() {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(new SQLiteStatementHelper(_RESET_SCREEN_AUTOINCREMENT,
				new SparseArray<Object>(), false))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Deletes one Widgets row by widget id.
	 */
	public synchronized boolean deleteWidgetByWidgetIdAndType(int widgetId) {
		boolean result;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		result = new SQLiteStmtManager(sqLiteDatabase)
				.compile(SQLCompiler.deleteWidgetByWidgetIdAndType(widgetId))
				.execute(sqLiteDatabase);
		mHelper.close();
		return result;
	}

	/**
	 * Works in two phases. The Stickies row is inserted first to get its id. Only if that id is
	 * not -1 is it written into noteInfo, and then the Positions, Attributes, relation and Sort
	 * rows are added in a second batch. Because the phases run as separate executes, a failure in
	 * the second leaves the Stickies row in place. Returns the new id, or -1.
	 */
	public synchronized long addNewSticky(NoteInfo noteInfo, long screenId) {
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		SQLiteStmtManager manager = new SQLiteStmtManager(sqLiteDatabase);
		SQLiteStatementHelper insert = SQLCompiler.insertSticky(noteInfo);
		manager.compile(insert).execute(sqLiteDatabase);
		// The id comes from the helper object after execute, not from the SQLiteStmtManager.
		long insertId = insert.getLastInsertId();
		if (insertId != -1) {
			noteInfo.setId(insertId);
			sqLiteDatabase = mHelper.getWritableDatabase();
			// A new writable handle is fetched and the manager is re-initialised on it before the
			// second batch is queued.
			manager.init(sqLiteDatabase);
			manager.compile(SQLCompiler.insertPosition(noteInfo))
				.compile(SQLCompiler.insertAttr(noteInfo))
				.compile(SQLCompiler.insertStickyScreenRels(noteInfo, screenId))
				.compile(SQLCompiler.insertSort(noteInfo))
				.execute(sqLiteDatabase);
		}
		mHelper.close();
		return insertId;
	}

	public synchronized long addNewNote(NoteData note, long screenId) {
		return addNewSticky(NoteData.convertFromNoteData(note), screenId);
	}

	/**
	 * Places the note in a grid before inserting it. The grid size comes from the number of notes
	 * already on the screen.
	 */
	public synchronized long addNewNoteWithAutoPosition(NoteData note,
			long screenId, int displayWidth, int displayHeight, int actionBarHeight) {
		long stickyCount = selectStickiesCountByScreenId(screenId);
		// This is the ceiling of sqrt(count + 1). With 4 notes, sqrt(5) is about 2.236, which
		// truncates to 2; the fraction is above 0, so the grid is 3 by 3. With 3 notes, sqrt(4) is
		// exactly 2 and the grid stays 2 by 2.
		int stickyUnitCount = (int) Math.sqrt(stickyCount + 1);
		if (Math.sqrt(stickyCount + 1) - stickyUnitCount > 0) {
			stickyUnitCount++;
		}
		// place the note in a random cell of a square grid sized to the note count
		int x = (int) (((int) (Math.random() * stickyUnitCount) + 0.5f)
				/ stickyUnitCount * displayWidth - note.mSize.x / 2);
		// Rows use the height left after actionBarHeight, and y is not offset by the note's
		// height. With 3 cells, row 1 and 1200 - 120 = 1080 pixels, y is 540.
		int y = (int) (((int) (Math.random() * stickyUnitCount) + 0.5f)
				/ stickyUnitCount * (displayHeight - actionBarHeight));
		// Writes the position into the caller's NoteData. Only x is clamped at 0, for the case
		// where half the note's width is more than the cell's centre.
		note.mPosition.set(x < 0 ? 0 : x, y);
		return addNewSticky(NoteData.convertFromNoteData(note), screenId);
	}

	/**
	 * Each note's list index becomes its sort_order, so [A, B, C] stores 0, 1 and 2. All
	 * statements run in one batch.
	 */
	public synchronized void updateSort(List<NoteInfo> noteInfoList) {
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		SQLiteStmtManager manager = new SQLiteStmtManager(sqLiteDatabase);
		for (int i = 0, n = noteInfoList.size(); i < n; i++) {
			manager.compile(SQLCompiler.updateSort(noteInfoList.get(i), i));
		}
		manager.execute(sqLiteDatabase);
	}

	public synchronized void updateSortByNoteData(List<NoteData> notes) {
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		SQLiteStmtManager manager = new SQLiteStmtManager(sqLiteDatabase);
		// The index still advances past null entries, so [A, null, C] stores A=0 and C=2.
		for (int i = 0, n = notes.size(); i < n; i++) {
			if (notes.get(i) != null) {
				manager.compile(SQLCompiler.updateSort(NoteData.convertFromNoteData(notes.get(i)), i));
			}
		}
		manager.execute(sqLiteDatabase);
		mHelper.close();
	}

	/**
	 * Each screen's list index becomes its ScreenSort order. These are UPDATEs, so screens without
	 * a ScreenSort row are not given one.
	 */
	public synchronized void updateScreenSort(List<ScreenInfo> screenInfoList) {
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		SQLiteStmtManager manager = new SQLiteStmtManager(sqLiteDatabase);
		for (int i = 0, n = screenInfoList.size(); i < n; i++) {
			manager.compile(SQLCompiler.updateScreenSort(screenInfoList.get(i), i));
		}
		manager.execute(sqLiteDatabase);
		mHelper.close();
	}

	/**
	 * Converts each board and hands the list to updateScreenSort, so boards keep their list order.
	 */
	public synchronized void updateBoardSort(List<BoardData> boardList) {
		ArrayList<ScreenInfo> screenList = new ArrayList<ScreenInfo>();
		for (BoardData boardData : boardList) {
			screenList.add(BoardData.convertBoardData2ScreenInfo(boardData));
		}

		updateScreenSort(screenList);
	}

	/**
	 * Tries INSERT OR REPLACE inside a transaction. On an SQLException, the transaction ends
	 * without being marked successful, the handle is closed, and updateWidget runs instead. In
	 * that case the method returns -1 even if the update works.
	 */
	public synchronized long insertDuplicateUpdateWidget(int widgetId, long noteId) {
		long result = -1;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		// The statement is compiled before the try block, so an error while compiling reaches the
		// caller, and no update is attempted.
		SQLiteStatement insert = sqLiteDatabase.compileStatement(INSERT_WIDGET);
		try {
			sqLiteDatabase.beginTransaction();
			result = insertWidget(insert, widgetId, noteId);
			sqLiteDatabase.setTransactionSuccessful();
			// The transaction is ended and the handle closed on the success path. The catch block
			// repeats both steps for the failure path.
			sqLiteDatabase.endTransaction();
			sqLiteDatabase.close();
		} catch (SQLException e) {
			sqLiteDatabase.endTransaction();
			sqLiteDatabase.close();
			updateWidget(widgetId, noteId);
		}
		mHelper.close();
		return result;
	}

	/**
	 * Repoints an existing widget row at noteId. The handle and then the helper are closed
	 * afterwards.
	 */
	public synchronized void updateWidget(int widgetId, long noteId) {
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		new SQLiteStmtManager(sqLiteDatabase).compile(SQLCompiler.updateWidget(widgetId, noteId)).execute(sqLiteDatabase);
		sqLiteDatabase.close();
		mHelper.close();
	}

	/**
	 * Not synchronized itself. It relies on the synchronized selectScreens and converts each
	 * ScreenInfo to a BoardData.
	 */
	public ArrayList<BoardData> selectBoards() {
		ArrayList<BoardData> boardDataList = new ArrayList<BoardData>();
		ArrayList<ScreenInfo> screenInfoList = selectScreens();
		for (ScreenInfo screenInfo : screenInfoList) {
			boardDataList.add(BoardData.convertScreenInfo2BoardData(screenInfo));
		}
		return boardDataList;
	}

	/**
	 * Lists screens by create_time. Only the id and name columns are read, and the id is read as
	 * an int.
	 */
	public synchronized ArrayList<ScreenInfo> selectScreens() {
		ArrayList<ScreenInfo> screenInfoList = new ArrayList<ScreenInfo>();
		// Calls the helper directly rather than the version-checking getReadableDatabase wrapper.
		SQLiteDatabase sqLiteDatabase = mHelper.getReadableDatabase();
		// rawQuery is called before the try block, so an SQLException from the query itself
		// reaches the caller.
		Cursor cursor = sqLiteDatabase.rawQuery(SELECT_SCREEN, null);
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String name = cursor.getString(1);
				ScreenInfo screenInfo = new ScreenInfo(name);
				screenInfo.setScreenId(id);
				screenInfoList.add(screenInfo);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed select screens");
			sqLiteDatabase.close();
		}
		mHelper.close();
		return screenInfoList;
	}

	/**
	 * Board-named form of selectScreensBySort, converting each result in order.
	 */
	public ArrayList<BoardData> selectBoardsBySort() {
		ArrayList<BoardData> boardDataList = new ArrayList<BoardData>();
		ArrayList<ScreenInfo> screenInfoList = selectScreensBySort();
		for (ScreenInfo screenInfo : screenInfoList) {
			boardDataList.add(BoardData.convertScreenInfo2BoardData(screenInfo));
		}
		return boardDataList;
	}

	/**
	 * The left outer join keeps screens that have no ScreenSort row. Their NULL sort_order puts
	 * them first under this ascending ORDER BY.
	 */
	public synchronized ArrayList<ScreenInfo> selectScreensBySort() {
		ArrayList<ScreenInfo> screenInfoList = new ArrayList<ScreenInfo>();
		SQLiteDatabase sqLiteDatabase = mHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(SELECT_SCREEN_BY_SORT, null);
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String name = cursor.getString(1);
				ScreenInfo screenInfo = new ScreenInfo(name);
				screenInfo.setScreenId(id);
				screenInfoList.add(screenInfo);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed select screens");
			sqLiteDatabase.close();
		}
		mHelper.close();
		return screenInfoList;
	}

	public synchronized BoardData selectBoardByStickyId(long stickyId) {
		return BoardData.convertScreenInfo2BoardData(selectScreenByStickyId(stickyId));
	}

	/**
	 * Returns null when the note has no relation row. Because the WHERE clause tests the joined
	 * table, only screens with a matching relation come back, and if there are several, the last
	 * one read wins.
	 */
	public synchronized ScreenInfo selectScreenByStickyId(long stickyId) {
		SQLiteDatabase sqLiteDatabase = mHelper.getReadableDatabase();
		ScreenInfo screenInfo = null;
		Cursor cursor = sqLiteDatabase.rawQuery(SELECT_SCREEN_BY_STICKY_ID, new String[] { String.valueOf(stickyId) });
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String name = cursor.getString(1);
				screenInfo = new ScreenInfo(name);
				screenInfo.setScreenId(id);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "Failed select screen by sticky id");
		}
		sqLiteDatabase.close();
		mHelper.close();
		return screenInfo;
	}

	/**
	 * Returns the new screen id, or -1. After a successful insert, a ScreenSort row with order
	 * 1000 is added, unless one already exists for that id. If the insert fails, only the helper
	 * is closed.
	 */
	public synchronized long insertScreen(ScreenInfo screenInfo) {
		long result = -1;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		SQLiteStmtManager manager = new SQLiteStmtManager(sqLiteDatabase);
		SQLiteStatementHelper insert = SQLCompiler.insertScreen(screenInfo);
		if (manager.compile(insert).execute(sqLiteDatabase, false)) {
			result = insert.getLastInsertId();
			// After updateScreenSort has stored indexes 0..n-1 for n of 1000 screens or fewer, a
			// screen added here with order 1000 comes after all of them.
			new SQLiteStmtManager(sqLiteDatabase)
					.compile(SQLCompiler.insertScreenSort(result, 1000L))
					.execute(sqLiteDatabase);
		} else {
			mHelper.close();
		}
		return result;
	}

	/**
	 * Same flow as insertScreen, but the caller's screen id is inserted explicitly instead of
	 * being generated.
	 */
	public synchronized long insertScreenWithId(ScreenInfo screenInfo) {
		long result = -1;
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		SQLiteStmtManager manager = new SQLiteStmtManager(sqLiteDatabase);
		SQLiteStatementHelper insert = SQLCompiler.insertScreenWithId(screenInfo);
		if (manager.compile(insert).execute(sqLiteDatabase, false)) {
			result = insert.getLastInsertId();
			new SQLiteStmtManager(sqLiteDatabase)
					.compile(SQLCompiler.insertScreenSort(result, 1000L))
					.execute(sqLiteDatabase);
		} else {
			mHelper.close();
		}
		return result;
	}

	/**
	 * Passes a writable handle to StickyDaoHelper.debug and does not close it.
	 */
	public synchronized void debugUpdate() {
		SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
		StickyDaoHelper.debug(sqLiteDatabase);
	}

	/**
	 * Converts the NoteData and discards the boolean that updateSticky returns.
	 */
	public synchronized void updateNote(NoteData note) {
		updateSticky(NoteData.convertFromNoteData(note));
	}

	/**
	 * Converts the board, inserts it, and discards the new screen id.
	 */
	public synchronized void insertBoard(BoardData boardData) {
		insertScreen(BoardData.convertBoardData2ScreenInfo(boardData));
	}

	/**
	 * Deletes by the note's mId through deleteSticky, so only the Stickies row is removed.
	 */
	public synchronized void deleteNote(NoteData note) {
		deleteSticky(note.mId);
	}

	/**
	 * Shared by all instances. It stays null until the first constructor run fills it with the
	 * result of the preference-file check.
	 */
	private static Boolean sIsExistPastPreference = null;

	/**
	 * The constructor sets this to false whenever the first flag is true, and otherwise to the
	 * result of the second preference-file check.
	 */
	private static Boolean sIsExistPastPreference4SamsungDevice = null;

	/**
	 * The columns come back in a fixed order. Indexes 0 to 4 are the Stickies columns, 5 to 8 the
	 * position, 9 to 14 the attributes including selection, and 15 is sort_order. The cursor loops
	 * rely on these indexes.
	 */
	private static final String SELECT_JOINED = "SELECT S.id, S.create_time, S.update_time, S.text, S.title, "
			+ "P.x, P.y, P.width, P.height,"
			+ "A.bg_color, A.bg_type, A.text_size, A.text_color, A.align, A.selection, "
			+ "SO.sort_order"
			+ " FROM Stickies AS S left outer join Positions AS P on S.id=P.sticky_id"
			+ " left outer join Attributes AS A on S.id=A.sticky_id"
			+ " left outer join Sort AS SO on S.id=SO.sticky_id";

	private static final String SELECT_JOINED_BY_SORT = "SELECT S.id, S.create_time, S.update_time, S.text, S.title, "
			+ "P.x, P.y, P.width, P.height,"
			+ "A.bg_color, A.bg_type, A.text_size, A.text_color, A.align, A.selection, "
			+ "SO.sort_order"
			+ " FROM Stickies AS S left outer join Positions AS P on S.id=P.sticky_id"
			+ " left outer join Attributes AS A on S.id=A.sticky_id"
			+ " left outer join Sort AS SO on S.id=SO.sticky_id";

	/**
	 * The WHERE test on W.id leaves only notes that have that widget. The create_time order
	 * decides which row is read last.
	 */
	private static final String SELECT_JOINED_BY_WIDGET_ID_AND_TYPE = "SELECT S.id, S.create_time, S.update_time, S.text, S.title, "
			+ "P.x, P.y, P.width, P.height,"
			+ "A.bg_color, A.bg_type, A.text_size, A.text_color, A.align, A.selection"
			+ " FROM Stickies AS S left outer join Positions AS P on S.id=P.sticky_id"
			+ " left outer join Attributes AS A on S.id=A.sticky_id"
			+ " left outer join Widgets AS W on S.id=W.sticky_id"
			+ " WHERE W.id=?"
			+ " ORDER by S.create_time ASC";

	private static final String SELECT_STICKY = "SELECT id, create_time, update_time, text, title"
			+ " FROM Stickies"
			+ " ORDER by create_time ASC";

	private static final String SELECT_POSITION = "SELECT x, y, width, height"
			+ " FROM Positions"
			+ " WHERE sticky_id=?";

	private static final String SELECT_ATTR = "SELECT bg_color, bg_type, text_size, text_color, align, selection"
			+ " FROM Attributes"
			+ " WHERE sticky_id=?";

	/**
	 * Column 0 is the widget id and column 1 the note id. selectWidgets uses them as the key and
	 * the value.
	 */
	private static final String SELECT_WIDGET = "SELECT id, sticky_id"
			+ " FROM Widgets";

	private static final String SELECT_SCREEN = "SELECT id, name, create_time, update_time"
			+ " FROM Screens"
			+ " ORDER by create_time ASC";

	/**
	 * Left outer join, so screens without a ScreenSort row still appear, with a NULL order.
	 */
	private static final String SELECT_SCREEN_BY_SORT = "SELECT SC.id, SC.name, SC.create_time, SC.update_time, SS.sort_order"
			+ " FROM Screens AS SC left outer join ScreenSort AS SS on SC.id=SS.screen_id"
			+ " ORDER BY SS.sort_order";

	/**
	 * Returns the screen or screens linked to one note through Sticky_Screen_Rels.
	 */
	private static final String SELECT_SCREEN_BY_STICKY_ID = "SELECT Screens.id, Screens.name, Screens.create_time, Screens.update_time"
			+ " FROM Screens left outer join Sticky_Screen_Rels on Sticky_Screen_Rels.screen_id=Screens.id"
			+ " WHERE Sticky_Screen_Rels.sticky_id=?";

	/**
	 * Inner joins leave out notes that are missing a Positions or Attributes row. The trailing
	 * space lets callers append an ORDER clause.
	 */
	private static final String SELECT_STICKY_BY_SCREEN_ID = "SELECT S.id, S.create_time, S.update_time, S.text, S.title, "
			+ "P.x, P.y, P.width, P.height, "
			+ "A.bg_color, A.bg_type, A.text_size, A.text_color, A.align, A.selection"
			+ " FROM Stickies AS S JOIN Positions AS P on S.id=P.sticky_id"
			+ " JOIN Attributes AS A on S.id=A.sticky_id"
			+ " JOIN Sticky_Screen_Rels AS SSR on SSR.screen_id=?"
			+ " WHERE S.id=SSR.sticky_id ";

	/**
	 * Like SELECT_STICKY_BY_SCREEN_ID, but it also needs a Sort row and returns sort_order as
	 * column 15.
	 */
	private static final String SELECT_STICKY_BY_SCREEN_ID_ORDER_BY_SORT = "SELECT S.id, S.create_time, S.update_time, S.text, S.title, "
			+ "P.x, P.y, P.width, P.height, "
			+ "A.bg_color, A.bg_type, A.text_size, A.text_color, A.align, A.selection, "
			+ "SO.sort_order"
			+ " FROM Stickies AS S JOIN Positions AS P on S.id=P.sticky_id"
			+ " JOIN Attributes AS A on S.id=A.sticky_id"
			+ " JOIN Sticky_Screen_Rels AS SSR on SSR.screen_id=?"
			+ " JOIN Sort AS SO on S.id=SO.sticky_id"
			+ " WHERE S.id=SSR.sticky_id ";

	/**
	 * Counts a screen's notes through the relation table. A note counts even if it has no
	 * Positions or Attributes row.
	 */
	private static final String SELECT_STICKY_COUNT_BY_SCREEN_ID = "SELECT COUNT(S.id)"
			+ " FROM Stickies AS S JOIN Sticky_Screen_Rels AS SSR on SSR.screen_id=?"
			+ " WHERE S.id=SSR.sticky_id ";

	private static final String SELECT_WIDGET_BY_WIDGET_ID = "SELECT sticky_id FROM Widgets WHERE id=?";

	private static final String SELECT_WIDGET_BY_STICKY_ID = "SELECT id FROM Widgets WHERE sticky_id=?";

	private static final String INSERT_STICKY = "INSERT INTO Stickies (create_time, update_time, text, title) VALUES(?, ?, ?, ?)";

	private static final String INSERT_POSITION = "INSERT INTO Positions (sticky_id, x, y, width, height) VALUES(?, ?, ?, ?, ?);";

	private static final String INSERT_ATTR = "INSERT INTO Attributes (sticky_id, bg_color, bg_type, text_size, text_color, align) VALUES(?, ?, ?, ?, ?, ?)";

	/**
	 * OR REPLACE means an existing row with the same widget id is swapped for the new one instead
	 * of raising a conflict.
	 */
	private static final String INSERT_WIDGET = "INSERT OR REPLACE INTO Widgets (id, sticky_id) VALUES(?, ?)";

	private static final String INSERT_SCREEN = "INSERT INTO Screens (name, create_time, update_time) VALUES(?, ?, ?)";

	private static final String INSERT_SCREEN_WITH_ID = "INSERT INTO Screens (id, name, create_time, update_time) VALUES(?, ?, ?, ?)";

	private static final String INSERT_STICKY_SCREEN_REL = "INSERT INTO Sticky_Screen_Rels (sticky_id, screen_id) VALUES(?, ?)";

	private static final String INSERT_SORT = "INSERT INTO Sort (sticky_id, sort_order) VALUES(?, ?)";

	/**
	 * OR IGNORE means a screen that already has an order keeps it.
	 */
	private static final String INSERT_SCREEN_SORT = "INSERT OR IGNORE INTO ScreenSort (screen_id, sort_order) VALUES(?, ?)";

	private static final String UPDATE_STICKY = "UPDATE Stickies SET update_time=?, text=?, title=? where id=?";

	private static final String UPDATE_POSITION = "UPDATE Positions SET x=?, y=?, width=?, height=? where sticky_id=?";

	private static final String UPDATE_ATTR = "UPDATE Attributes SET bg_color=?, bg_type=?, text_size=?, text_color=?, align=? where sticky_id=?";

	private static final String UPDATE_WIDGET = "UPDATE Widgets SET sticky_id=? where id=?";

	private static final String UPDATE_SCREEN = "UPDATE Screens SET name=?, update_time=? where id=?";

	private static final String UPDATE_STICKY_SCREEN_REL = "UPDATE Sticky_Screen_Rels SET screen_id=? WHERE sticky_id=?";

	/**
	 * Moves the relation rows in bulk from one screen id to another.
	 */
	private static final String UPDATE_STICKY_SCREEN_REL_BY_SCREEN_ID = "UPDATE Sticky_Screen_Rels SET screen_id=? WHERE screen_id=?";

	private static final String UPDATE_SORT = "UPDATE Sort SET sort_order=? where sticky_id=?";

	private static final String UPDATE_SCREEN_SORT = "UPDATE ScreenSort SET sort_order=? where screen_id=?";

	private static final String DELETE_STICKY = "DELETE FROM Stickies WHERE id=?";

	private static final String DELETE_WIDGET = "DELETE FROM Widgets WHERE sticky_id=?";

	private static final String DELETE_POSITION = "DELETE FROM Positions WHERE sticky_id=?";

	private static final String DELETE_ATTR = "DELETE FROM Attributes WHERE sticky_id=?";

	private static final String DELETE_SCREEN_SORT = "DELETE FROM ScreenSort WHERE screen_id=?";

	private static final String DELETE_SCREEN = "DELETE FROM Screens WHERE id=?";

	/**
	 * Deletes each Stickies row that has a relation to the given screen. The ? is bound inside the
	 * subquery.
	 */
	private static final String DELETE_STICKY_BY_SCREEN_ID = "DELETE FROM Stickies"
			+ " WHERE EXISTS (SELECT SS.sticky_id FROM Sticky_Screen_Rels AS SS"
			+ " WHERE Stickies.id=SS.sticky_id AND SS.screen_id=?)";

	private static final String DELETE_STICKY_SCREEN_REL_BY_STICKY_ID = "DELETE FROM Sticky_Screen_Rels WHERE sticky_id=?";

	private static final String DELETE_STICKY_SCREEN_REL_BY_SCREEN_ID = "DELETE FROM Sticky_Screen_Rels WHERE screen_id=?";

	private static final String DELETE_WIDGET_BY_WIDGET_ID_AND_TYPE = "DELETE FROM Widgets WHERE id=?";

	/**
	 * Sets the stored AUTOINCREMENT counter for the Screens table to 0.
	 */
	private static final String _RESET_SCREEN_AUTOINCREMENT = "update sqlite_sequence set seq=0 where name='Screens'";
}
