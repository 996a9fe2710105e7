/*
 * Base for the note and screen pipes: building any subclass creates the shared utils if none
 * exists yet.
 */
package me.ralratia.sticky.storage;

import android.content.Context;

class DaoPipe {

    protected DaoPipe(Context context) {
        DaoCommon.init(context);
    }

    // Recreate the shared DAO utils
    public static void update(Context context){
        DaoCommon.update(context);
    }

    /**
     * All pipes read the same static instance, so after update every existing pipe uses the new
     * one.
     */
    protected StickyDaoUtils getDaoUtils(){
        return DaoCommon.getDaoUtils();
    }
}
