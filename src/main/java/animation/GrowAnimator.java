/*
 * Builds a one-second decelerating animator whose float value rises from 20 to 300, passing each
 * frame's value to the update listener and start and end events to the second listener.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class GrowAnimator implements AnimatorProvider {

    public ValueAnimator animator;

    public GrowAnimator(final ValueAnimator.AnimatorUpdateListener update, final Animator.AnimatorListener reset) {
        // This is ShrinkAnimator's range in reverse, so running one after the other ends at the
        // starting value.
        animator = ValueAnimator.ofFloat(20f, 300f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.addUpdateListener(update);
        animator.addListener(reset);
    }

    @Override
    public ValueAnimator getAnimator() {
        return this.animator;
    }
}
