/*
 * Converts all screens and sticky notes between the app's database and a single JSON document.
 * writeToJson reads screens and notes through StickyDaoUtils. It emits version, display,
 * screen_set and note_set sections, with each note split into general, position, attributes and
 * screen objects. restoreFromJson parses that same layout fully into memory, grouping notes by
 * screen id, and only then clears the database and inserts screens followed by notes. Both methods
 * depend on the key constants below, and packed ARGB colors written by one are split again by
 * NoteInfo.init in the other.
 */
package me.ralratia.sticky.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;

import me.ralratia.sticky.storage.StickyDaoHelper;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.ui.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickyJsonConverter {
    /**
     * restoreFromJson looks values up by these key names, so renaming one makes it fail on JSON
     * written before the change.
     */
    private static final String _VERSION = "version";
    private static final String _VERSION_CODE = "version_code";
    private static final String _DISPLAY_INFO = "display_info";
    private static final String _DISPLAY_WIDTH = "width";
    private static final String _DISPLAY_HEIGHT = "height";
    private static final String _DISPLAY_DP = "dp";

    private static final String _SCREEN_SET = "screen_set";
    /**
     * Several constants share the key "id". They never clash because each one is read from a
     * different nested object.
     */
    private static final String _SCREEN_ID = "id";
    private static final String _SCREEN_NAME = "name";

    private static final String _NOTE_SET = "note_set";
    private static final String _NOTE_GENERAL = "general";
    private static final String _GENERAL_ID = "id";
    private static final String _GENERAL_CREATETIME = "create_time";
    private static final String _GENERAL_UPDATETIME = "update_time";
    private static final String _GENERAL_TEXT = "text";
    private static final String _GENERAL_TITLE = "title";
    
    private static final String _NOTE_POSITION = "position";
    private static final String _POSITION_X = "x";
    private static final String _POSITION_Y = "y";
    private static final String _POSITION_WIDTH = "width";
    private static final String _POSITION_HEIGHT = "height";

    private static final String _NOTE_ATTR = "attributes";
    private static final String _ATTR_BG_COLOR = "bg_color";
    private static final String _ATTR_BG_TYPE = "bg_type";
    private static final String _ATTR_TEXT_COLOR = "text_color";
    private static final String _ATTR_TEXT_SIZE = "text_size";
    private static final String _ATTR_ALIGN = "align";
    private static final String _ATTR_SELECTION = "selection";

    private static final String _NOTE_SCREEN = "screen";
    private static final String _NOTE_SCREEN_ID = "id";

    /**
     * The database is deleted only after the JSON is parsed, so a JSONException returns false and
     * leaves the previous data as it was.
     */
    public boolean restoreFromJson(String jsonString, Context context) {
        boolean result = false;

        StickyDaoUtils dao = new StickyDaoUtils(context);

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = null;

            // restore screen set
            jsonArray = jsonObject.getJSONArray(_SCREEN_SET);
            if (jsonArray == null) {
                return result;
            }
            ArrayList<ScreenInfo> screenList = new ArrayList<ScreenInfo>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject screenObject = jsonArray.getJSONObject(i);
                if (screenObject != null) {
                    long id = screenObject.getLong(_SCREEN_ID);
                    String name = screenObject.getString(_SCREEN_NAME);
                    // The JSON id is read as a long but narrowed to int for ScreenInfo.
                    screenList.add(new ScreenInfo((int) id, name));
                }
            }

            jsonArray = jsonObject.getJSONArray(_NOTE_SET);
            if (jsonArray == null) {
                return result;
            }
            // <screenId, stickyInfoList>
            HashMap<Long, ArrayList<NoteInfo>> stickyMap = new HashMap<Long, ArrayList<NoteInfo>>();
            count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject noteObject = jsonArray.getJSONObject(i);
                if (noteObject != null) {
                    JSONObject generalObject = noteObject.getJSONObject(_NOTE_GENERAL);
                    if (generalObject == null) {
                        continue;
                    }
                    JSONObject positionObject = noteObject.getJSONObject(_NOTE_POSITION);
                    if (positionObject == null) {
                        continue;
                    }
                    JSONObject attributesObject = noteObject.getJSONObject(_NOTE_ATTR);
                    if (attributesObject == null) {
                        continue;
                    }
                    // Notes without a screen object are skipped. writeToJson leaves that object
                    // out when a note has no owning screen, so such notes are not restored.
                    if (!noteObject.has(_NOTE_SCREEN)) {
                        continue;
                    }
                    JSONObject screenObject = noteObject.getJSONObject(_NOTE_SCREEN);
                    if (screenObject == null) {
                        continue;
                    }

                    // retrieves all attributes
                    // general object attr
                    long stickyId = generalObject.getLong(_GENERAL_ID);
                    long createTime = generalObject.getLong(_GENERAL_CREATETIME);
                    long updateTime = generalObject.getLong(_GENERAL_UPDATETIME);
                    String stickyText = generalObject.getString(_GENERAL_TEXT);
                    String stickyTitle = generalObject.getString(_GENERAL_TITLE);
                    // position object attr
                    int x = positionObject.getInt(_POSITION_X);
                    int y = positionObject.getInt(_POSITION_Y);
                    int width = positionObject.getInt(_POSITION_WIDTH);
                    int height = positionObject.getInt(_POSITION_HEIGHT);
                    // attributes object attr
                    int bgColor = attributesObject.getInt(_ATTR_BG_COLOR);
                    int bgType = attributesObject.getInt(_ATTR_BG_TYPE);
                    int alignType = attributesObject.getInt(_ATTR_ALIGN);
                    int selection = attributesObject.getInt(_ATTR_SELECTION);
                    int textColor = attributesObject.getInt(_ATTR_TEXT_COLOR);
                    float textSize = (float)attributesObject.getDouble(_ATTR_TEXT_SIZE);
                    // screen object attr
                    long screenId = screenObject.getInt(_NOTE_SCREEN_ID);
                    
                    // The first argument here is the screen id. setId on the next line replaces it
                    // with the note's own id.
                    NoteInfo noteInfo = new NoteInfo(screenId, createTime,updateTime, stickyText,stickyTitle, 
                            x, y, width, height, bgColor, bgType, textSize, textColor, alignType,
                            selection);
                    noteInfo.setId(stickyId);
                    // fit in stickyMap
                    ArrayList<NoteInfo> screenNotes;
                    // Groups notes by screen; notes a and b on screen 1 and c on screen 2 give {1:
                    // [a, b], 2: [c]}, with JSON order kept inside each list.
                    screenNotes = stickyMap.get(screenId);
                    if (screenNotes == null) {
                        screenNotes = new ArrayList<NoteInfo>();
                        stickyMap.put(screenId, screenNotes);
                    }
                    screenNotes.add(noteInfo);
                }
            }

            // clear database
            dao.deleteDatabase(context);
            dao.deleteScreenAndStickiesByScreenId(StickyDaoHelper.DEFAULT_SCREEN_ID);
            dao.resetScreenAutoIncrementValues();
            // write screen
            for (ScreenInfo screenInfo : screenList) {
                dao.insertScreenWithId(screenInfo);
            }
            // write stickies
            for (long key : stickyMap.keySet()) {
                for (NoteInfo noteInfo : stickyMap.get(key)) {
                    dao.addNewSticky(noteInfo, key);
                }
            }
            // Becomes true only after every insert call has returned.
            result = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String writeToJson(Context context) {
        String result = null;

        StickyDaoUtils dao = new StickyDaoUtils(context);
        ArrayList<ScreenInfo> screenList = dao.selectScreens();
        // Both lists are loaded up front. The JSON is then built from them, with one more screen
        // lookup per note further down.
        ArrayList<NoteInfo> stickyList = dao.selectAllStickies(true);

        try {
            JSONObject jsonObject = new JSONObject();
            PackageInfo packageInfo;
            try {
                // Records the app version name and code. If the package cannot be found, the
                // method returns null without building anything.
                packageInfo = context.getApplicationContext().getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                jsonObject.put(_VERSION, packageInfo.versionName);
                jsonObject.put(_VERSION_CODE, packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            // put display information
            int displayHeight = DisplayUtils.getDisplayHeightInPixel(context);
            int displayWidth = DisplayUtils.getDisplayWidthInPixel(context);
            float density = DisplayUtils.getDensity(context);
            JSONObject displayObject = new JSONObject();
            displayObject.put(_DISPLAY_WIDTH, displayWidth);
            displayObject.put(_DISPLAY_HEIGHT, displayHeight);
            displayObject.put(_DISPLAY_DP, density);
            //put screen information
            JSONArray jsonArray = new JSONArray();
            for (ScreenInfo screenInfo : screenList) {
                JSONObject screenObject = new JSONObject();
                screenObject.put(_SCREEN_ID, screenInfo.getScreenId());
                screenObject.put(_SCREEN_NAME, screenInfo.getName());
                jsonArray.put(screenObject);
            }
            // put sticky information
            JSONArray stickyJsonArray = new JSONArray();
            for (NoteInfo noteInfo : stickyList) {
                 JSONObject noteObject = new JSONObject();
                 // put general
                 JSONObject generalObject = new JSONObject();
                 generalObject.put(_GENERAL_ID, noteInfo.getId());
                 generalObject.put(_GENERAL_CREATETIME, noteInfo.getCreateTime());
                 generalObject.put(_GENERAL_UPDATETIME, noteInfo.getUpdateTime());
                 generalObject.put(_GENERAL_TEXT, noteInfo.getText());
                 generalObject.put(_GENERAL_TITLE, noteInfo.getTitle());
                 noteObject.put(_NOTE_GENERAL, generalObject);
                 // put position
                 JSONObject positionObject = new JSONObject();
                 positionObject.put(_POSITION_X, noteInfo.getX());
                 positionObject.put(_POSITION_Y, noteInfo.getY());
                 positionObject.put(_POSITION_WIDTH, noteInfo.getWidth());
                 positionObject.put(_POSITION_HEIGHT, noteInfo.getHeight());
                 noteObject.put(_NOTE_POSITION, positionObject);
                 // put attributes
                 JSONObject attributesObject = new JSONObject();
                 // Writes the background as one packed ARGB int, which NoteInfo.init splits back
                 // into RGB and alpha on restore.
                 attributesObject.put(_ATTR_BG_COLOR, noteInfo.getBackgroundColorWithAlpha());
                 attributesObject.put(_ATTR_BG_TYPE, noteInfo.getStickyShape());
                 // Writes the raw stored size, not the corrected one, and restore passes it back
                 // raw, so the Settings offset is not applied twice.
                 attributesObject.put(_ATTR_TEXT_SIZE, noteInfo.getTextSize());
                 // Alpha here is always 255, and init drops it on restore anyway.
                 attributesObject.put(_ATTR_TEXT_COLOR, noteInfo.getTextColorWithAlpha());
                 attributesObject.put(_ATTR_ALIGN, noteInfo.getAlign());
                 attributesObject.put(_ATTR_SELECTION, noteInfo.getSelection());
                 noteObject.put(_NOTE_ATTR, attributesObject);
                 // put screen
                 ScreenInfo belongScreen = dao.selectScreenByStickyId(noteInfo.getId());
                 if(belongScreen != null) {
                     JSONObject screenObject = new JSONObject();
                     screenObject.put(_NOTE_SCREEN_ID, belongScreen.getScreenId());
                     noteObject.put(_NOTE_SCREEN, screenObject);
                 }
                 stickyJsonArray.put(noteObject);
            }
            
            // The sections are attached only after both loops have succeeded, and any
            // JSONException on the way returns null instead of partial JSON.
            jsonObject.put(_DISPLAY_INFO, displayObject);
            jsonObject.put(_SCREEN_SET, jsonArray);
            jsonObject.put(_NOTE_SET, stickyJsonArray);

            result = jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

}
