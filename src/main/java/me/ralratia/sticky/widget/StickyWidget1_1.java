/*
 * Supplies StickyBaseWidget with a size of 72 dp wide by 72 dp tall, the type code WIDGET_TYPE_1_1
 * and a category string used by no other size class.
 */
package me.ralratia.sticky.widget;

public class StickyWidget1_1 extends StickyBaseWidget {
	static public String CATEGORY_STICKY_WIDGET_UPDATE = "me.ralratia.sticky.widget.CATEGORY_STICKY_WIDGET_1_1";
	
	@Override
	public int getHeightDP() {
		return 72;
	}
	
	@Override
	public int getWidthDP() {
		return 72;
	}

	@Override
	public String getUpdateCategory() {
		return CATEGORY_STICKY_WIDGET_UPDATE;
	}	

	@Override
	public int getWidgetType() {
		return WidgetConst.WIDGET_TYPE_1_1;
	}
}
