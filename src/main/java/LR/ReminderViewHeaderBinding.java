/*
 * Wraps an inflated reminder_view_header tree, resolving the time and location blocks, their texts
 * and the cancel button once into final fields. ReminderViewBinding binds it to its headerView
 * include, so this layout's root, like the others, must be a LinearLayout for the cast to succeed.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout reminder_view_header, looked up once by id.
 */
public final class ReminderViewHeaderBinding {
    private final LinearLayout rootView;
    public final LinearLayout layoutTime;
    public final TextView txtDate;
    public final TextView txtOverdue;
    public final LinearLayout layoutLocation;
    public final TextView txtLocation;
    public final ImageButton btnCancel;

    private ReminderViewHeaderBinding(View root) {
        rootView = (LinearLayout) root;
        layoutTime = root.findViewById(R.id.layoutTime);
        txtDate = root.findViewById(R.id.txtDate);
        txtOverdue = root.findViewById(R.id.txtOverdue);
        layoutLocation = root.findViewById(R.id.layoutLocation);
        txtLocation = root.findViewById(R.id.txtLocation);
        btnCancel = root.findViewById(R.id.btnCancel);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The null parent and false attach flag hand back an unattached root that the caller places
     * itself.
     */
    public static ReminderViewHeaderBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.reminder_view_header, null, false));
    }

    public static ReminderViewHeaderBinding bind(View root) {
        return new ReminderViewHeaderBinding(root);
    }
}
