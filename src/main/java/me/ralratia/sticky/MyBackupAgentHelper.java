package me.ralratia.sticky;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgentHelper extends BackupAgentHelper {
    // shared preference to back up
    static final String PREFS = "Sticky";

    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "StickyPrefs";

    @Override
    public void onCreate() {
        // PREFS_BACKUP_KEY must stay unchanged, because restore hands data only to the helper
        // registered under the same key.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
