/*
 * Thin layer over the shared StickyDaoUtils for notes: each method forwards its arguments to a
 * single call and returns what that call gives, and every instance works on the same utils.
 */
package me.ralratia.sticky.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.data.NoteInfo;

public class NoteDaoPipe extends DaoPipe {

    public NoteDaoPipe(Context context){
        super(context);
    }

    public void insert(NoteInfo note, long screenId){
        getDaoUtils().addNewSticky(note, screenId);
    }

    /**
     * The overloads without a flag pass false, so notes come in update time order.
     */
    public ArrayList<NoteInfo> select(){
        return getDaoUtils().selectAllStickies(false);
    }

    public ArrayList<NoteInfo> select(long screenId){
        return getDaoUtils().selectStickiesByScreenId(screenId, false);
    }

    /**
     * Passes createAscend straight through; select() is this with false.
     */
    public ArrayList<NoteInfo> select(boolean createAscend){
        return getDaoUtils().selectAllStickies(createAscend);
    }

    /**
     * Per-screen version of select(boolean); select(long) is this with false.
     */
    public ArrayList<NoteInfo> select(long screenId, boolean createAscend){
        return getDaoUtils().selectStickiesByScreenId(screenId, createAscend);
    }

    public ArrayList<NoteInfo> selectBySort(boolean sortAscend){
        return getDaoUtils().selectAllStickiesBySort(sortAscend);
    }

    /**
     * Per-screen version of selectBySort(boolean).
     */
    public ArrayList<NoteInfo> selectBySort(long screenId, boolean sortAscend){
        return getDaoUtils().selectStickiesByScreenIdOrderBySort(screenId, sortAscend);
    }

    public void update(NoteInfo note){
        getDaoUtils().updateSticky(note);
    }

    /**
     * Takes a note and its target screen id, unlike updateStickyScreenRelsByScreenId, which works
     * from screen ids alone.
     */
    public void updateScreenRel(NoteInfo note, long screenId){
        getDaoUtils().updateStickyScreenRels(note, screenId);
    }

    public  void updateStickyScreenRelsByScreenId(long oldScreenId, long newScreenId){
        getDaoUtils().updateStickyScreenRelsByScreenId(oldScreenId, newScreenId);
    }

    /**
     * Only note.getId() is passed on, so note must not be null.
     */
    public void delete(NoteInfo note){
        getDaoUtils().deleteSticky(note.getId());
    }

    public void updateSortOrder(List<NoteInfo> notes) {
        getDaoUtils().updateSort(notes);
    }
}
