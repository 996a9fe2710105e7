/*
 * Keeps the mapping between widget ids and note ids through StickyDaoUtils and sends the
 * broadcasts that make widgets redraw. The note-widget senders look up widget ids in that mapping
 * and hand each one to sendBroadcast4Widget, which sends one ACTION_APPWIDGET_UPDATE intent to
 * every size provider class. The stack-widget senders target only StickyStackWidgetProvider and
 * choose between a full layout rebuild and an item refresh.
 */
package me.ralratia.sticky.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.List;

import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;

/**
 * 封装对Widget的操作：
 * <ul>
 * <li>添加，删除小部件.<li>
 * <li>查询某个小部件显示的编辑内容.<li>
 * <li>发送广播通知更新小部件.<li>
 * <ul>
 */
public class StickyWidgetManager {

	// 当不存在某个widget对应的数据时提供默认id
	public static final int INVALID_STICKY_ID = -1;
	
	private StickyDaoUtils _daoUtils;
	
	private Context _context;
	
	/**
	 * The same context backs the DAO and every broadcast sent here.
	 */
	public StickyWidgetManager(Context context) {
		_context = context;
		_daoUtils = new StickyDaoUtils(context);
	}
	
	/**
	 * 获得当前 widget里要显示的数据，通过widget 的id查询 widget表里的数据（widgetId, stickuId）来获得
	 * 具体数据（Id = stickuId）。
	 * @param widgetId 当前Widget id
	 */
	public NoteData getNoteDataByWidgetId(int widgetId) {
		return _daoUtils.selectNoteByWidgetId(widgetId);
	}
	
	/**
	 * 删除widget id 对应的记录
	 * @param widgetId
	 */
	public boolean removeWidget(int widgetId) {
		return _daoUtils.deleteWidgetByWidgetIdAndType(widgetId);
	}
	
	/**
	 * 删除widget 数据库中所有存在sticky 这个便签的Widget 记录
	 * @param stickyId
	 */
	public boolean removeWidget(long stickyId) {
		return _daoUtils.deleteWidget(stickyId);
	}

	/**
	 * 保存widget 和sticky (可以根据这个保存的映射信息来刷新已有的widget)
	 * @param widgetId 小部件 ID
	 * @param stickyId 小部件绑定的便签的 ID
	 */
	public void saveWidgetAndTag(int widgetId, long stickyId) {
		_daoUtils.insertDuplicateUpdateWidget(widgetId, stickyId);
	}
	
	/**
	 * 发送数据给所有的 widget
	 */
	public void sendBroadcastToAllWidget() {
		// Keys are widget ids and values are note ids; each pair gets its own broadcast, and the
		// int note id widens to long.
		SparseArray<Integer> stickyIdsMap = _daoUtils.selectWidgets();
		for (int i=0, len=stickyIdsMap.size(); i<len; ++i) {
			int widgetId = stickyIdsMap.keyAt(i);
			int stickyId = stickyIdsMap.valueAt(i);
			sendBroadcast4Widget(stickyId, widgetId);
		}
	}

	/**
	 * 数据发送给显示某个便签的widget
	 * @param stickyId 便签 id
	 */
	public void sendBroadcast4Widget(long stickyId) {
		List<Integer> widgetIds = _daoUtils.selectWidgetByStickyId(stickyId);
		for (int widgetId : widgetIds) {
			sendBroadcast4Widget(stickyId, widgetId);
		}
	}
	/**
	 * Sends INVALID_STICKY_ID (-1) instead of the note id so that those widgets drop the note. It
	 * finds them through the stored mapping, so it reaches only widgets whose rows still exist
	 * when it is called.
	 */
	public void sendBroadcast4RemoveWidgetData(long stickyId) {
		List<Integer> widgetIds = _daoUtils.selectWidgetByStickyId(stickyId);
		for (int widgetId : widgetIds) {
			sendBroadcast4Widget(INVALID_STICKY_ID, widgetId);
		}
	}

	/**
	 * 广播更新某个 widget 的内容. Widget Id 是唯一的, 一次向特定的Widget发送更新.<br>
	 * 发送的数据是是相应Widget对应的 StickyId (也就是从数据表 Widget里查询出 sticky_id).<br>
	 * id对应的具体数据在收到广播后从数据库查询出来
	 * @param stickyId 便签 id
	 * @param widgetId 小部件 id
	 */
	public void sendBroadcast4Widget(long stickyId, int widgetId) {
		// One intent is reused: setClass retargets it before each send while the extras stay the
		// same. Each of the eleven size providers gets the same update, because nothing here
		// checks which provider owns the widget id.
		Intent intent = new Intent();
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// 设置  stickyId
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Carries the note id, or -1 from sendBroadcast4RemoveWidgetData, under this literal key.
		intent.putExtra("STICKY_WIDGET_PREF_KEY", stickyId);
		
		// 发送广播更新 StickyWidget1_1 配置的便签小部件
		intent.setClass(_context, StickyWidget1_1.class);
		_context.sendBroadcast(intent);
		
		// 发送广播更新 StickyWidget1_2 配置的便签小部件
		intent.setClass(_context, StickyWidget1_2.class);
		_context.sendBroadcast(intent);
		
		intent.setClass(_context, StickyWidget2_1.class);
		_context.sendBroadcast(intent);

		intent.setClass(_context, StickyWidget2_2.class);
		_context.sendBroadcast(intent);
		
		intent.setClass(_context, StickyWidget3_1.class);
		_context.sendBroadcast(intent);

		intent.setClass(_context, StickyWidget3_2.class);
		_context.sendBroadcast(intent);
		
		intent.setClass(_context, StickyWidget3_3.class);
		_context.sendBroadcast(intent);

		intent.setClass(_context, StickyWidget4_1.class);
		_context.sendBroadcast(intent);
		
		intent.setClass(_context, StickyWidget4_2.class);
		_context.sendBroadcast(intent);

		intent.setClass(_context, StickyWidget4_3.class);
		_context.sendBroadcast(intent);

		intent.setClass(_context, StickyWidget4_4.class);
		_context.sendBroadcast(intent);
	}
	
        //发广播更新StackWidget的布局
	public void sendBroadcast4StackWidgetLayout(){
		// The explicit class means only the stack provider receives this; its onReceive rebuilds
		// every stack widget's views and then refreshes the items.
		Intent intent = new Intent();
		intent.setAction(StickyStackWidgetProvider.ACTION_STACK_WIDGET_LAYOUT_UPDATE);              
		intent.setClass(_context, StickyStackWidgetProvider.class);
		_context.sendBroadcast(intent);
	}

	public void sendBroadcast4UpdateStackWidgetItem(){
		// Lighter than the layout broadcast: the stack provider only tells the launcher to refetch
		// items and keeps the current views.
		Intent intent = new Intent();
		intent.setAction(StickyStackWidgetProvider.ACTION_STACK_WIDGET_UPDATE);              
		intent.setClass(_context, StickyStackWidgetProvider.class);
		_context.sendBroadcast(intent);
	}
}
