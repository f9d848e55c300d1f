/*
 * Hands out a ValueAnimator so callers can drive animations through one shared type.
 */
package animation;

import android.animation.ValueAnimator;

@SuppressWarnings("WeakerAccess")
public interface AnimatorProvider {

    public abstract ValueAnimator getAnimator();
}
