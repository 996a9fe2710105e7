/*
 * Builds new alpha animations for notes: a 200 ms fade-in and a 100 ms fade-out to or from a given
 * opacity. The layout controllers stagger these across children by half a duration, 100 ms apart
 * for fade-in and 50 ms for fade-out.
 */
package me.ralratia.sticky.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

public class FreeLayoutNoteAnimation {
	public static LayoutAnimationController getLayoutFadeInAnimation() {
		return new LayoutAnimationController(getFadeInAnimation(1.0F), 0.5F);
	}
	
	public static LayoutAnimationController getLayoutFadeOutAnimation() {
		return new LayoutAnimationController(getFadeOutAnimation(1.0F), 0.5F);
	}
	
	public static Animation getFadeInAnimation(float srcOpaque) {
		
		final Animation fadeInAnimation = new AlphaAnimation(0.0F, srcOpaque); 
        fadeInAnimation.setDuration(200);
        return fadeInAnimation;
	}
	
	public static Animation getFadeOutAnimation(float srcOpaque) {
		
		final Animation fadeOutAnimation = new AlphaAnimation(srcOpaque, 0.0F); 
        fadeOutAnimation.setDuration(100);
        return fadeOutAnimation;
	}	
}
