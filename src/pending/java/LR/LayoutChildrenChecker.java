package LR;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Inspects the children of a {@link LinearLayoutManager} for tiling and
 * running layout transitions.
 */
public final class LayoutChildrenChecker {
    /**
     * Fallback for children whose layout params carry no margins, so they count as zero-margin. It
     * is shared, so its margins must never be changed.
     */
    public static final ViewGroup.MarginLayoutParams ZERO_MARGINS = new ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    );

    static {
        ZERO_MARGINS.setMargins(0, 0, 0, 0);
    }

    public LinearLayoutManager layoutManager;

    /**
     * Creates a new instance for the given manager.
     */
    public LayoutChildrenChecker(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns whether the view or any of its children is changing its layout.
     */
    public static boolean hasLayoutTransition(View view) {
        // Depth-first, stopping at the first changing transition. Views that are not ViewGroups,
        // and null, yield false.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            if (layoutTransition != null) {
                if (layoutTransition.isChangingLayout()) {
                    return true;
                }
            }
            for (int index = 0, childCount = viewGroup.getChildCount(); index < childCount; index++) {
                View child = viewGroup.getChildAt(index);
                if (hasLayoutTransition(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if all the children are tiled in the horizontal or vertical orientation.
     */
    public final boolean areChildrenTiled() {
        int childCount = this.layoutManager.X();
        if (childCount == 0) {
            return true;
        }
        boolean horizontal = this.layoutManager.y2() == LinearLayoutManager.HORIZONTAL;
        // Each row holds one child's start and end along the orientation, margins included.
        int[][] bounds = new int[childCount][2];
        for (int index = 0; index < childCount; index++) {
            View child = layoutManager.W(index);
            if (child == null) {
                throw new IllegalStateException("null view contained in the view hierarchy");
            }
            final ViewGroup.MarginLayoutParams marginLayoutParams;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginLayoutParams = ZERO_MARGINS;
            }
            bounds[index][0] = horizontal
                    ? child.getLeft() - marginLayoutParams.leftMargin
                    : child.getTop() - marginLayoutParams.topMargin;
            bounds[index][1] = horizontal
                    ? child.getRight() + marginLayoutParams.rightMargin
                    : child.getBottom() + marginLayoutParams.bottomMargin;
        }
        // Sorting by start lets the loop below compare neighbours whatever the child order.
        Arrays.sort(bounds, new Comparator<int[]>() {
            @Override
            public int compare(int[] lhs, int[] rhs) {
                return lhs[0] - rhs[0];
            }
        });
        for (int index = 1; index < childCount; index++) {
            // Any gap or overlap between neighbours means not tiled.
            if (bounds[index - 1][1] != bounds[index][0]) {
                return false;
            }
        }
        // The first child must start at or before 0, and the last must end no earlier than the
        // first child's length. Example: [-20,80] and [80,180] pass, since -20 <= 0 and 180 >=
        // 100.
        return bounds[0][0] <= 0 && bounds[childCount - 1][1] >= (bounds[0][1] - bounds[0][0]);
    }

    /**
     * Returns true if any of the children is changing its layout.
     */
    public final boolean hasChildrenChangingLayout() {
        for (int index = 0, childCount = layoutManager.X(); index < childCount; index++) {
            View child = layoutManager.W(index);
            if (hasLayoutTransition(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the children are not tiled (or there is at most one)
     * and some child is changing its layout.
     */
    public boolean shouldSkipLayoutAnimation() {
        // areChildrenTiled runs first and may throw on a null child. The transition scan runs only
        // when the left side is true.
        return (!areChildrenTiled() || this.layoutManager.X() <= 1) && hasChildrenChangingLayout();
    }
}
