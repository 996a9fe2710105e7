/*
 * Static helpers for list scrolling and text alignment. The two scroll helpers find the list's
 * smooth-scroll method by reflection and call it. If the lookup or the call throws one of the
 * caught reflection exceptions, they fall back to an instant jump.
 */
package me.ralratia.sticky.ui;

import android.view.Gravity;
import android.widget.AbsListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UiHelper {

	public static final void smoothSelection(AbsListView abs, int item){

		try {
			// getMethod finds only public methods; Integer.TYPE is the primitive int class, so
			// this matches a method taking a plain int, and invoke unboxes the argument.
			Method m = abs.getClass().getMethod("smoothScrollToPosition", Integer.TYPE);
			m.invoke(abs, item);
		} catch (SecurityException e){
			abs.setSelection(item);
		} catch (NoSuchMethodException e){
			abs.setSelection(item);
		} catch (IllegalArgumentException e){
			abs.setSelection(item);
		} catch (IllegalAccessException e){
			abs.setSelection(item);
		} catch (InvocationTargetException e){
			abs.setSelection(item);
		}

	}

	public static final void smoothScrollBy(AbsListView abs, int distance, int duration){
		try {
			Method m = abs.getClass().getMethod("smoothScrollBy", Integer.TYPE, Integer.TYPE);
			m.invoke(abs, distance, duration);
		} catch (SecurityException e){
			// The fallback shifts the view's own scroll offset vertically by distance pixels at
			// once, and duration is not used.
			abs.scrollBy(0, distance);
		} catch (NoSuchMethodException e){
			abs.scrollBy(0, distance);
		} catch (IllegalArgumentException e){
			abs.scrollBy(0, distance);
		} catch (IllegalAccessException e){
			abs.scrollBy(0, distance);
		} catch (InvocationTargetException e){
			abs.scrollBy(0, distance);
		}
	}

	// 1: center, 2: right, anything else: left
	public static final int convertAlign2Gravity(int align){
		switch(align){
		case 1:
			// Align 1 centres on both axes; the other two cases add CENTER_VERTICAL, so every
			// alignment stays vertically centred.
			return Gravity.CENTER;
		case 2:
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		default:
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}
	}
}
