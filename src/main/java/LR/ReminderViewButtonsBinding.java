/*
 * Wraps an inflated reminder_view_buttons tree, holding its buttons and the dividers beside the
 * snooze and pre-alarm close buttons in final fields. ReminderViewBinding builds it through bind
 * on its included buttonsView, and inflate gives a detached standalone copy.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout reminder_view_buttons, looked up once by id.
 */
public final class ReminderViewButtonsBinding {
    private final LinearLayout rootView;
    public final Button btnEdit;
    public final View snoozeDivider;
    public final Button btnSnooze;
    public final View preAlarmDivider;
    public final Button btnPreAlarmClose;
    public final Button btnDone;

    /**
     * Lookups happen once. The root must be a LinearLayout or the cast throws, and an id absent
     * from this tree leaves its field null.
     */
    private ReminderViewButtonsBinding(View root) {
        rootView = (LinearLayout) root;
        btnEdit = root.findViewById(R.id.btnEdit);
        snoozeDivider = root.findViewById(R.id.snoozeDivider);
        btnSnooze = root.findViewById(R.id.btnSnooze);
        preAlarmDivider = root.findViewById(R.id.preAlarmDivider);
        btnPreAlarmClose = root.findViewById(R.id.btnPreAlarmClose);
        btnDone = root.findViewById(R.id.btnDone);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReminderViewButtonsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.reminder_view_buttons, null, false));
    }

    public static ReminderViewButtonsBinding bind(View root) {
        return new ReminderViewButtonsBinding(root);
    }
}
