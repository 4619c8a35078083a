/*
 * Wraps an inflated reminder_details_actions tree and resolves each of its action buttons, all
 * FrameLayouts, into a final field, so callers can attach click handlers without doing their own
 * lookups. Either inflate a fresh tree or bind one already inflated; both go through the private
 * constructor, whose cast needs the root to be a LinearLayout.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout reminder_details_actions, looked up once by id.
 */
public final class ReminderDetailsActionsBinding {
    private final LinearLayout rootView;
    public final FrameLayout btnEdit;
    public final FrameLayout btnDuplicate;
    public final FrameLayout btnSkip;
    public final FrameLayout btnSnooze;
    public final FrameLayout btnDismiss;
    public final FrameLayout btnDelete;
    public final FrameLayout btnCall;
    public final FrameLayout btnCallClose;
    public final FrameLayout btnSend;
    public final FrameLayout btnContacts;

    /**
     * findViewById gives null for an id missing from this tree, so such a field stays null, and
     * the cast throws ClassCastException when the root is any other kind of view.
     */
    private ReminderDetailsActionsBinding(View root) {
        rootView = (LinearLayout) root;
        btnEdit = root.findViewById(R.id.btnEdit);
        btnDuplicate = root.findViewById(R.id.btnDuplicate);
        btnSkip = root.findViewById(R.id.btnSkip);
        btnSnooze = root.findViewById(R.id.btnSnooze);
        btnDismiss = root.findViewById(R.id.btnDismiss);
        btnDelete = root.findViewById(R.id.btnDelete);
        btnCall = root.findViewById(R.id.btnCall);
        btnCallClose = root.findViewById(R.id.btnCallClose);
        btnSend = root.findViewById(R.id.btnSend);
        btnContacts = root.findViewById(R.id.btnContacts);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReminderDetailsActionsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.reminder_details_actions, null, false));
    }

    public static ReminderDetailsActionsBinding bind(View root) {
        return new ReminderDetailsActionsBinding(root);
    }
}
