/*
 * Static helpers that start a shake animation on a view and lazily load and cache the
 * fast-out-slow-in interpolator.
 */
package LR;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class AnimHelper {
    public static Interpolator interpolator;

    public static void shakeView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, AnimRes.mi_shake));
    }

    public static Interpolator getFastOutSlowInInterpolator(Context context) {
        // Loaded once into the shared static field; later calls return it and ignore their
        // context.
        if (interpolator == null)
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
        return interpolator;
    }
}
