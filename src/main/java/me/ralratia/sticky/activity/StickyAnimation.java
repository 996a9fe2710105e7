/*
 * Builds animations for note views and layouts through static factory methods. No state is shared,
 * and each call returns new animation objects, so callers may configure or start them freely.
 * Layout controllers wrap the single-view scale and fade animations with a per-child delay.
 * getNoteUpdateAnimation also resets the view it is given.
 */
package me.ralratia.sticky.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class StickyAnimation {
    /**
     * The 0.1 delay is a fraction of the child animation's 100 ms, so each child starts 10 ms
     * after the previous one.
     */
    public static LayoutAnimationController getLayoutUpdateAnimation() {
        return new LayoutAnimationController(getScaleAnimation(), 0.1f);
    }

    /**
     * With the 200 ms fade, the 0.1 delay staggers children by 20 ms.
     */
    public static LayoutAnimationController getLayoutFadeAnimation() {
        return new LayoutAnimationController(getFadeAnimation(), 0.1f);
    }

    public static Animation getScaleAnimation() {
        Animation scaleAnimation = new ScaleAnimation(
                0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100L);
        scaleAnimation.setInterpolator(new OvershootInterpolator());

        Animation animAlpha = new AlphaAnimation(0f, 1.0f);
        animAlpha.setDuration(100L);

        // With false, each child keeps its own interpolator, so only the scale overshoots.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animAlpha);
        animationSet.setDuration(100L);
        animationSet.setRepeatCount(-1);
        return animationSet;
    }

    public static Animation getFadeAnimation() {
        Animation animAlpha = new AlphaAnimation(0f, 1.0f);
        animAlpha.setDuration(200L);
        return animAlpha;
    }
    /**
     * The view is at once set to scale 0 and alpha 0 and stays hidden until the caller starts the
     * returned set. The set then grows it to full size and fades it to the given alpha over 100
     * ms; passing 0.8 leaves it at 80% opacity.
     */
    public static AnimatorSet getNoteUpdateAnimation(View object, float alpha) {
        object.setScaleX(0);
        object.setScaleY(0);

        object.setAlpha(0f);
        // With one value, each ObjectAnimator runs from the property's current value, which was
        // just set to 0, to that target.
        Animator alphaAnim = ObjectAnimator.ofFloat(object, "alpha", alpha);
        Animator scaleXAnim = ObjectAnimator.ofFloat(object, "scaleX", 1.0f);
        Animator scaleYAnim = ObjectAnimator.ofFloat(object, "scaleY", 1.0f);
        // Overshoot makes the view grow slightly past full size and then settle, while alpha keeps
        // the default interpolator.
        scaleXAnim.setInterpolator(new OvershootInterpolator());
        scaleYAnim.setInterpolator(new OvershootInterpolator());
        alphaAnim.setDuration(100L);
        scaleXAnim.setDuration(100L);
        scaleYAnim.setDuration(100L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        return animatorSet;
    }
}
