/*
 * Builds a two-second decelerating animator whose float value falls from 300 to 20, passing each
 * frame's value to the update listener and start and end events to the second listener.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class ForwardAnimator implements AnimatorProvider {

    public ValueAnimator animator;

    public ForwardAnimator(final ValueAnimator.AnimatorUpdateListener update, final Animator.AnimatorListener reset) {
        animator = ValueAnimator.ofFloat(300f, 20f);
        animator.setInterpolator(new DecelerateInterpolator());
        // Twice ShrinkAnimator's duration over the same range, so this descent runs slower.
        animator.setDuration(2000);
        animator.addUpdateListener(update);
        animator.addListener(reset);
    }

    @Override
    public ValueAnimator getAnimator() {
        return this.animator;
    }
}
