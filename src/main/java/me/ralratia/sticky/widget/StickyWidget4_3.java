package me.ralratia.sticky.widget;

/**
 * 294 dp wide and 216 dp tall; reported as WIDGET_TYPE_4_3 with its own category.
 */
public class StickyWidget4_3 extends StickyBaseWidget {
	static public String CATEGORY_STICKY_WIDGET_UPDATE = "me.ralratia.sticky.widget.CATEGORY_STICKY_WIDGET_4_3";
	
	@Override
	public int getHeightDP() {
		return 216;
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
		return WidgetConst.WIDGET_TYPE_4_3;
	}
}
