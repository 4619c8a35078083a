/*
 * Wraps an inflated reminder_view_contact tree, resolving the contact's photo, name, info text and
 * action button once into final fields. ReminderViewBinding creates it by calling bind on its
 * contactView include, while inflate builds a detached copy instead.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout reminder_view_contact, looked up once by id.
 */
public final class ReminderViewContactBinding {
    private final LinearLayout rootView;
    public final ImageView imgContactPhoto;
    public final TextView txtContactName;
    public final TextView txtContactInfo;
    public final ImageButton btnContactAction;

    /**
     * root must be non-null, because its findViewById calls would otherwise throw
     * NullPointerException; that is how a missing contactView include surfaces.
     */
    private ReminderViewContactBinding(View root) {
        rootView = (LinearLayout) root;
        imgContactPhoto = root.findViewById(R.id.imgContactPhoto);
        txtContactName = root.findViewById(R.id.txtContactName);
        txtContactInfo = root.findViewById(R.id.txtContactInfo);
        btnContactAction = root.findViewById(R.id.btnContactAction);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReminderViewContactBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.reminder_view_contact, null, false));
    }

    public static ReminderViewContactBinding bind(View root) {
        return new ReminderViewContactBinding(root);
    }
}
