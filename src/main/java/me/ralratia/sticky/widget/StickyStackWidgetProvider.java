/*
 * Runs a home-screen widget that shows one screen's notes at a time in a stack view, with arrow
 * buttons that cycle through the screens returned by ScreenDaoPipe.selectBySort. On every
 * broadcast, onReceive first reloads the screen list. It then does one of four things: rebuilds
 * views through generateRemoteViews, tells the launcher to refetch stack items from
 * StickyStackWidgetService, moves one widget to a neighbouring screen, or opens StartActivity to
 * add or edit a note. Clicks in the built views are PendingIntents that come back to onReceive
 * carrying the widget id and the screen id as extras.
 */
package me.ralratia.sticky.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import me.ralratia.sticky.R;
import me.ralratia.sticky.activity.StartActivity;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.storage.ScreenDaoPipe;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/**
 * Stack widget that pages through screens in selectBySort order; each widget instance keeps its
 * own current screen in sWidgetScreenIds.
 */
public class StickyStackWidgetProvider extends AppWidgetProvider {
	public static final String TAG = StickyStackWidgetProvider.class.getName();
	/**
	 * The actions below are sent back to this provider by the click PendingIntents built in
	 * generateRemoteViews, and onReceive matches them by exact string.
	 */
	public static final String ITEM_ACTION = "me.ralratia.sticky.widget.ITEM_ACTION";
	public static final String SCREEN_LEFT = "me.ralratia.sticky.widget.SCREEN_LEFT";
	public static final String SCREEN_RIGHT = "me.ralratia.sticky.widget.SCREEN_RIGHT";
	public static final String ACTION_ADD_NOTE = "me.ralratia.sticky.widget.ACTION_ADD_NOTE";
	public static final String EXTRA_ADD_NOTE = "EXTRA_ADD_NOTE";
	
	/**
	 * StickyWidgetManager sends the layout action, which rebuilds every widget's views, and the
	 * update action, which only makes the stack refetch its items. The configure action is put on
	 * the StartActivity intent when a note is tapped.
	 */
	public static final String ACTION_STACK_WIDGET_LAYOUT_UPDATE = "me.ralratia.sticky.ACTION_STACK_WIDGET_LAYOUT_UPDATE";
	public static final String ACTION_STACK_WIDGET_UPDATE = "me.ralratia.sticky.ACTION_STACK_WIDGET_UPDATE";
	public static final String ACTION_STACK_WIDGET_CONFIGURE = "me.ralratia.sticky.ACTION_STACK_WIDGET_CONFIGURE";
    
	/**
	 * Carries the screen id on the arrow, add and service intents; a missing screen id reads back
	 * as -1, while a missing EXTRA_NOTE_ID reads back as 0.
	 */
	public static final String EXTRA_SCREEN_ID = "EXTRA_SCREEN_ID";
	public static final String EXTRA_NOTE_ID = "EXTRA_NOTE_ID";

	/**
	 * Screens in selectBySort order, reloaded at the start of onReceive; generateRemoteViews finds
	 * screens only if this list was loaded first.
	 */
	private ArrayList<ScreenInfo> mScreenInfoList = new ArrayList<ScreenInfo>();
	private StickyPreferenceManager mPrefManager;
	/**
	 * The screen that the view being built is bound to. It is -1 until a list entry is chosen and
	 * stays -1 when there are no screens.
	 */
	private long mScreenId = -1;
	/**
	 * Index into mScreenInfoList used when a widget has no stored screen; an index past the end
	 * makes the title fall back to screen_notitle.
	 */
	private int mPosition = 0;

	/**
	 * Maps each widget id to its chosen screen id. Because it is static, the choices outlive a
	 * single broadcast, but only for as long as the process lives.
	 */
	public static SparseArray<Long> sWidgetScreenIds = new SparseArray<Long>();
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        ScreenDaoPipe dao = new ScreenDaoPipe(context);
    	mScreenInfoList = dao.selectBySort();
    	mPrefManager = new StickyPreferenceManager(context);
    	if (mScreenInfoList.size() > 0){
    		mScreenId =	mScreenInfoList.get(0).getScreenId();
    	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        String act = intent.getAction();
        // The list is reloaded on every broadcast so that each branch, and onUpdate reached
        // through super.onReceive, works on the current screens. The first screen is the default
        // when no arrow step applies.
        ScreenDaoPipe dao = new ScreenDaoPipe(context);
        mScreenInfoList = dao.selectBySort();
        if(mScreenInfoList.size() > 0){
    	   mScreenId = mScreenInfoList.get(0).getScreenId();
        }
        	 
        if (ACTION_STACK_WIDGET_LAYOUT_UPDATE.equals(act)){// 更新格子布局的 Action 类型  		
        	ComponentName componentName = new ComponentName(context.getApplicationContext(), StickyStackWidgetProvider.class);
		// Rebuilds each of this provider's widgets in full, then notifies R.id.Stack so the
		// service's factory reloads its items.
		for(int appWidgetId : widgetManager.getAppWidgetIds(componentName)){
			widgetManager.updateAppWidget(appWidgetId, generateRemoteViews(context, appWidgetId));
		}
		// 获得数据的小部件 ID
		int[] widgetItemListIds = widgetManager.getAppWidgetIds(componentName);
		// 通知改变内容
		widgetManager.notifyAppWidgetViewDataChanged(widgetItemListIds, R.id.Stack);			
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(act) ||
        		ACTION_STACK_WIDGET_UPDATE.equals(act)) {
        	// 获得更新的小部件Id集合
        	ComponentName componentName = new ComponentName(context.getApplicationContext(), StickyStackWidgetProvider.class);
		// 获得数据的小部件 ID
		int[] widgetItemListIds = widgetManager.getAppWidgetIds(componentName);
		// 通知改变内容
		widgetManager.notifyAppWidgetViewDataChanged(widgetItemListIds, R.id.Stack);			
        } else if (intent.getAction().equals(SCREEN_LEFT)) { // 左边的倒三角动作
        	// Finds the widget's current screen and steps back one, wrapping: with 3 screens and
        	// the current one at index 0, i becomes -1 and mPosition becomes 2. If the id is not
        	// in the list, mScreenId stays the first screen's id.
        	long currentScreenId = intent.getLongExtra(EXTRA_SCREEN_ID, -1);

        	int size = mScreenInfoList.size();
			for (int i = 0; i < size; i++) {
				ScreenInfo screen = mScreenInfoList.get(i);
				long screenId = screen.getScreenId();
				if (screenId == currentScreenId) { 
					i--;// 向前一步
					if (i >= 0) {// 判断是否越界
						mPosition = i;
					} else {
						mPosition = size - 1;
					}
					mScreenId = mScreenInfoList.get(mPosition).getScreenId();
					break;
				}
			}
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			// append replaces any earlier entry for this widget, as put would, so the rebuild
			// below picks up the new screen.
			sWidgetScreenIds.append(appWidgetId, mScreenId);
			widgetManager.updateAppWidget(appWidgetId, generateRemoteViews(context, appWidgetId));
        } else if (intent.getAction().equals(SCREEN_RIGHT)) { // 右边的倒三角动作
        	// Mirror of the left step: with 3 screens and the current one at index 2, i becomes 3
        	// and wraps to mPosition 0.
        	long currentScreenId = intent.getLongExtra(EXTRA_SCREEN_ID, -1);
			int size = mScreenInfoList.size();
			for (int i = 0; i < size; i++) {
				ScreenInfo screen = mScreenInfoList.get(i);
				long screenId = screen.getScreenId();
				if (screenId == currentScreenId) { 
					i++;// 向后一步
					if (i >= size) {// 判断是否越界
						mPosition = 0;
					} else {
						mPosition = i;
					}
					mScreenId = mScreenInfoList.get(mPosition).getScreenId();
					break;
				}
			}
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			sWidgetScreenIds.append(appWidgetId, mScreenId);
			widgetManager.updateAppWidget(appWidgetId, generateRemoteViews(context, appWidgetId));
        } else if (intent.getAction().equals(ACTION_ADD_NOTE)) {
        	long currentScreenId = intent.getLongExtra(EXTRA_SCREEN_ID, -1);
        	int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        	// NEW_TASK is required because startActivity is called from a non-Activity context;
        	// NO_HISTORY keeps the activity off the back stack once the user leaves it.
        	Intent i = new Intent(context, StartActivity.class);
	        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        i.putExtra(EXTRA_SCREEN_ID, currentScreenId);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
	        i.setAction(ACTION_ADD_NOTE);
	        
	        context.getApplicationContext().startActivity(i);
        } else if (intent.getAction().equals(ITEM_ACTION)) {// 点击便签跳转设置
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
		                AppWidgetManager.INVALID_APPWIDGET_ID);
		// The note id comes from the item's fill-in intent, merged into the template set in
		// generateRemoteViews.
		long noteId = intent.getLongExtra(EXTRA_NOTE_ID, 0);
		Intent i = new Intent(context, StartActivity.class);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		i.putExtra(EXTRA_NOTE_ID, noteId);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.setAction(ACTION_STACK_WIDGET_CONFIGURE);
		context.getApplicationContext().startActivity(i);
        }        		
	// Lets AppWidgetProvider dispatch the standard actions, so ACTION_APPWIDGET_UPDATE also
	// reaches onUpdate and rebuilds the views after the data refresh above.
	super.onReceive(context, intent);
    }

    /**
     * Builds the full view for one widget id. It uses the screen stored in sWidgetScreenIds if that screen
     * is still in the list, otherwise the entry at mPosition.
     */
    public RemoteViews generateRemoteViews(Context context, int appWidgetId) {// 生成RemoteViews
    	// Created lazily because this receiver instance may not have run onEnabled.
    	if (mPrefManager == null){
    		mPrefManager = new StickyPreferenceManager(context.getApplicationContext());
    	}
	int size = mScreenInfoList.size();
    	String screenName = null;
	// A stored id counts only if that screen is still in the list; a deleted screen falls through
	// to the mPosition fallback.
	Long storedScreenId = sWidgetScreenIds.get(appWidgetId);
    	if(storedScreenId != null){
        	for(int i=0;i<size;i++){
        		ScreenInfo screenInfo = mScreenInfoList.get(i);
        		if(screenInfo.getScreenId() == storedScreenId){
        			screenName = screenInfo.getName();
        			mScreenId = storedScreenId;
        			break;
        		}
        	}
    	}
    	if (screenName == null) {
    		// With an empty list, size is 0, so mPosition 0 fails this check and the generic title
    		// is used, while mScreenId keeps its previous value.
    		if (mPosition < size){
        		screenName = mScreenInfoList.get(mPosition).getName();
        		mScreenId = mScreenInfoList.get(mPosition).getScreenId();
    		} else {
        		screenName = context.getResources().getString(R.string.screen_notitle);
    		}
    	}
	
	RemoteViews rv = new RemoteViews(context.getPackageName(),
			R.layout.stack_widget);

	// The preference is a transparency, so the alpha is its complement: a transparency of 55 gives
	// an alpha of 200.
	rv.setInt(R.id.bg, "setImageAlpha", 255 - mPrefManager.getBackgroundTransparency());
       
       // StickyStackWidgetService passes this intent, with the widget id and the chosen screen id,
       // to StackRemoteViewsFactory.
       Intent intent = new Intent(context, StickyStackWidgetService.class);
       // 增加需要的数据
       intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
       intent.putExtra(StickyStackWidgetProvider.EXTRA_SCREEN_ID,mScreenId);
       // Clearing first keeps repeated rebuilds from stacking copies of stack_view inside
       // LinearStack.
       rv.removeAllViews(R.id.LinearStack);
       rv.addView(R.id.LinearStack, new RemoteViews(context.getPackageName(), R.layout.stack_view));
        
       rv.setRemoteAdapter(R.id.Stack, intent);
       rv.setEmptyView(R.id.Stack, R.id.TextEmpty);
       // 显示标题，即是屏幕的名字
       rv.setTextViewText(R.id.TextScreenName, screenName);
	rv.setViewVisibility(R.id.ImageLeft, View.VISIBLE);
	rv.setViewVisibility(R.id.ImageRight, View.VISIBLE);
	rv.setViewVisibility(R.id.TextScreenName, View.VISIBLE);
	rv.setTextViewText(R.id.TextScreenName, screenName);

        Intent intentLeft = new Intent(context, StickyStackWidgetProvider.class);
        intentLeft.setAction(SCREEN_LEFT);
		intentLeft.putExtra(EXTRA_SCREEN_ID, mScreenId);
        intentLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id, so each widget gets its own PendingIntents. The three
        // buttons differ by action, so FLAG_UPDATE_CURRENT never overwrites one with another.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingLeft = PendingIntent.getBroadcast(context, appWidgetId, intentLeft, flags);
        rv.setOnClickPendingIntent(R.id.ImageLeft, pendingLeft);

        Intent intentRight = new Intent(context, StickyStackWidgetProvider.class);
        intentRight.setAction(SCREEN_RIGHT);
        intentRight.putExtra(EXTRA_SCREEN_ID, mScreenId);
        intentRight.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingRight = PendingIntent.getBroadcast(context, appWidgetId, intentRight, flags);
        rv.setOnClickPendingIntent(R.id.ImageRight, pendingRight);

        Intent intentAdd = new Intent(context, StickyStackWidgetProvider.class);
        intentAdd.setAction(ACTION_ADD_NOTE);
        intentAdd.putExtra(EXTRA_SCREEN_ID, mScreenId);
        intentAdd.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingAdd = PendingIntent.getBroadcast(context, appWidgetId, intentAdd, flags);
        rv.setOnClickPendingIntent(R.id.ImageAdd,pendingAdd);

       Intent itemIntent = new Intent(context, StickyStackWidgetProvider.class);
       itemIntent.setAction(ITEM_ACTION);
       itemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
       // The template must be mutable so that each item's fill-in extras, such as EXTRA_NOTE_ID,
       // can be merged in on tap.
       int templateFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
       intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
       PendingIntent pendingItem = PendingIntent.getBroadcast(context, appWidgetId, itemIntent, templateFlags);
       rv.setPendingIntentTemplate(R.id.Stack, pendingItem);
        
       return rv;
		}

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Relies on mScreenInfoList having been loaded by onReceive before super.onReceive
		// dispatched to this method.
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = generateRemoteViews(context,appWidgetIds[i]);
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
