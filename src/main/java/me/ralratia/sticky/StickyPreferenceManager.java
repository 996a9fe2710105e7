/*
 * Reads app settings from the default shared preferences and reads and clears sticky data kept in
 * older preference stores. The constructor opens the four legacy stores named Sticky, Pos, Detail
 * and Widget only when one of their XML files is found in the app's shared_prefs directory or
 * under the /dbdata path; otherwise those fields stay null. loadStickys rebuilds each StickyInfo
 * from the meta store, then fills in its position from Pos and its text and background style from
 * Detail. Widget lookups, footer saving and the start activity choice each read or write their own
 * store on their own.
 */
package me.ralratia.sticky;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.ralratia.sticky.activity.FreeLayoutActivity;
import me.ralratia.sticky.activity.NoteListActivity;

public class StickyPreferenceManager {
    
    private static final boolean _DEFAULT_MULTISCREEN_ENABLED = false;
    
    /**
     * User settings from the app's default preference file; the boolean getters, transparency and
     * start activity all read it.
     */
    private SharedPreferences _setting;
    /**
     * These four legacy stores stay null unless a past preference file was found at construction.
     */
    private SharedPreferences _pref;
    private SharedPreferences _prefPos;
    private SharedPreferences _prefDetail;
    private SharedPreferences _prefWidget;
    /**
     * Footer store, opened in every case; saveFooterView writes one set of keys per position here.
     */
    private SharedPreferences _prefFooter;
    
    /**
     * Application context, used to find the package's data directory and package name.
     */
    private Context _context;
    
    /**
     * Returned by getBackgroundTransparency when no value has been stored.
     */
    private static final int _DEFAULT_BACKGROUND_TRANPARENCY = 128;
    
    /**
     * Preference keys read from string resources once, in the constructor.
     */
    private final String _prefCheckKey;
    private final String _prefCheckGridMoveKey;
    private final String _prefCheckGridScaleKey;
    private final String _backgroundTransparencyKey;
    private final String _startActivityKey;
    
    // start activity for activity id
    public static final int STICKY_ACTIVITY = 0;
    /**
     * These values are stored as strings under the start activity key and mapped to classes in
     * getStartActivity.
     */
    public static final int STICKY_LIST_ACTIVITY = 1;
    
    public StickyPreferenceManager(Context context) {
        _context = context.getApplicationContext();
        
        // Both directory checks look for the same four file names; if either finds one, all four
        // legacy stores are opened together.
        if (isExistPastPreferenceFiles() || isExistPastPreferenceFiles4SamsungDevice()) {
            _pref = context.getSharedPreferences(_PREFERENCE_NAME, Context.MODE_PRIVATE);
            _prefPos = context.getSharedPreferences(_POSITION, Context.MODE_PRIVATE);
            _prefDetail = context.getSharedPreferences(_DETAIL, Context.MODE_PRIVATE);
            _prefWidget = context.getSharedPreferences(_WIDGET, Context.MODE_PRIVATE);
        }
        // The footer store does not depend on the legacy files.
        _prefFooter = context.getSharedPreferences(_FOOTER, Context.MODE_PRIVATE);
        
        _setting = PreferenceManager.getDefaultSharedPreferences(context);
        _prefCheckKey =
                context.getResources().getString(R.string.pref_check_key);
        _prefCheckGridMoveKey =
                context.getResources().getString(R.string.pref_check_grid_move_key);
        _prefCheckGridScaleKey =
                context.getResources().getString(R.string.pref_check_grid_scale_key);
        _backgroundTransparencyKey = 
                context.getResources().getString(R.string.pref_transparency_key);
        _startActivityKey = 
                context.getResources().getString(R.string.pref_start_activity_key);
    }
    
    public boolean getNotificationEnabled(){
        boolean ret = false;
        // A value stored under this key with a type other than boolean throws ClassCastException;
        // it is reported as false, the same as an unset key.
        try {
            ret = _setting.getBoolean(_prefCheckKey, false);
        } catch (ClassCastException e) {
            // do nothing
        }
        return ret;
    }
    
    public boolean getAnimationEnabled() {
        // Always true; no setting is read.
        return true;
    }
    
    public boolean getGridMoveEnabled() {
        boolean ret = false;
        try {
            // Same fallback to false as getNotificationEnabled.
            ret = _setting.getBoolean(_prefCheckGridMoveKey, false);
        } catch (ClassCastException e) {
            // do nothing
        }
        return ret;
    }
    
    public boolean getGridScaleEnabled() {
        boolean ret = false;
        try {
            // Same fallback to false as getNotificationEnabled.
            ret = _setting.getBoolean(_prefCheckGridScaleKey, false);
        } catch (ClassCastException e) {
            // do nothing
        }
        return ret;
    }
    
    /**
     * This method should not be used.
     */
    @Deprecated
    public int getBackgroundTransparency() {
        return _setting.getInt(_backgroundTransparencyKey, _DEFAULT_BACKGROUND_TRANPARENCY);
    }
    
    public void setBackgroundTransparency(int value) {
        Editor edt = _setting.edit();
        edt.putInt(_backgroundTransparencyKey, value);
        // commit writes synchronously before returning.
        edt.commit();
    }
    
    /**
     * Removes all sticky information.
     */
    public void clearStickyAllInfo() {
        // Clears the meta, position and detail stores in that order; widget and footer entries are
        // left in place.
        clearMetaPreference();
        clearPositionPreference();
        clearStickyDetailPreference();
    }
    
    /**
     * Removes detailed information of stickies from application database.
     */
    @Deprecated
    public void clearStickyDetailPreference() {
        Editor edt = _prefDetail.edit();
        edt.clear();
        edt.commit();
    }
    
    /**
     * Removes meta information of stickies from application database.
     * Meta information includes every information except detailed information.  
     */
    @Deprecated
    public void clearMetaPreference() {
        Editor edt = _pref.edit();
        edt.clear();
        edt.commit();
    }
    
    /**
     * Removes detailed position of stickies
     */
    @Deprecated
    public void clearPositionPreference() {
        Editor edt = _prefPos.edit();
        edt.clear();
        edt.commit();
    }
    
    /**
     * Removes all widget configuration information 
     */
    public void clearWidget() {
        Editor edt = _prefWidget.edit();
        edt.clear();
        edt.commit();
    }
    
    public long getStickyIdByAppWidgetID(int appWidgetId) {
        // The key is the prefix Widget plus the decimal widget id, so widget 12 reads Widget12; 0
        // is returned when no sticky is mapped.
        return _prefWidget.getLong(_WIDGET_KEY + Integer.toString(appWidgetId), 0);
    }
    
    public List<Integer> getAppWidgetIDsByStickyId(long stickyId) {
        List<Integer> ret = new ArrayList<Integer>();
        
        // Keys look like Sticky3[0], Sticky3[1] for sticky id 3; each index is probed on its own
        // because the store has no lookup by prefix.
        String key = _WIDGET_REV_KEY + Long.toString(stickyId);
        String tmpKey = null;
        // widget id has been started 0, use arbitrary max widget id value
        final int MAX_WIDGET_ID = 50;
        // Only indices 0 to 49 are probed; a gap is skipped rather than ending the scan, and the
        // list keeps index order.
        for (int i = 0; i < MAX_WIDGET_ID; i++) {
            tmpKey = key + "[" + i + "]";
            if (_prefWidget.contains(tmpKey)) {
                // The -1 default is never reached, since contains was checked first.
                ret.add(_prefWidget.getInt(tmpKey, -1));
            }
        }
        
        return ret;
    }
    
    /**
     * Loads information of saved stickies.
     * @return StickyInfo object list. An emptylist is returned
     * if any sticky object does not exist.
     * null is returned If database is not
     * initialized for some reason.
     */
    public List<StickyInfo> loadStickys(){
        List<StickyInfo> stickyList = new ArrayList<StickyInfo>();
        // Null tells closed legacy stores apart from an open but empty one, which yields an empty
        // list.
        if (_pref == null) {
            return null;
        }
        HashMap <String, ?> metas = (HashMap <String, ?>)_pref.getAll();
        if (metas == null) {
            return null;
        }
        
        // Each key is a sticky id in decimal; values that are not strings are skipped, and so are
        // strings with fewer than four fields.
        for(String idStr : metas.keySet()) {
            if (metas.get(idStr) instanceof String) {
                String val = (String)metas.get(idStr);
                // Meta format is "width,height,color,createTime[,text]". For example,
                // "200,100,3,1000,a,b" gives width 200, height 100, color 3, createTime 1000 and
                // text "a,b".
                // The limit -1 keeps trailing empty fields, so a text ending in commas keeps them.
                String [] splitted = val.split(",", -1);
                if (splitted.length >= 4) {
                    // parseLong and parseInt throw NumberFormatException on a non-numeric key or
                    // field; nothing in this method catches it.
                    long id = Long.parseLong(idStr);
                    int width = Integer.parseInt(splitted[0]);
                    int height = Integer.parseInt(splitted[1]);
                    int color = Integer.parseInt(splitted[2]);
                    // The stored color index is first translated through COLORS_PREFERENCE; an
                    // index with no entry is used as it is.
                    Integer tmpColor = StickyConstant.COLORS_PREFERENCE.get(color);
                    if (tmpColor != null) {
                        color = tmpColor.intValue();
                    }
                    long createTime = Long.parseLong(splitted[3]);
                    CharSequence text = "";
                    if (splitted.length >= 5) {
                        // may be not safe when separator character is contained text.
                        text = splitted[4];
                        // Rejoins fields 5 onward with the commas that split removed.
                        for (int i = 5;i < splitted.length;i++) {
                            text += "," + splitted[i];
                        }
                    }
                    StickyInfo info = new StickyInfo(id, width, height, 0, text, createTime);
                    // Order matters: position, then template color, then detail; a detail record
                    // sets the background color again and so overrides the template color.
                    loadPosition(info);
                    // The translated index picks the template color; with no entry the background
                    // color stays as constructed.
                    final Integer colorVal = StickyConstant.DEFAULT_TEMPLATES_COLORS.get(color);
                    if (colorVal != null) {
                        info.setBackgroundColor(colorVal);
                    }
                    loadStickyDetail(info);
                    stickyList.add(info);
                }
            }
        }
        return stickyList;
    }
    
    private void loadPosition(StickyInfo info) {
        // Position keys are the id plus -x and -y, so id 7 reads 7-x and 7-y; a missing coordinate
        // reads as 0.
        String keyBase = String.valueOf(info.getId());
        int x = _prefPos.getInt(keyBase + "-x", 0);
        int y = _prefPos.getInt(keyBase + "-y", 0);
 
        info.setPosition(x, y);
    }
    
    private void loadStickyDetail(StickyInfo info) {
        String keyBase = String.valueOf(info.getId());
        // The detail format is textSize,textColor,backgroundAlpha,backgroundColor,shape, for
        // example 14.5,-1,200,3,0.
        String val = _prefDetail.getString(keyBase, "");
        // An empty or missing record splits into a single field, so nothing is applied and the
        // meta values stand; this split also drops trailing empty fields.
        String[] splitted = val.split(",");
        if (splitted.length >= 5) {
            float textSize = Float.parseFloat(splitted[0]);
            int textColor = Integer.parseInt(splitted[1]);
            int backgroundAlpha = Integer.parseInt(splitted[2]);
            int backgroundColor = Integer.parseInt(splitted[3]);
            int backgroundShape = Integer.parseInt(splitted[4]);
            info.setTextSize(textSize);
            info.setTextColor(textColor);
            info.setBackgroundColor(backgroundColor);
            info.setBackgroundAlpha(backgroundAlpha);
            info.setStickyShape(backgroundShape);
        }
    }

    /**
     * Saves footer view
     */
    public void saveFooterView(int position, StickyInfo info) {
        Editor edt = _prefFooter.edit();
        // Each field gets its own key suffixed with the position, so position 2 writes text2,
        // textSize2 and so on; a later save for the same position overwrites them.
        edt.putString("text" + position, info.getText().toString());
        edt.putFloat("textSize" + position, info.getTextSize());
        edt.putInt("textColor" + position, info.getTextColor());
        edt.putInt("backgroundAlpha" + position, info.getBackgroundAlpha());
        edt.putInt("backgroundColor" + position, info.getBackgroundColor());
        edt.putInt("stickyShape" + position, info.getStickyShape());
        edt.commit();
    }
    
    public Class<?> getStartActivity() {
    	int ret;
    	try {
    		// The setting is stored as a string such as 1; a missing key or a non-string value
    		// falls back to the default value -1.
    		String str = _setting.getString(_startActivityKey, null);
    		if (str != null) {
    			// Integer.valueOf throws NumberFormatException on a non-numeric string, and only
    			// ClassCastException is caught here.
    			ret = Integer.valueOf(str).intValue();
    		} else {
    			ret = getDefaultStartActivityValue();
    		}
        } catch (ClassCastException e) {
        	ret = getDefaultStartActivityValue();
        }
        
    	Class<?> retval = null;
    	// 1 selects NoteListActivity; 0, the default -1 and any other number select
    	// FreeLayoutActivity.
    	switch (ret) {
		case STICKY_ACTIVITY:
			retval = FreeLayoutActivity.class;
			break;
		case STICKY_LIST_ACTIVITY:
			retval = NoteListActivity.class;
			break;
		default :
			retval = FreeLayoutActivity.class;
    	}
		return retval;
    }
    
    public int getDefaultStartActivityValue() {
        // Matches neither constant, so getStartActivity takes its default branch.
        return -1;
    }
    
    public void removePastPreferenceFiles() {
        try {
            // Resolves the app's data directory; shared_prefs under it holds one XML file per
            // preference store.
            ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), 0);
            String dirPath = ai.dataDir + File.separator + "shared_prefs" + File.separator;
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                String[] list = dir.list();
                int size = list.length;
                for (int i = 0; i < size; i++) {
                    String fileName = list[i];
                    // Only the four legacy files are deleted; the Footer store and the default
                    // settings file stay, and the result of delete is not checked.
                    if ((_PREFERENCE_NAME + ".xml").equals(fileName) ||
                        (_POSITION + ".xml").equals(fileName) ||
                        (_DETAIL + ".xml").equals(fileName) ||
                        (_WIDGET + ".xml").equals(fileName)) {
                        new File(dirPath + list[i]).delete();
                    }
                }
            }
        } catch (NameNotFoundException e) {
            // If the package can't be found, nothing is deleted and the trace is printed.
            e.printStackTrace();
        }
        
    }
    
    public boolean isExistPastPreferenceFiles() {
        boolean ret = false;
        try {
            ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), 0);
            String dirPath = ai.dataDir + File.separator + "shared_prefs" + File.separator;
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                String[] list = dir.list();
                int size = list.length;
                for (int i = 0; i < size; i++) {
                    String fileName = list[i];
                    // Same four names as removePastPreferenceFiles; the scan stops at the first
                    // match.
                    if ((_PREFERENCE_NAME + ".xml").equals(fileName) ||
                        (_POSITION + ".xml").equals(fileName) ||
                        (_DETAIL + ".xml").equals(fileName) ||
                        (_WIDGET + ".xml").equals(fileName)) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public boolean isExistPastPreferenceFiles4SamsungDevice() {
        // checks the alternative shared_prefs location under /dbdata/databases
        String dirPath = File.separator + "dbdata" + File.separator + "databases" + File.separator +
                         _context.getPackageName() + File.separator +
                         "shared_prefs" + File.separator;
        File sharedPrefDir = new File(dirPath);
        if (sharedPrefDir.exists() && sharedPrefDir.isDirectory()) {
            String[] list4shared = sharedPrefDir.list();
            int size = list4shared.length;
            for (int i = 0; i < size; i++) {
                String fileName = list4shared[i];
                if ((_PREFERENCE_NAME + ".xml").equals(fileName) ||
                    (_POSITION + ".xml").equals(fileName) ||
                    (_DETAIL + ".xml").equals(fileName) ||
                    (_WIDGET + ".xml").equals(fileName)) {
                    // Returns on the first of the four legacy names; a missing directory gives
                    // false.
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
      * database for meta information
      */
    @Deprecated
    private static final String _PREFERENCE_NAME = "Sticky";
    
    /**
     * database for postion of stickies
     */
    @Deprecated
    private static final String _POSITION = "Pos";
    
    /**
     * database for detailed information of stickies
     */
    @Deprecated
    private static final String _DETAIL = "Detail";
    
    /**
     * database for widget information
     */
    @Deprecated
    private static final String _WIDGET = "Widget";
    
    /**
     * key prefix for app widget ID in widget configuration database
     */
    private static final String _WIDGET_KEY = "Widget";
    
    /**
     * key prefix for Sticky ID in widget configuration database
     */
    private static final String _WIDGET_REV_KEY = "Sticky";
    
    /**
     * database for footer view
     */
    private static final String _FOOTER = "Footer";
}
