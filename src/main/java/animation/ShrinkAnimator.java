/*
 * Builds a one-second decelerating animator whose float value falls from 300 to 20, passing each
 * frame's value to the update listener and start and end events to the second listener.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class ShrinkAnimator implements AnimatorProvider {

    public ValueAnimator animator;

    public ShrinkAnimator(final ValueAnimator.AnimatorUpdateListener update, final Animator.AnimatorListener reset) {
        // This is the same range as ForwardAnimator, at half its duration.
        animator = ValueAnimator.ofFloat(300f, 20f);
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
