/*
 * Holds the views of activity_reminder_view, each found once by id, along with nested bindings for
 * the details and actions sections. inflate builds the tree with no parent and passes it to bind,
 * and bind can also wrap a tree inflated elsewhere. The layout's root must be a LinearLayout, or
 * the constructor's cast throws ClassCastException.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout activity_reminder_view, looked up once by id.
 */
public final class ActivityReminderViewBinding {
    private final LinearLayout rootView;
    public final Toolbar main_toolbar;
    public final LinearLayout headerBar;
    public final ImageView imgIcon;
    public final LinearLayout adMob;
    public final ReminderDetailsContentBinding details;
    public final ReminderDetailsActionsBinding actions;

    private ActivityReminderViewBinding(View root) {
        rootView = (LinearLayout) root;
        main_toolbar = root.findViewById(R.id.main_toolbar);
        headerBar = root.findViewById(R.id.headerBar);
        imgIcon = root.findViewById(R.id.imgIcon);
        adMob = root.findViewById(R.id.adMob);
        // Each section is found here by id, and its subtree goes to that section's own bind.
        details = ReminderDetailsContentBinding.bind(root.findViewById(R.id.details));
        actions = ReminderDetailsActionsBinding.bind(root.findViewById(R.id.actions));
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityReminderViewBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_reminder_view, null, false));
    }

    public static ActivityReminderViewBinding bind(View root) {
        return new ActivityReminderViewBinding(root);
    }
}
