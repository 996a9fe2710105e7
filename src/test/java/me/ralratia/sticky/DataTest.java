/*
 * Robolectric tests that write the note and board models through StickyDaoUtils and read them
 * back. The note test sets every styled field, adds the note to the first board from
 * selectBoardsBySort, and compares the row read back by selectStickiesByBoardId using
 * shallowEquals and both timestamps. The board test inserts a board, renames it with updateBoard,
 * and checks that the rename replaced the row rather than adding one.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;

/** The note and board models as the screens store them through the DAO. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void noteWrittenThroughTheDaoReadsBackEqual() {
        StickyDaoUtils dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        // A fresh store already has one board, as the second test's count of two after a single
        // insert shows. The note goes on the board at index 0.
        long board = dao.selectBoardsBySort().get(0).mId;
        NoteData note = new NoteData(RuntimeEnvironment.getApplication());
        note.mContent = "line 1\nline 2";
        note.mTextSize = 18f;
        note.mTextColor = 0xFF123456;
        note.mBackgroundColor = 0xFFCFFECD;
        note.mAlpha = 128;
        note.mNoteShape = 3;
        note.mAlign = 2;
        note.mPosition.set(40, 70);
        note.mSize.set(300, 200);
        // addNewNote returns the new row id. Storing it back gives the in-memory note the same id
        // as the row that is read back.
        note.mId = dao.addNewNote(note, board);

        NoteData read = dao.selectStickiesByBoardId(board, true).get(0);
        assertTrue(note.shallowEquals(read));
        assertEquals(note.mCreatedTime, read.mCreatedTime);
        assertEquals(note.mModifiedTime, read.mModifiedTime);
    }

    @Test
    public void boardKeepsItsIdThroughTheScreenModel() {
        StickyDaoUtils dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        BoardData added = new BoardData();
        added.mName = "work";
        dao.insertBoard(added);
        // Index 1 is the new board, which sorts after the board that already existed.
        BoardData stored = dao.selectBoardsBySort().get(1);
        assertEquals("work", stored.mName);

        stored.mName = "home";
        dao.updateBoard(stored);
        assertEquals("home", dao.selectBoardsBySort().get(1).mName);
        // There are still two boards after the rename, so updateBoard changed the stored row
        // instead of inserting another.
        assertEquals(2, dao.selectBoardsBySort().size());
    }
}
