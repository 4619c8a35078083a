/*
 * Wraps an inflated widget_sizable_preview layout, whose root must be a LinearLayout, and holds
 * its icon and text views in public fields. inflate creates a detached view tree, while bind wraps
 * one that is already inflated.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout widget_sizable_preview, looked up once by id.
 */
public final class WidgetSizablePreviewBinding {
    private final LinearLayout rootView;
    public final ImageView listIcon;
    public final ImageView customIcon;
    public final TextView labelPreview;
    public final TextView datePreview;

    private WidgetSizablePreviewBinding(View root) {
        // The cast throws ClassCastException when the given root is not a LinearLayout.
        rootView = (LinearLayout) root;
        listIcon = root.findViewById(R.id.listIcon);
        customIcon = root.findViewById(R.id.customIcon);
        labelPreview = root.findViewById(R.id.labelPreview);
        datePreview = root.findViewById(R.id.datePreview);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WidgetSizablePreviewBinding inflate(LayoutInflater inflater) {
        // With no parent given, the root gets no layout parameters from its XML attributes until a
        // caller adds it somewhere.
        return bind(inflater.inflate(R.layout.widget_sizable_preview, null, false));
    }

    public static WidgetSizablePreviewBinding bind(View root) {
        return new WidgetSizablePreviewBinding(root);
    }
}
