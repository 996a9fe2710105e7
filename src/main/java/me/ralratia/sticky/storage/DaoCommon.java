/*
 * Holds one StickyDaoUtils shared by every caller: init builds it only when absent, while update
 * always replaces it.
 */
package me.ralratia.sticky.storage;

import android.content.Context;

// DAO class is only used by DAO's pipe
class DaoCommon {

    private static StickyDaoUtils sDaoUtils;

    public static void init(Context context){
        if ( sDaoUtils==null ){
            sDaoUtils = new StickyDaoUtils(context);
        }
    }

    public static void update(Context context){
        sDaoUtils = new StickyDaoUtils(context);
    }

    /**
     * Returns null until init or update has run.
     */
    public static StickyDaoUtils getDaoUtils(){
        return sDaoUtils;
    }

}
