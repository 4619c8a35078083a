/*
 * Binds an already inflated toolbar layout. bind finds the toolbar child by id and casts the root
 * to LinearLayout, so the root must be one.
 */
package LR;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code include_toolbar} layout: a screen's toolbar. */
public final class IncludeLayoutBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;

    private IncludeLayoutBinding(LinearLayout rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public static IncludeLayoutBinding bind(View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        // A layout without the toolbar fails here, naming the missing id's resource, rather than
        // later when the toolbar is used.
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.toolbar));
        }
        // A root of any other type throws ClassCastException here.
        return new IncludeLayoutBinding((LinearLayout) rootView, toolbar);
    }
}
