/*
 * Wraps an inflated reminder_view tree. It resolves the view's own texts, image, check box and
 * buttons, then builds the header, contact and buttons bindings on the included sub-layouts, so
 * one object reaches every view of the reminder view.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout reminder_view, looked up once by id.
 */
public final class ReminderViewBinding {
    private final LinearLayout rootView;
    public final ScrollView dialoBackground;
    public final TextView txtPreAlarm;
    public final TextView txtLabel;
    public final TextView txtComment;
    public final ImageView imgAttachment;
    public final LinearLayout layoutContact;
    public final CheckBox chkMarkClosed;
    public final ImageButton btnClose;
    public final LinearLayout adMob;
    public final ReminderViewHeaderBinding headerView;
    public final ReminderViewContactBinding contactView;
    public final ReminderViewButtonsBinding buttonsView;

    private ReminderViewBinding(View root) {
        rootView = (LinearLayout) root;
        dialoBackground = root.findViewById(R.id.dialoBackground);
        txtPreAlarm = root.findViewById(R.id.txtPreAlarm);
        txtLabel = root.findViewById(R.id.txtLabel);
        txtComment = root.findViewById(R.id.txtComment);
        imgAttachment = root.findViewById(R.id.imgAttachment);
        layoutContact = root.findViewById(R.id.layoutContact);
        chkMarkClosed = root.findViewById(R.id.chkMarkClosed);
        btnClose = root.findViewById(R.id.btnClose);
        adMob = root.findViewById(R.id.adMob);
        // Each nested bind receives the view found by the include's id. If that id is absent, the
        // result is null and the nested constructor's first findViewById on it throws
        // NullPointerException, so all three includes must exist and each must have a LinearLayout
        // root.
        headerView = ReminderViewHeaderBinding.bind(root.findViewById(R.id.headerView));
        contactView = ReminderViewContactBinding.bind(root.findViewById(R.id.contactView));
        buttonsView = ReminderViewButtonsBinding.bind(root.findViewById(R.id.buttonsView));
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root comes back detached, with no parent; callers add getRoot() to their window or
     * container themselves.
     */
    public static ReminderViewBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.reminder_view, null, false));
    }

    public static ReminderViewBinding bind(View root) {
        return new ReminderViewBinding(root);
    }
}
