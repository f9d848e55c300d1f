/*
 * Builds an animator that sweeps a float from 0 to 360 at constant speed every two seconds and
 * restarts from 0 without end, feeding each value to the update listener.
 */
package animation;

import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public final class SpinAnimator implements AnimatorProvider {

    public ValueAnimator animator;

    public SpinAnimator(final ValueAnimator.AnimatorUpdateListener update) {
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);
        animator.addUpdateListener(update);
        // Because it repeats forever, the animator never finishes on its own, so no end listener
        // is taken and whoever starts it must stop it.
        animator.setRepeatCount(Animation.INFINITE);
        animator.setRepeatMode(Animation.RESTART);
    }

    @Override
    public ValueAnimator getAnimator() {
        return this.animator;
    }
}
