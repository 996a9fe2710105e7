package me.ralratia.sticky.widget;

/**
 * 定义常量
 */
/* package */ class WidgetConst {
		
	/** 1X1宽, 1X1高 */
	public static final int WIDGET_TYPE_1_1 = 1;

	/** 1X1宽, 2X2高 */
	public static final int WIDGET_TYPE_1_2 = 2;
	
	/** 2X2宽, 1X1高 */
	public static final int WIDGET_TYPE_2_1 = 3;

	/** 2X2宽, 2X2高 */
	public static final int WIDGET_TYPE_2_2 = 4;
	
	/** 3X3宽, 2X2高 */
	public static final int WIDGET_TYPE_3_2 = 5;

	/** 3X3宽, 3X3高 */
	public static final int WIDGET_TYPE_3_3 = 6;

	/** 3X3宽, 1X1高 */
	public static final int WIDGET_TYPE_3_1 = 7;
	
	/** 4X4宽, 4X1高 */
	public static final int WIDGET_TYPE_4_1 = 8;

	/** 4X4宽, 4X2高 */
	public static final int WIDGET_TYPE_4_2 = 9;

	/** 4X4宽, 4X3高*/
	public static final int WIDGET_TYPE_4_3 = 10;

	/** 4*4宽, 4*4高 */
	public static final int WIDGET_TYPE_4_4 = 11;

}
