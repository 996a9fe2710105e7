/*
 * Holds a list of notes. The list is null until setInfoList is called and is stored as passed,
 * without copying.
 */
package me.ralratia.sticky.data;

import java.util.ArrayList;

public class NoteList {

    private ArrayList<NoteInfo> mInfoList;

    public NoteList() {
    }

    public ArrayList<NoteInfo> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(ArrayList<NoteInfo> infoList) {
        mInfoList = infoList;
    }

}
