/*
 * Supplies StickyBaseWidget with a size of 294 dp wide by 294 dp tall, the type code
 * WIDGET_TYPE_4_4 and a category string used by no other size class.
 */
package me.ralratia.sticky.widget;

public class StickyWidget4_4 extends StickyBaseWidget {
	static public String CATEGORY_STICKY_WIDGET_UPDATE = "me.ralratia.sticky.widget.CATEGORY_STICKY_WIDGET_4_4";
	
	@Override
	public int getHeightDP() {
		return 294;
	}
	
	@Override
	public int getWidthDP() {
		return 294;
	}

	@Override
	public String getUpdateCategory() {
		return CATEGORY_STICKY_WIDGET_UPDATE;
	}	

	@Override
	public int getWidgetType() {
		return WidgetConst.WIDGET_TYPE_4_4;
	}
}
