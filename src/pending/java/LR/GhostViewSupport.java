/*
 * Chooses between two overlay implementations by exact API level. Api28GhostOverlay is used only
 * when SDK_INT is 28, and DefaultGhostOverlay is used for every other level, lower or higher.
 * Removal tests the same condition, so the implementation that created a view's overlay is the one
 * that removes it.
 */
package LR;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public abstract class GhostViewSupport {
    public static GhostOverlay createGhostView(View view, ViewGroup viewGroup, Matrix matrix) {
        if (Build.VERSION.SDK_INT == 28) {
            return Api28GhostOverlay.create(view, viewGroup, matrix);
        } else {
            return DefaultGhostOverlay.create(view, viewGroup, matrix);
        }
    }

    public static void removeGhostView(View view) {
        if (Build.VERSION.SDK_INT == 28) {
            Api28GhostOverlay.remove(view);
        } else {
            DefaultGhostOverlay.remove(view);
        }
    }
}
