/*
 * Forwards screen reads and writes to the shared StickyDaoUtils; selectBoards is the one method
 * that does its own work, turning each selected screen into a BoardData.
 */
package me.ralratia.sticky.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.ScreenInfo;

public class ScreenDaoPipe extends DaoPipe {

    public ScreenDaoPipe(Context context){
        super(context);
    }

    public ArrayList<ScreenInfo> select(){
        return getDaoUtils().selectScreens();
    }

    public ArrayList<BoardData> selectBoards(){
        // Keeps the order select() returns, one board per screen; an empty screen list gives an
        // empty board list.
        ArrayList<BoardData> boards = new ArrayList<>();
        for (ScreenInfo screen : select()) {
            BoardData board = BoardData.convertScreenInfo2BoardData(screen);
            boards.add(board);
        }
        return boards;
    }

    public ArrayList<ScreenInfo> selectBySort(){
        return getDaoUtils().selectScreensBySort();
    }

    public ScreenInfo selectScreenByStickyId(long stickyId){
        return getDaoUtils().selectScreenByStickyId(stickyId);
    }

    public void update(ScreenInfo screen){
        getDaoUtils().updateScreen(screen);
    }

    /**
     * Returns the value insertScreen gives back, unchanged.
     */
    public long insert(ScreenInfo screen){
        return getDaoUtils().insertScreen(screen);
    }

    /**
     * Both delete methods pass back the boolean from their utils call unchanged.
     */
    public boolean delete(long screenId){
        return getDaoUtils().deleteScreen(screenId);
    }

    public boolean deleteAlsoStickies(long screenId){
        return getDaoUtils().deleteScreenAndStickiesByScreenId(screenId);
    }

    public void updateSortOrder(List<ScreenInfo> screenList) {
        getDaoUtils().updateScreenSort(screenList);
    }
}
