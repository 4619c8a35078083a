/*
 * Gives a static helper that turns an animator resource id into an Animator by delegating to
 * AnimatorInflater with the given context.
 */
package LR;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;

public abstract class AnimatorLoader {
    public static Animator loadAnimator(Context context, int animatorId) {
        return AnimatorInflater.loadAnimator(context, animatorId);
    }

    public AnimatorLoader() {
    }
}
