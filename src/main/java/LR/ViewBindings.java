package LR;

import android.view.View;

/** Finds a view of a binding's layout by its id, below the layout's root; null when it is absent. */
public final class ViewBindings {
    private ViewBindings() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // The cast is unchecked, so a view of another type fails only where the caller uses it.
        return (T) rootView.findViewById(id);
    }
}
