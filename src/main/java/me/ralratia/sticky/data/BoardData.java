/*
 * Holds a board's id and name and converts to and from the ScreenInfo form; a null ScreenInfo
 * converts to null.
 */
package me.ralratia.sticky.data;

/**
 * Board model of the current screens; stored as a ScreenInfo.
 */
public class BoardData {
    /**
     * -1 is the same id that ScreenInfo(String) gives a screen built from a name alone.
     */
    public long mId = -1;
    public String mName;

    public static BoardData convertScreenInfo2BoardData(ScreenInfo info) {
        if (info == null) {
            return null;
        }
        BoardData board = new BoardData();
        board.mId = info.getScreenId();
        board.mName = info.getName();
        return board;
    }

    public static ScreenInfo convertBoardData2ScreenInfo(BoardData board) {
        ScreenInfo info = new ScreenInfo(board.mName);
        info.setScreenId(board.mId);
        return info;
    }
}
