/*
 * NoteView calls this with itself when its frame gets ACTION_DOWN.
 */
package me.ralratia.sticky.ui;

public interface OnNoteTouchListener {
	void onNoteTouch(NoteView noteView);
}
