/*
 * Reads and writes the app's stored preferences through Android SharedPreferences. User options
 * such as review prompts, notifications, grid, theme, text size and the drop-to-screen action live
 * in the default settings store, and template notes live by index in the "Footer" file. Four
 * legacy files ("Sticky", "Pos", "Detail", "Widget") are opened only when they exist on disk, and
 * loadStickys turns their comma-separated entries into NoteInfo objects. Most getters catch
 * ClassCastException and return a default when the stored type differs. Every write calls commit,
 * which writes synchronously.
 */
package me.ralratia.sticky.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.activity.FreeLayoutActivity;
import me.ralratia.sticky.activity.GridActivity;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.data.NoteInfo;

public class StickyPreferenceManager {

    /**
     * Action codes for a note dropped on another screen; they map to the stored strings "Move",
     * "Copy" and "Select" in both directions.
     */
    public static final int  MOVE   = 1;
    public static final int  COPY   = 0;
    public static final int  SELECT = 2;

    /**
     * Key prefixes in the legacy Widget file: "Widget"+appWidgetId holds a note id, and
     * "Sticky"+noteId+"[i]" holds the reverse appWidgetId entries.
     */
    private static final String WIDGET_KEY     = "Widget";
    private static final String WIDGET_REV_KEY = "Sticky";

    /**
     * Returned by getBackgroundTransparency when no transparency has been stored.
     */
    private static final int    _DEFAULT_BACKGROUND_TRANPARENCY = 128;
    /**
     * Kept as a string because the text size setting is stored as a string; getDefaultTextSize
     * parses it, so this default yields 0.
     */
    private static final String _DEFAULT_OFFSET_TEXT_SIZE       = "0";
    private static final boolean _DEFAULT_QUICK_EDIT             = true;

    private static final int DEFAULT_GRID_SPAN_COUNT = 2;

    /**
     * Theme values are stored as strings and parsed by getAppTheme; SDK 29 and above default to
     * "0", older versions to "1".
     */
    private static final String DEFAULT_APP_THEME    = "1";
    private static final String DEFAULT_APP_THEME_29 = "0";

    /**
     * A literal key, unlike most keys, which come from string resources.
     */
    private static final String _PREV_APP_VERSION_KEY = "PREV_APP_VERSION_KEY";

    /**
     * Values stored by setLastPausedActivity; getLastPausedActivity maps 0 to FreeLayoutActivity
     * and anything else to GridActivity.
     */
    public static final int STICKY_ACTIVITY = 0;
    public static final int STICKY_LIST_ACTIVITY = 1;

    /**
     * Legacy file names; the same names plus ".xml" are matched against files on disk to detect
     * and remove them.
     */
    @Deprecated
    private static final String PREFERENCE_NAME = "Sticky";
    @Deprecated
    private static final String POSITION        = "Pos";
    @Deprecated
    private static final String DETAIL          = "Detail";
    /**
     * Not deprecated: the Footer file holding template notes is always opened.
     */
    private static final String FOOTER          = "Footer";
    @Deprecated
    private static final String WIDGET          = "Widget";

    /**
     * These four legacy handles stay null unless the constructor found a legacy file. Any method
     * that uses them needs that check to have passed first.
     */
    private SharedPreferences _pref;
    private SharedPreferences _prefPos;
    private SharedPreferences _prefDetail;
    private SharedPreferences _prefFooter;
    private SharedPreferences _prefWidget;
    /**
     * The default settings store that backs every user option.
     */
    private SharedPreferences _setting;

    /**
     * Held as the application context, so keeping this object does not keep the passed-in Activity
     * alive.
     */
    private Context _context;

    /**
     * These keys are resolved once from string resources in the constructor and reused by every
     * accessor.
     */
    private final String _prefCheckKey;
    private final String _prefCheckGridMoveKey;
    private final String _prefCheckGridScaleKey;
    private final String _defaultTextSizeKey;
    private final String _backgroundTransparencyKey;
    private final String _startActivityKey;
    private final String _lastScreenKey;
    private final String _widgetEditDialogDirectlyKey;
    private final String _reviewDisplayDateKey;
    private final String _reviewDisplayNumberKey;
    private final String _reviewNoThanksKey;
    private final String _dropToScreenWhetherMoveOrCopyListKey;
    private final String _isTutorialOpenedKey;
    /**
     * These remaining keys are literals, not resource lookups.
     */
    private final String _lastPausedActivityKey                       = "pref_last_paused_activity_key";
    private final String _gridSpanCountKey                            = "pref_grid_span_count_key";
    private final String _showDeleteDialogKey                         = "pref_show_delete_dialog_key";
    private final String _quickEditKey                                = "pref_quick_edit_key";
    private final String _appThemeKey                                 = "pref_theme_key";
    private final String _editFromEndKey                              = "pref_edit_from_end_key";

    public StickyPreferenceManager(Context context) {
        this._context = context.getApplicationContext();

        // The legacy preference files are opened only when they still exist
        if (isExistPastPreferenceFiles() || isExistPastPreferenceFiles4SamsungDevice()) {
            // All four legacy handles are opened together when any one of the four legacy files
            // exists in either location.
            this._pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            this._prefPos = context.getSharedPreferences(POSITION, Context.MODE_PRIVATE);
            this._prefDetail = context.getSharedPreferences(DETAIL, Context.MODE_PRIVATE);
            this._prefWidget = context.getSharedPreferences(WIDGET, Context.MODE_PRIVATE);
        }
        // Footer and the default settings are opened unconditionally, so template and settings
        // methods work even when no legacy data exists.
        this._prefFooter = context.getSharedPreferences(FOOTER, Context.MODE_PRIVATE);
        this._setting = PreferenceManager.getDefaultSharedPreferences(context);

        this._prefCheckKey = context.getResources().getString(R.string.pref_check_key);
        this._prefCheckGridMoveKey = context.getResources().getString(R.string.pref_check_grid_move_key);
        this._prefCheckGridScaleKey = context.getResources().getString(R.string.pref_check_grid_scale_key);
        this._defaultTextSizeKey = context.getResources().getString(R.string.pref_default_text_size_list_key);
        this._backgroundTransparencyKey = context.getResources().getString(R.string.pref_transparency_key);
        this._startActivityKey = context.getResources().getString(R.string.pref_start_activity_key);
        this._lastScreenKey = context.getResources().getString(R.string.pref_last_screen_key);
        this._widgetEditDialogDirectlyKey = context.getResources().getString(R.string.pref_check_widget_edit_dialog_directly_key);
        this._reviewDisplayDateKey = context.getResources().getString(R.string.pref_review_display_date_key);
        this._reviewDisplayNumberKey = context.getResources().getString(R.string.pref_review_display_number_key);
        this._reviewNoThanksKey = context.getResources().getString(R.string.pref_review_no_thanks_key);
        this._dropToScreenWhetherMoveOrCopyListKey = context.getResources().getString(R.string.pref_drop_to_screen_whether_move_or_copy_list_key);
        this._isTutorialOpenedKey = context.getResources().getString(R.string.pref_is_tutorial_opened_key);
    }

    public boolean getReviewNoThanks() {
        // The initial false is also the result when the stored value is not a boolean, because the
        // catch leaves it unchanged.
        boolean result = false;
        try {
            result = this._setting.getBoolean(this._reviewNoThanksKey, false);
        } catch (ClassCastException e) { }
        return result;
    }

    public void setReviewNoThanks(boolean reviewNoThanks) {
        Editor editor = this._setting.edit();
        editor.putBoolean(this._reviewNoThanksKey, reviewNoThanks);
        editor.commit();
    }

    /**
     * Returns 0 when no date has been stored or the stored value is not a long.
     */
    public long getReviewDisplayDate() {
        long result = 0;
        try {
            result = this._setting.getLong(this._reviewDisplayDateKey, 0);
        } catch (ClassCastException e) { }
        return result;
    }

    public boolean isFirstLaunch() {
        // True when no last screen id is stored, because the -1 default compares equal. It is also
        // true if -1 itself was stored, or if the value is not a long, since the catch keeps the
        // initial true.
        boolean result = true;
        try {
            result = this._setting.getLong(this._lastScreenKey, -1) == -1;
        } catch (ClassCastException e) { }
        return result;
    }

    public boolean isTutorialOpened() {
        boolean result = false;
        try {
            result = this._setting.getBoolean(this._isTutorialOpenedKey, false);
        } catch (ClassCastException e) { }
        return result;
    }

    public void setTutorialOpened(boolean isOpened) {
        Editor editor = this._setting.edit();
        editor.putBoolean(this._isTutorialOpenedKey, isOpened);
        editor.commit();
    }

    /**
     * 最後にReviewを表示した日付を保存する。
     */
    public void setReviewDisplayDate(long displayDate) {
        Editor editor = this._setting.edit();
        editor.putLong(this._reviewDisplayDateKey, displayDate);
        editor.commit();
    }

    /**
     * Reviewを表示した回数をリセットする
     */
    public void resetReviewDisplayNumber() {
        Editor editor = this._setting.edit();
        editor.putInt(this._reviewDisplayNumberKey, 0);
        editor.commit();
    }

    /**
     * Reviewを表示した回数をカウントする
     */
    public void countUpReviewDisplayNumber() {
        // Reads through getReviewDisplayNumber, so a value of the wrong type counts from 0. For
        // example, 3 becomes 4, and a non-int value becomes 1.
        int oldNumber = getReviewDisplayNumber();
        int newNumber = oldNumber + 1;

        Editor editor = this._setting.edit();
        editor.putInt(this._reviewDisplayNumberKey, newNumber);
        editor.commit();
    }

    /**
     * Reviewを表示した回数を取得する
     */
    public int getReviewDisplayNumber() {
        int result = 0;
        try {
            result = this._setting.getInt(this._reviewDisplayNumberKey, 0);
        } catch (ClassCastException e) { }
        return result;
    }

    /**
     * 通知設定を取得する
     */
    public boolean getNotificationEnabled() {
        boolean result = false;
        try {
            result = this._setting.getBoolean(this._prefCheckKey, false);
        } catch (ClassCastException e) { }
        return result;
    }

    /**
     * 利用者利用した過去にバージョン情報を取得する
     */
    public int getPreviousAppVersion(int defaultVersion) {
        // Has no type guard, unlike most getters, and the caller supplies the default used when
        // nothing is stored.
        return this._setting.getInt(_PREV_APP_VERSION_KEY, defaultVersion);
    }

    /**
     * 利用者が過去にこのアプリケーションを利用したバージョン番号を記録する
     */
    public void setPreviousAppVersion(int appVersionCode) {
        Editor editor = this._setting.edit();
        editor.putInt(_PREV_APP_VERSION_KEY, appVersionCode);
        editor.commit();
    }

    public long getLastScreenId() {
        // Returns -1 when nothing is stored, the same sentinel isFirstLaunch checks.
        return this._setting.getLong(this._lastScreenKey, -1);
    }

    public void setLastScreenId(long lastScreenId) {
        Editor editor = this._setting.edit();
        editor.putLong(this._lastScreenKey, lastScreenId);
        editor.commit();
    }

    public boolean getGridMoveEnabled() {
        boolean result = false;
        try {
            result = this._setting.getBoolean(this._prefCheckGridMoveKey, false);
        } catch (ClassCastException e) { }
        return result;
    }

    public boolean getGridScaleEnabled() {
        boolean result = false;
        try {
            result = this._setting.getBoolean(this._prefCheckGridScaleKey, false);
        } catch (ClassCastException e) { }
        return result;
    }

    public boolean getSingleScreenEnabled() {
        // The key is resolved from resources on every call instead of being cached in a field.
        return this._setting.getBoolean(this._context.getString(R.string.pref_single_screen_enabled_key), false);
    }

    public boolean getWidgetEditDialogDirectryEnabled() {
        // The stored default is true when the key is absent, but the result is false when the
        // value is not a boolean, because the catch keeps the initial false.
        boolean result = false;
        try {
            result = this._setting.getBoolean(this._widgetEditDialogDirectlyKey, true);
        } catch (ClassCastException e) { }
        return result;
    }

    /**
     * 背景の透明度を取得する
     */
    public int getBackgroundTransparency() {
        // Has no ClassCastException guard; an absent value gives 128.
        return this._setting.getInt(this._backgroundTransparencyKey, _DEFAULT_BACKGROUND_TRANPARENCY);
    }

    public void setBackgroundTransparency(int transparency) {
        Editor editor = this._setting.edit();
        editor.putInt(this._backgroundTransparencyKey, transparency);
        editor.commit();
    }

    /**
     * デフォルトのテキストサイズを取得する
     */
    public int getDefaultTextSize() {
        // Parses the stored string: "2" gives 2 and "-1" gives -1. A non-numeric string or a
        // non-string value leaves the result at 0.
        int result = 0;
        try {
            result = Integer.valueOf(this._setting.getString(this._defaultTextSizeKey, _DEFAULT_OFFSET_TEXT_SIZE));
        } catch (NumberFormatException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }

    public void setDefaultTextSize(String defaultTextSize) {
        Editor editor = this._setting.edit();
        editor.putString(this._defaultTextSizeKey, defaultTextSize);
        editor.commit();
    }

    /**
     * Clears the meta, position and detail legacy files; they must have been opened by the
     * constructor.
     */
    public void clearStickyAllInfo() {
        clearMetaPreference();
        clearPositionPreference();
        clearStickyDetailPreference();
    }

    @Deprecated
    public void clearStickyDetailPreference() {
        Editor editor = this._prefDetail.edit();
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public void clearMetaPreference() {
        Editor editor = this._pref.edit();
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public void clearPositionPreference() {
        Editor editor = this._prefPos.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Empties the legacy Widget file, which must have been opened by the constructor.
     */
    public void clearWidget() {
        Editor editor = this._prefWidget.edit();
        editor.clear();
        editor.commit();
    }

    public long getStickyIdByAppWidgetID(int appWidgetId) {
        // Returns 0 when there is no mapping. For example, appWidgetId 7 looks up "Widget7".
        return this._prefWidget.getLong(WIDGET_KEY + appWidgetId, 0);
    }

    public List<Integer> getAppWidgetIDsByStickyId(long id) {
        List<Integer> result = new ArrayList<Integer>();

        // Probes the fixed slots "Sticky"+id+"[0]" through "[49]" and adds each one present, so
        // gaps are skipped and at most 50 ids come back. For example, id 12 checks "Sticky12[0]"
        // first.
        String baseKey = WIDGET_REV_KEY + id;

        for (int i = 0; i < 50; i++) {
            String suffix = "[" + i + "]";
            String key = baseKey + suffix;
            if (this._prefWidget.contains(key)) {
                int appWidgetId = this._prefWidget.getInt(key, -1);
                result.add(Integer.valueOf(appWidgetId));
            }
        }
        return result;
    }

    /**
     * Returns null when the legacy meta file was not opened; otherwise returns one NoteInfo per
     * string entry, keyed by note id.
     */
    public List<NoteInfo> loadStickys() {
        List<NoteInfo> list = new ArrayList<>();

        SharedPreferences pref = this._pref;
        if (pref == null) {
            return null;
        }

        HashMap<String, ?> map = (HashMap<String, ?>) pref.getAll();
        if (map == null) {
            return null;
        }

        for (String key : map.keySet()) {
            // Entries that are not strings are skipped, not parsed.
            if (!(map.get(key) instanceof String)) {
                continue;
            }

            String value = (String) map.get(key);
            // The value format is x,y,color,createdAt[,text]. The limit -1 keeps trailing empty
            // fields, so a text ending in commas keeps them; with only four fields the text is "".
            String[] values = value.split(",", -1);
            // An entry needs x, y, color and createdAt; shorter entries are dropped.
            if (values.length < 4) {
                continue;
            }
            // The key and the first four fields must be numeric; parse errors are not caught here
            // and leave this method.
            long id = Long.parseLong(key);
            int x = Integer.parseInt(values[0]);
            int y = Integer.parseInt(values[1]);
            int color = Integer.parseInt(values[2]);

            // A legacy color value found in COLORS_PREFERENCE is replaced by its mapped value;
            // other values pass through unchanged.
            Integer newColor = StickyConstant.COLORS_PREFERENCE.get(color);
            if (null != newColor) {
                color = newColor;
            }
            long createdAt = Long.parseLong(values[3]);

            String text;
            // Fields after the fourth are joined back with commas, because the text itself may
            // contain commas. For example, "10,20,3,1000,a,b" gives the text "a,b".
            if (5 <= values.length) {
                text = values[4];
                for (int i = 5; i < values.length; i++) {
                    text += "," + values[i];
                }
            } else {
                text = "";
            }

            String strId = String.valueOf(id);
            this._prefPos.getInt(strId + "-x", 0);
            this._prefPos.getInt(strId + "-y", 0);

            // The detail entry holds textSize, textColor, alpha, backgroundColor and shape. A
            // missing entry splits into one empty field, so fewer than five fields leaves every
            // default in place.
            value = this._prefDetail.getString(strId, "");
            values = value.split(",");
            float textSize = NoteInfo.DEFAULT_TEXTSIZE;
            int textColor = NoteInfo.DEFAULT_TEXTCOLOR;
            int backgroundAlpha = NoteInfo.DEFAULT_ALPHA;
            int backgroundColor = NoteInfo.DEFAULT_BACKGROUND_COLOR;
            int stickyType = NoteInfo.DEFAULT_STICKYSHAPE;
            if (5 <= values.length) {
                textSize = Float.parseFloat(values[0]);
                textColor = Integer.parseInt(values[1]);
                backgroundAlpha = Integer.parseInt(values[2]);
                backgroundColor = Integer.parseInt(values[3]);
                stickyType = Integer.parseInt(values[4]);
            }

            // textColor も backgroundAlpha・backgroundColor 同様色にアルファ値を含むものを保持するため
            int combinedBackgroundColor = NoteInfo.combineColorAndAlpha(backgroundColor, backgroundAlpha);
            int combinedTextColor = NoteInfo.combineColorAndAlpha(textColor, NoteInfo.DEFAULT_TEXTALPHA);

            NoteInfo info = new NoteInfo(id, createdAt, createdAt, text.toString(), "", 0, 0,
                    x, y, combinedBackgroundColor, stickyType, textSize, combinedTextColor);

            // When the color has a non-null DEFAULT_TEMPLATES_COLORS entry, that entry replaces
            // the background color the constructor set from the detail data, without the alpha
            // combination applied above.
            Integer templateColor = StickyConstant.DEFAULT_TEMPLATES_COLORS.get(color);
            if (null != templateColor) {
                color = templateColor;
                info.setBackgroundColor(color);
            }

            list.add(info);
        }

        return list;
    }

    /**
     * Writes seven keys suffixed by the index, for example "text2" and "textSize2" for index 2,
     * and commits them together in one commit.
     */
    public void saveFooterView(int index, NoteInfo info) {
        Editor editor = this._prefFooter.edit();

        // Text
        editor.putString("text" + index, info.getText().toString());

        // Text Size
        editor.putFloat("textSize" + index, info.getTextSize());

        // Text Color
        editor.putInt("textColor" + index, info.getTextColor());

        // Background Alpha
        editor.putInt("backgroundAlpha" + index, info.getBackgroundAlpha());

        // Background Color
        editor.putInt("backgroundColor" + index, info.getBackgroundColor());

        // Sticky Shape
        editor.putInt("stickyShape" + index, info.getStickyShape());
        
        // Align
        editor.putInt("align" + index, info.getAlign());

        editor.commit();
    }

    public void saveTemplate(int index, NoteData data) {
        // Converts the NoteData to a NoteInfo and stores it through the same keys that
        // saveFooterView uses.
        saveFooterView(index, NoteData.convertFromNoteData(data));
    }

    /**
     * Reads the keys that saveFooterView writes. Any unset key falls back to a default: background
     * color and shape come from the template lookups for this id, the rest from NoteInfo
     * constants.
     */
    public NoteData loadFooterNote(int id) {
        NoteData note = new NoteData(id, this._context);

        note.mTextColor = this._prefFooter.getInt("textColor" + id, NoteInfo.DEFAULT_TEXTCOLOR);
        note.mAlpha = this._prefFooter.getInt("backgroundAlpha" + id, NoteInfo.DEFAULT_ALPHA);
        note.mBackgroundColor = this._prefFooter.getInt("backgroundColor" + id,
                StickyConstant.DEFAULT_TEMPLATES_COLORS.get(id));
        note.mNoteShape = this._prefFooter.getInt("stickyShape" + id,
                StickyConstant.DEFAULT_TEMPLATES_SHAPES.get(id));
        note.mTextSize = this._prefFooter.getFloat("textSize" + id, NoteInfo.DEFAULT_TEXTSIZE);
        note.mContent = this._prefFooter.getString("text" + id, "");
        // Alignment defaults to left when no align key was ever written for this slot.
        note.mAlign = this._prefFooter.getInt("align" + id, NoteInfo.DEFAULT_LEFT_ALIGN);

        return note;
    }

    /**
     * Resets one slot for each template color entry, indexes 0 to size-1, overwriting any
     * templates already saved there.
     */
    public void initFooterViews() {
        int size = StickyConstant.DEFAULT_TEMPLATES_COLORS.size();
        for (int i = 0; i < size; i++) {
            initFooterView(i);
        }
    }

    /**
     * Builds a NoteInfo with default text color, alpha, size, empty text and left alignment, plus
     * this slot's template color and shape, and saves it.
     */
    public void initFooterView(int index) {
        NoteInfo info = new NoteInfo(index);

        // Text Color
        info.setTextColor(NoteInfo.DEFAULT_TEXTCOLOR);

        // Background Alpha
        info.setBackgroundAlpha(NoteInfo.DEFAULT_ALPHA);

        // Background Color
        info.setBackgroundColor(StickyConstant.DEFAULT_TEMPLATES_COLORS.get(index));

        // Sticky Shape
        info.setStickyShape(StickyConstant.DEFAULT_TEMPLATES_SHAPES.get(index));

        // Text Size
        info.setTextSize(NoteInfo.DEFAULT_TEXTSIZE);

        // Text
        info.setText("");
        
        // Align
        info.setAlign(NoteInfo.DEFAULT_LEFT_ALIGN);
        
        saveFooterView(index, info);
    }

    public boolean getAnimationEnabled() {
        // There is no stored setting behind this; it returns true on every call.
        return true;
    }

    /**
     * Deletes only the four legacy xml files under the app's dataDir/shared_prefs directory.
     * Footer.xml and the default settings are untouched, and the Samsung location is not searched.
     * Handles already opened in this object are left as they are.
     */
    public void removePastPreferenceFiles() {
        try {
            String packageName = _context.getPackageName();
            PackageManager pkgManager = _context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(packageName, 0);
            String appPath = appInfo.dataDir + File.separator + "shared_prefs" + File.separator;
            File sharedPrefDirPath = new File(appPath);
            if (sharedPrefDirPath.exists() && sharedPrefDirPath.isDirectory()) {
                String[] sharedPrefFileNameList = sharedPrefDirPath.list();
                for (int i = 0, l = sharedPrefFileNameList.length; i < l; i++) {
                    if ((PREFERENCE_NAME + ".xml").equals(sharedPrefFileNameList[i]) ||
                            (POSITION + ".xml").equals(sharedPrefFileNameList[i]) ||
                            (DETAIL + ".xml").equals(sharedPrefFileNameList[i]) ||
                            (WIDGET + ".xml").equals(sharedPrefFileNameList[i])) {
                        // Each file is rebuilt from the directory path plus the listed name, so
                        // only exact name matches are deleted.
                        new File(appPath + sharedPrefFileNameList[i]).delete();
                    }
                }
            }
        } catch (NameNotFoundException e) {
            // A NameNotFoundException is only printed; the method returns without deleting
            // anything.
            e.printStackTrace();
        }
    }

    /**
     * Returns true on the first legacy file name found in dataDir/shared_prefs, and false when the
     * directory is absent or holds none of them.
     */
    public boolean isExistPastPreferenceFiles() {
        try {
            String packageName = _context.getPackageName();
            PackageManager pkgManager = _context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(packageName, 0);
            String appPath = appInfo.dataDir + File.separator + "shared_prefs" + File.separator;
            File sharedPrefDirPath = new File(appPath);
            if (sharedPrefDirPath.exists() && sharedPrefDirPath.isDirectory()) {
                String[] sharedPrefFileNameList = sharedPrefDirPath.list();
                for (String sharePrefFileName : sharedPrefFileNameList) {
                    if ((PREFERENCE_NAME + ".xml").equals(sharePrefFileName) ||
                            (POSITION + ".xml").equals(sharePrefFileName) ||
                            (DETAIL + ".xml").equals(sharePrefFileName) ||
                            (WIDGET + ".xml").equals(sharePrefFileName)) {
                        return true;
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Legacy preference location used on some Samsung devices
    public boolean isExistPastPreferenceFiles4SamsungDevice() {
        // Builds /dbdata/databases/<package>/shared_prefs/, a fixed path that does not depend on
        // ApplicationInfo.
        String appPath = File.separator +
                "dbdata" + File.separator +
                "databases" + File.separator +
                _context.getPackageName() + File.separator +
                "shared_prefs" + File.separator;
        File sharedPrefDirPath = new File(appPath);
        if (sharedPrefDirPath.exists() && sharedPrefDirPath.isDirectory()) {
            String[] sharedPrefFileNameList = sharedPrefDirPath.list();
            for (String sharePrefFileName : sharedPrefFileNameList) {
                if ((PREFERENCE_NAME + ".xml").equals(sharePrefFileName) ||
                        (POSITION + ".xml").equals(sharePrefFileName) ||
                        (DETAIL + ".xml").equals(sharePrefFileName) ||
                        (WIDGET + ".xml").equals(sharePrefFileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getQuickEdit() {
        return this._setting.getBoolean(this._quickEditKey, _DEFAULT_QUICK_EDIT);
    }

    public boolean doesNeedShowMoveOrCopyDialog() {
        // True when the stored choice is "Select", absent, or any unrecognized string.
        return actionMoveOrCopyActionWhenDropNoteOnOtherScreen() == SELECT;
    }

    public int actionMoveOrCopyActionWhenDropNoteOnOtherScreen() {
        // The default "Select" is used when the key is absent, and any other unknown string also
        // falls through to SELECT.
        String moveOrCopyListPrefValue = this._setting.getString(this._dropToScreenWhetherMoveOrCopyListKey, "Select");
        if (moveOrCopyListPrefValue.equals("Select")) {
            return SELECT;
        } else if (moveOrCopyListPrefValue.equals("Copy")) {
            return COPY;
        } else if (moveOrCopyListPrefValue.equals("Move")) {
            return MOVE;
        }
        return SELECT;
    }

    public void setShowMoveOrCopyActionDialog(int moveOrCopyAction) {
        SharedPreferences.Editor editor = this._setting.edit();
        // Values other than COPY, MOVE and SELECT write nothing, so the commit that follows
        // changes nothing.
        switch (moveOrCopyAction) {
            case COPY:
                editor.putString(this._dropToScreenWhetherMoveOrCopyListKey, "Copy");
                break;
            case MOVE:
                editor.putString(this._dropToScreenWhetherMoveOrCopyListKey, "Move");
                break;
            case SELECT:
                editor.putString(this._dropToScreenWhetherMoveOrCopyListKey, "Select");
                break;
            default:
                break;
        }
        editor.commit();
    }

    public void setShowDeleteDialog(boolean doesShowDialog) {
        // A stored false suppresses the dialog; when nothing is stored, doesShowDeleteDialog
        // returns true.
        this._setting.edit().putBoolean(this._showDeleteDialogKey, doesShowDialog).commit();
    }

    public boolean doesShowDeleteDialog() {
        return this._setting.getBoolean(this._showDeleteDialogKey, true);
    }

    public void setLastPausedActivity(int activityIndex) {
        Editor editor = this._setting.edit();
        editor.putInt(this._lastPausedActivityKey, activityIndex);
        editor.commit();
    }

    public String getLastPausedActivity() {
        // The default STICKY_LIST_ACTIVITY means a fresh install resolves to GridActivity, as does
        // any stored value other than STICKY_ACTIVITY.
        if (this._setting.getInt(this._lastPausedActivityKey, STICKY_LIST_ACTIVITY) == STICKY_ACTIVITY) {
            return FreeLayoutActivity.class.getName();
        } else {
            return GridActivity.class.getName();
        }
    }

    public int getGridSpanCount() {
        return this._setting.getInt(this._gridSpanCountKey, DEFAULT_GRID_SPAN_COUNT);
    }

    public void setGridSpanCount(int count) {
        this._setting.edit().putInt(this._gridSpanCountKey, count).commit();
    }

    public int getAppTheme() {
        // For example, on SDK 30 with no stored theme the result is 0. An unparsable or non-string
        // value also falls back to this default.
        String defTheme = Build.VERSION.SDK_INT >= 29 ? DEFAULT_APP_THEME_29 : DEFAULT_APP_THEME;
        int appTheme;
        try {
            appTheme = Integer.valueOf(this._setting.getString(this._appThemeKey, defTheme));
        } catch (NumberFormatException e) {
            appTheme = Integer.valueOf(defTheme);
        } catch (ClassCastException e2) {
            appTheme = Integer.valueOf(defTheme);
        }
        return appTheme;
    }

    public void setAppTheme(String value) {
        // Stored as a string because getAppTheme reads it with getString and parses it.
        this._setting.edit().putString(this._appThemeKey, value).commit();
    }

    public boolean doesEditFromEnd() {
        // False when the option has never been set.
        return this._setting.getBoolean(this._editFromEndKey, false);
    }
}
